/*
 * Handles taps on the support preference list. The FAQ entry opens only after a network check,
 * falling back to an offline toast, and the e-mail entry goes through a chooser. Both taps are
 * consumed here, and any other key gets the default preference handling.
 */
package com.ixrovex.universalnews.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.RedEye_CTA.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.universalnews.util.Constants;
import com.ixrovex.universalnews.util.UIUtilities;

/**
 * The Support screen (drawer "Support"): the FAQ page, opened over this screen in the settings
 * container, and an e-mail to support.
 */
public class SupportFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.support_preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("pref_key_faq".equals(preference.getKey())) {
            if (NetworkUtilities.isOnline(getActivity())) {
                // addToBackStack lets Back remove the FAQ page and return to this list.
                getFragmentManager().beginTransaction().replace(R.id.settings_container,
                        InAppWebFragment.newInstance(Constants.AppInfoTypeWeb, getString(R.string.faq_url)))
                        .addToBackStack(null).commit();
            } else {
                NetworkUtilities.showOfflineToast(getActivity());
            }
            // Returns true even when offline, so the tap counts as handled either way.
            return true;
        }
        if ("pref_key_support_email".equals(preference.getKey())) {
            Intent email = UIUtilities.newEmailIntent(getString(R.string.pref_support_email_address),
                    getString(R.string.app_name), "", null);
            // The chooser asks the user which app should send the message.
            startActivity(Intent.createChooser(email, getString(R.string.pref_contact_title)));
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
