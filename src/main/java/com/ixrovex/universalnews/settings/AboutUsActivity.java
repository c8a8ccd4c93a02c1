/*
 * Shows an in-app web page inside the about-us container and closes when the toolbar navigation
 * arrow is tapped. The content is chosen from the launching intent's "type" and "uri" extras, and
 * onResume reports lifecycle data to Adobe Mobile.
 */
package com.ixrovex.universalnews.settings;

import android.os.Bundle;
import android.view.View;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BaseActivity;

/**
 * Defines the About Us screen.
 */
public class AboutUsActivity extends BaseActivity {
    /**
     * Values for the "type" extra handed to InAppWebFragment.newInstance.
     */
    public static final int AppInfoTypeLocal = 0;
    public static final int AppInfoTypeWeb = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, including recreation, so the container always gets a new
        // fragment built from the current intent. A missing "type" extra falls back to the web
        // type, and a missing "uri" gives null.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.about_us_content,
                        InAppWebFragment.newInstance(getIntent().getIntExtra("type", AppInfoTypeWeb), getIntent().getStringExtra("uri"))).commit();

        // The page is opened from the settings and from the register screen: the back arrow closes it.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);
        return R.layout.activity_about_us;
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData();
    }


}
