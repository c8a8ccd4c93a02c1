/*
 * Tests galleries and video players reached from a card on the main screen, and also the players
 * and gallery fragment built directly. openCard launches the app, switches tabs, finds a card's
 * title with find, clicks the nearest clickable ancestor and settles. The tests then page through
 * a gallery, play hosted video with its pre-roll request, open embedded video in a web screen, and
 * check a failed load and the gallery's ad page. The local server on port 8765 serves the content,
 * photos and video files.
 */
package com.ixrovex.universalnews.contentdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.RedEye_CTA.R;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.ixrovex.universalnews.util.ForceUpgradeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Await;
import start.StartRunner;

// Galleries and video as the app opens them: from a front-page card of the main screen, against the
// sample content and the stand-in server's video catalog and pre-roll ad server.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GalleryAndVideoTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Every test starts from an application whose launch opens the main screen.
        app = StartRunner.returningReader();
    }

    /** Launches the app to its main screen, opens the section tab and taps the card of that title. */
    private Activity openCard(int tab, String title) throws Exception {
        Activity main = StartRunner.launch(app);
        // Uses the tab helper from ReadingArticlesTest. Index 3 is Sports and 4 is Entertainment
        // in the default order.
        ReadingArticlesTest.showTab(main, tab);
        View card = find(main.getWindow().getDecorView(), title);
        // The title is a TextView inside the card, and walking up to the first ancestor with a
        // click listener reaches the card itself. Without one, the walk would reach the root and
        // end in a ClassCastException.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        StartRunner.settle(main);
        return main;
    }

    /** The first view on screen that has this id, or the text view showing this text. */
    private static View find(View view, Object idOrText) {
        // A view that is not VISIBLE or has no part on screen is skipped along with its whole
        // subtree, so only matches the user could see count.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // idOrText is either an Integer id, compared with getId through boxing, or a String
        // compared with the text. An Integer never equals a String, so the two cases cannot be
        // confused.
        if (idOrText.equals(view.getId())
                || view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void galleryArticleShowsItsPhotosInOrderWithThePageIndicator() throws Exception {
        Activity main = openCard(4, "Scenes from the summer music festival");
        View decor = main.getWindow().getDecorView();

        ViewPager pager = (ViewPager) find(decor, R.id.vpPhotoVideoPager);
        // The sample gallery has three photos, so the indicator runs from 1/3 to 3/3.
        assertEquals(3, pager.getAdapter().getCount());
        String[] captions = {"The lights come up on the main stage.", "Fans wait at the barrier for the headliner.",
                "The last band of the weekend takes a bow."};
        for (int i = 0; i < captions.length; i++) {
            pager.setCurrentItem(i);
            StartRunner.settle(main);
            // i is 0-based, so position 0 must read "1/3".
            assertEquals((i + 1) + "/3", ((TextView) find(decor, R.id.tvPageIndicator)).getText().toString());
            assertTrue(((TextView) decor.findViewById(R.id.tvMediaCaption)).getText().toString().startsWith(captions[i]));
            // The page is the photo itself, loaded from the photo service.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(page instanceof ImageFragment);
            assertNotNull(((ImageView) page.getView().findViewById(R.id.content_photo)).getDrawable());
            // A GONE progress view means the photo load has finished.
            assertEquals(View.GONE, page.getView().findViewById(R.id.busy_progress).getVisibility());
        }
    }

    // A photo the server doesn't have: its page shows the photo's alternate thumbnail, and the photo
    // after it still loads.
    @Test
    public void aPhotoThatFailsToLoadShowsItsAlternateThumbnail() throws Exception {
        // The sample item file is served with its first JSON fragment replaced by the second,
        // which points the second photo at a file the server lacks and adds an
        // AlternateThumbnailUrl.
        ForceUpgradeTest.serveSampleWith("items/p2p-1004.json",
                "{\"Key\": \"PhotoServiceImageUrl\", \"Value\": \"http://127.0.0.1:8765/ds/photos/photo-street.png\"}",
                "{\"Key\": \"PhotoServiceImageUrl\", \"Value\": \"http://127.0.0.1:8765/ds/photos/missing.png\"}, "
                        + "{\"Key\": \"AlternateThumbnailUrl\", \"Value\": \"http://127.0.0.1:8765/ds/photos/photo-street.png\"}");
        try {
            Activity main = openCard(4, "Scenes from the summer music festival");
            ViewPager pager = (ViewPager) find(main.getWindow().getDecorView(), R.id.vpPhotoVideoPager);
            // Starts at 1, the photo that fails, then checks 2, the one after it. Both pages must
            // end up with a drawable.
            for (int i = 1; i < 3; i++) {
                pager.setCurrentItem(i);
                StartRunner.settle(main);
                Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
                assertNotNull(((ImageView) page.getView().findViewById(R.id.content_photo)).getDrawable());
            }
        } finally {
            // Clears the standin.content system property, which would otherwise persist for later
            // tests in the same JVM.
            System.clearProperty("standin.content");
        }
    }

    @Test
    public void hostedVideoOpensTheBrightcovePlayerWhichPlaysTheCatalogsVideo() throws Exception {
        Activity main = openCard(3, "Watch the walk-off double");
        find(main.getWindow().getDecorView(), R.id.bPlayVideo).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightcoveVideoViewActivity.class.getName(), started.getComponent().getClassName());
        // reference_id carries the video id, 3001, that the player looks up in the catalog.
        assertEquals("3001", started.getStringExtra("reference_id"));

        // The catalog's look-up waits until the test listens to the player's events.
        PausedExecutorService catalogThread = new PausedExecutorService();
        // From here every AsyncTask is held in the paused executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(catalogThread);
        BrightcoveVideoViewActivity player = Robolectric.buildActivity(BrightcoveVideoViewActivity.class, started).setup().get();
        BrightcoveExoPlayerVideoView view = (BrightcoveExoPlayerVideoView) player.findViewById(R.id.brightcove_video_view);
        // ConcurrentHashMap lets the listeners write while Await.until reads, and only the latest
        // event of each type is kept.
        Map<String, Event> seen = new ConcurrentHashMap<>();
        for (String type : new String[] {EventType.DID_SET_SOURCE, EventType.ADS_REQUEST_FOR_VIDEO, EventType.DID_PLAY,
                "didFailToPlayAd", EventType.COMPLETED}) {
            view.getEventEmitter().on(type, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    seen.put(event.getType(), event);
                }
            });
        }
        catalogThread.runAll();
        // Waits for the ad failure. The assertions below expect the source, ad request and play
        // events to be recorded by then.
        Await.until(() -> seen.containsKey("didFailToPlayAd"));

        // The DID_SET_SOURCE event carries the catalog's Video under "video", and its name comes
        // from the catalog.
        Video video = (Video) seen.get(EventType.DID_SET_SOURCE).properties.get("video");
        assertEquals("The walk-off double", video.getProperties().get("name"));
        assertTrue(view.isPlaying());
        assertTrue(seen.containsKey(EventType.DID_PLAY));
        // The pre-roll was asked of the ad server that the setting names, for this video; it had no ad.
        AdsRequest preroll = ((List<AdsRequest>) seen.get(EventType.ADS_REQUEST_FOR_VIDEO).properties.get("adsRequests")).get(0);
        assertTrue(preroll.getAdTagUrl(), preroll.getAdTagUrl().startsWith(app.getString(R.string.preroll_ad_url)));
        // The clip parameter matches the reference_id, 3001.
        assertTrue(preroll.getAdTagUrl().endsWith("&clip=3001"));
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());

        // Played to its end (30 s), the player closes.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(seen.containsKey(EventType.COMPLETED));
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoThatTheCatalogLacksClosesThePlayer() {
        // 9999 is an id the catalog lacks.
        Intent intent = new Intent(app, BrightcoveVideoViewActivity.class).putExtra("reference_id", "9999");
        BrightcoveVideoViewActivity player = Robolectric.buildActivity(BrightcoveVideoViewActivity.class, intent).setup().get();

        // Waits for the player to finish itself after the lookup fails, instead of checking at
        // once.
        Await.until(player::isFinishing);
        assertFalse(((BrightcoveExoPlayerVideoView) player.findViewById(R.id.brightcove_video_view)).isPlaying());
    }

    @Test
    public void embeddedVideoOpensInTheWebVideoScreen() throws Exception {
        Activity main = openCard(3, "The coach explains the lineup");
        find(main.getWindow().getDecorView(), R.id.bPlayVideo).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoWebIntentViewActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(VideoWebIntentViewActivity.class, started).setup().get();
        // The WebView is the first child of the web screen's content root.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8765/site/p2p-3002-embed", shadowOf(web).getLastLoadedUrl());
        // Back closes it (closeOnBack), whatever the page's history.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryThatCannotBeLoadedReportsAFailure() {
        // A bare gallery item with an id the server lacks, so loading its photos must fail.
        ContentItem gallery = new ContentItem();
        gallery.set_content_id("p2p-9999");
        gallery.set_type(ContentItem.GALLERY);
        MediaGalleryFragment fragment = MediaGalleryFragment.newInstance(null, gallery, gallery);
        // outcome records which callback ran and how many times, and exactly one "failed" is
        // expected.
        List<String> outcome = new ArrayList<>();
        fragment.setContentLoadListener(new ContentLoadListener() {
            @Override
            public void onLoadCompleted(ArrayList<ContentItem> result) {
                outcome.add("completed with " + result.size());
            }

            @Override
            public void onLoadFailed() {
                outcome.add("failed");
            }

            @Override
            public void onPageChanged() {
            }
        });
        // A plain FragmentActivity hosts the fragment, and commitNow attaches it synchronously,
        // which starts the load.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        Await.until(() -> !outcome.isEmpty());
        assertEquals(List.of("failed"), outcome);
    }

    @Test
    public void galleryOfTenPhotosShowsAnAdPageLeftOutOfTheNumbering() {
        // Ten photo items, p2p-1 to p2p-10, are only counted and indexed here.
        ArrayList<ContentItem> photos = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ContentItem photo = new ContentItem();
            photo.set_content_id("p2p-" + i);
            photo.set_type(ContentItem.PHOTO);
            photos.add(photo);
        }
        MediaGalleryFragment gallery = MediaGalleryFragment.newInstance(null, photos.get(0), photos.get(0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        // As the article does once a gallery's photos are loaded.
        gallery.setupAndApplyAdapterWithChildItems(photos);
        ViewPager pager = gallery.getMixedMediaPager();
        TextView indicator = (TextView) host.findViewById(R.id.tvPageIndicator);

        // Ten photos plus one ad page gives 11. The ad is at index 9, after the ninth photo, which
        // pushes the tenth photo to index 10.
        assertEquals(11, pager.getAdapter().getCount());
        pager.setCurrentItem(9, false);
        // The ad page shows "Advertisement" in place of a number, and the numbering skips it, so
        // index 10 reads 10/10 rather than 11/11.
        assertEquals("Advertisement", indicator.getText().toString());
        assertTrue(pager.getAdapter().instantiateItem(pager, 9) instanceof CubeAdFragment);
        pager.setCurrentItem(10, false);
        assertEquals("10/10", indicator.getText().toString());
        // getItemData(10) maps the position back to p2p-10, so positions after the ad are offset
        // by one.
        assertEquals("p2p-10", gallery.getMixedMediaPagerAdapter().getItemData(10).get_content_id());
    }

    @Test
    public void plainVideoPlayerPlaysItsUrlAndClosesAtTheEnd() {
        // The url extra is the source handed to the VideoView.
        Intent intent = new Intent(app, VideoViewActivity.class).putExtra("url", "http://127.0.0.1:8765/video/media/3001.mp4");
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1:8765/video/media/3001.mp4", shadowOf(video).getVideoURIString());

        // The shadow VideoView keeps its listeners, and calling the prepared one simulates the
        // player becoming ready, which starts playback and hides the progress bar.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        // Completion finishes the activity even when the listener is given null as the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
