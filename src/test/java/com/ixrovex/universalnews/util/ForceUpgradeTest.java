/*
 * Checks that start-up sends the user to a forced-upgrade screen when the served profile asks for
 * a newer minimum Android version than the app's. serveSampleWith copies the StandInServer sample
 * tree to a temporary directory, edits one file in the copy and points the "standin.content"
 * system property at it. The @After method clears that property so later tests get the unedited
 * sample. The test launches the app through StartRunner, taps a view on the upgrade screen, and
 * checks the store intent and that the screen finishes.
 */
package com.ixrovex.universalnews.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;
import start.StartRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeTest {

    @After
    public void backToTheSample() {
        // Without this, the edited copy would still be named by the property for every later test
        // in the same JVM.
        System.clearProperty("standin.content");
    }

    /** Has the content server serve a copy of the sample in which the file at path has from replaced by to. */
    public static void serveSampleWith(String path, String from, String to) throws Exception {
        Path sample = Paths.get(StandInServer.SAMPLE_CONTENT.getPath());
        Path content = Files.createTempDirectory("content");
        // Files.walk also yields directories, which are not copied; instead each file's parent
        // path under content is created just before the file is copied.
        for (Path file : (Iterable<Path>) Files.walk(sample)::iterator) {
            if (Files.isRegularFile(file)) {
                Files.createDirectories(content.resolve(sample.relativize(file)).getParent());
                Files.copy(file, content.resolve(sample.relativize(file)));
            }
        }
        Path changed = content.resolve(path);
        String text = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
        // Fails here if from is missing, because replace would leave the file unchanged and the
        // test would then check the wrong condition.
        assertTrue(text.contains(from));
        Files.write(changed, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.content", content.toString());
    }

    @Test
    public void aProfileAskingForANewerVersionShowsTheUpgradeScreen() throws Exception {
        // The content server serves a copy of the sample whose profile asks for version 94 (this is 93).
        serveSampleWith("profile.json", "{\"Key\": \"Min Version Android\", \"Value\": \"0\"}",
                "{\"Key\": \"Min Version Android\", \"Value\": \"94\"}");
        Application app = StartRunner.returningReader();

        Activity screen = StartRunner.launch(app);

        assertTrue(screen.getClass().getName(), screen instanceof ForceUpgradeActivity);
        // The content frame holds what setContentView set: its first child is the page root, and
        // index 1 of that root is the view tapped.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.RedEye_CTA", store.getDataString());
        assertTrue(screen.isFinishing());
    }
}
