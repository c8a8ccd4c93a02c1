/*
 * Hosts EditNotificationsFragment in the segments container and passes it the intent's "source"
 * extra. On first creation the fragment is added with a back-stack entry, so the stack holds one
 * entry while it is the only fragment. Both the back key and the toolbar arrow go through
 * popFragment, which finishes the activity at one entry and otherwise pops a single entry.
 */
package com.ixrovex.universalnews.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BaseActivity;

public class EditNotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is built on every create but is only added when there is no saved state.
        // After recreation the framework brings back the old fragment instead.
        EditNotificationsFragment editNotificationsFragment = new EditNotificationsFragment();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getString returns null when the extras exist but hold no "source", so setSource can
            // receive null.
            String value = b.getString("source");
            editNotificationsFragment.setSource(value);
        }
        // addToBackStack gives an entry count of 1 after this commit, which is the count
        // popFragment tests for.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.segments_container, editNotificationsFragment)
                    .addToBackStack(null).commit();
        } else if (b != null) {
            // The restored fragment is shown again; it gets the source the new one would have had.
            ((EditNotificationsFragment) getFragmentManager().findFragmentById(R.id.segments_container))
                    .setSource(b.getString("source"));
        }


        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                popFragment();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayoutResource() {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);
        return R.layout.edit_notifications_activity;
    }


    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData();
    }

    @Override
    public void onBackPressed() {
        Ensighten.evaluateEvent(this, "onBackPressed", null);
        popFragment();
    }

    private void popFragment() {
        Ensighten.evaluateEvent(this, "popFragment", null);
        // Example: with only the initial fragment, the count is 1 and the activity finishes.
        // Popping instead would undo the add and leave the container empty.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
