package com.ixrovex.universalnews.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.RedEye_CTA.R;

/**
 * The Support screen (drawer "Support"): the FAQ page and an e-mail to support.
 */
public class SupportFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.support_preferences);
    }
}
