/*
 * Hosts one settings screen in a single container, chosen from the FRAGMENT_KEY extra of the
 * launching intent: the support fragment, the privacy policy web page, or by default the main
 * settings fragment. Each choice is pushed onto the back stack. Both the toolbar navigation button
 * and the back button go through popFragment, which closes the activity rather than leaving the
 * container empty.
 */
package com.ixrovex.universalnews.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.cyvarix.next.util.NetworkUtilities;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BaseActivity;

public class SettingsActivity extends BaseActivity {

    /**
     * This extra is read in onCreate; SETTINGS_FRAGMENT and any unknown value both fall through to
     * the default branch.
     */
    public static final String FRAGMENT_KEY = "fragment_key";
    public static final int SETTINGS_FRAGMENT = 1;
    public static final int SUPPORT_FRAGMENT = 2;
    public static final int PRIVACY_FRAGMENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle activityBundle = getIntent().getExtras();
        // Without extras the key stays -1, and with extras but no FRAGMENT_KEY getInt returns 0;
        // both open the main settings.
        int fragmentKey = -1;
        if (activityBundle != null) {
            fragmentKey = activityBundle.getInt(FRAGMENT_KEY);
        }

        switch (fragmentKey) {
            case SUPPORT_FRAGMENT: {
                getFragmentManager().beginTransaction().replace(R.id.settings_container, new SupportFragment())
                        .addToBackStack(null).commit();

                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                        popFragment();
                    }
                });
            }
            break;
            case PRIVACY_FRAGMENT: {
				// When offline, only a toast is shown and the screen closes, as nothing can be shown.
				if (NetworkUtilities.isOnline(this)) {
                    // Reuses the web fragment with type 1, so the privacy policy is loaded from
                    // the network, which is why this branch checks connectivity first.
                    InAppWebFragment aboutUsFragment = new InAppWebFragment();
                    Bundle aboutUSBundle = new Bundle();
                    aboutUSBundle.putInt("type", 1);
                    aboutUSBundle.putString("uri", getResources().getString(R.string.privacy_policy_url));
                    aboutUsFragment.setArguments(aboutUSBundle);

                    getFragmentManager().beginTransaction().replace(R.id.settings_container, aboutUsFragment)
                            .addToBackStack(null).commit();

                    getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                            popFragment();
                        }
                    });
                } else {
                    NetworkUtilities.showOfflineToast(this);
                    finish();
                }
            }
            break;
            default: {
                getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment())
                        .addToBackStack(null).commit();

                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                        popFragment();
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected int getLayoutResource() {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);
        return R.layout.settings_activity;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Collects lifecycle data through the analytics Config on each resume.
        Config.collectLifecycleData();
    }

    @Override
    public void onBackPressed() {
        Ensighten.evaluateEvent(this, "onBackPressed", null);
        popFragment();
    }

    private void popFragment() {
        Ensighten.evaluateEvent(this, "popFragment", null);
        // The first fragment is itself a back-stack entry, so with one entry left a pop would
        // empty the container, and the activity finishes instead. For example, with settings open
        // and one more screen pushed, the first back press pops from 2 entries to 1 and the second
        // finishes.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
