package com.ixrovex.universalnews.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartRunner;

// The drawer on a screen too low for all its rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h200dp")
public class NavigationDrawerFragmentTest {

    @Test
    public void downloadProgressGoesToTheOfflineReadingRowWhenTheListIsScrolled() throws Exception {
        Application app = StartRunner.returningReader();
        MainActivity main = (MainActivity) StartRunner.launch(app);
        ListView rows = ((NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getListView();
        rows.setSelection(1);
        StartRunner.settle(main);

        app.sendBroadcast(new Intent(app.getPackageName() + ".download.update.action")
                .putExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, 1f)
                .putExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, 4));
        shadowOf(Looper.getMainLooper()).idle();

        int first = rows.getFirstVisiblePosition();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String label = ((TextView) rows.getChildAt(i).findViewById(R.id.lbl_list_item)).getText().toString();
            String expected = first + i == 2 ? "Offline Reading (25)" : String.valueOf(rows.getAdapter().getItem(first + i));
            assertEquals(expected, label);
        }
    }
}
