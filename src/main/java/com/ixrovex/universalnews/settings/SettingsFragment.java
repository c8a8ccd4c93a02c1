package com.ixrovex.universalnews.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.RedEye_CTA.R;

/**
 * The Settings screen (drawer "Settings"): the article text size choice and the privacy policy
 * and terms of service pages.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
    }
}
