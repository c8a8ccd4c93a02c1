package com.ixrovex.universalnews.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInServer;

// A widget placed on the home screen, as the host places it, against the sample content.
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    @Test
    public void theWidgetListsTheFixedSectionsHeadlinesAndARowOpensItsArticle() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        TroncAppWidgetFactory.setContentItems(new ArrayList<>());
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The views are made by the host's AppWidgetHostView, where a remote adapter may stand.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = host.createWidget(TroncAppWidgetProvider.class, R.layout.appwidget_provider_layout);
        Await.until(() -> !TroncAppWidgetFactory.getContentItems().isEmpty());

        ListView stories = (ListView) host.getViewFor(widgetId).findViewById(R.id.stories);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stories.getAdapter().getCount(); i++) {
            rows.add(((TextView) stories.getAdapter().getView(i, null, stories).findViewById(R.id.title_text)).getText().toString());
        }
        // The fixed section is nav_fixed_section, News; Sports' stories are not in it.
        assertTrue(rows.toString(), rows.containsAll(List.of("City council approves new bike lanes", "Late trains frustrate morning commuters")));
        assertFalse(rows.contains("Late rally lifts the home team"));

        // A row tap: the host fills the provider's template with the row's fill-in extras (Robolectric's
        // list rows carry no fill-in, so the test sends the merged broadcast as the host would).
        app.sendBroadcast(new Intent(app, TroncAppWidgetProvider.class).setAction(TroncAppWidgetProvider.UPDATE_LIST)
                .putExtra(TroncAppWidgetProvider.EXTRA_ID, TroncAppWidgetFactory.getContentItems().get(1).get_content_id()));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p2p-1002", open.getStringExtra("p2pid-key"));
        assertEquals("src-widget", open.getStringExtra("source-key"));
    }
}
