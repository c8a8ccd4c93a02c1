/*
 * Builds the account settings screen from a preference XML. refreshPreferences then rebinds
 * titles, summaries, icons, enabled flags and click listeners from AuthManager's login and offer
 * state. Refresh runs in onCreate and onResume, after a logout is confirmed, after the log-in row
 * is clicked, and when a restore finishes. The isActive flag, true from onAttach until onDestroy,
 * lets it run only while the fragment is attached. A paywall boolean resource decides whether the
 * subscription category is removed and whether refresh touches subscription rows. The
 * "secure_preferences" file holds the last sign-on provider, which picks the account icon and is
 * cleared on logout.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.RedEye_CTA.R;
import com.cyvarix.next.util.NetworkUtilities;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.inapppurchases.RestoreSubscriptions;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.util.ResultsParseUtil;

// CHECKSTYLE:OFF
public class AccountSettingsFragment extends PreferenceFragment {
    /**
     * The same "secure_preferences" file the onboarding detector reads. Here it supplies
     * last_sso_provider.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Read once in onCreate. When false, the subscription category is removed and
     * refreshPreferences skips every subscription lookup, so the removed keys are never searched
     * for.
     */
    private boolean subscriptionsEnabled;
    /**
     * Self reference, used by the subscription click listener to reach the hosting activity.
     */
    private AccountSettingsFragment mFragment;
    /**
     * Guards refreshPreferences and the restore completion callback. The restore task can finish
     * after onDestroy, and the UI must not be touched then.
     */
    private boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});

        /*
        * Call required superclass method.
        */
        super.onCreate(savedInstanceState);

        /*
        * Assign class variables.
        */
        mFragment = this;
        // getActivity is available here because onAttach runs before onCreate. onAttach has also
        // set isActive, so the refresh below actually runs.
        mSharedPreferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        /*
        * Add preferences from resource.
        */
        addPreferencesFromResource(R.xml.account_preferences);

        /*
         * Determine whether or not the device should show subscriptions.
         */
        subscriptionsEnabled = getActivity().getResources().getBoolean(R.bool.is_paywall_enabled);

        /*
        * If subscription should not show, remove the preference off screen.
        */
        if (!subscriptionsEnabled) {
            // Drops the whole subscription settings entry from the screen when the paywall is off.
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_subscription_settings)));
        }

        /*
         * Populate all preferences
         */
        refreshPreferences();

        /*
        * Process View Event.
        */
        Ensighten.processView(this, "onCreate");

    }

    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
        super.onAttach(activity);
        // Set before onCreate so the first refreshPreferences call in onCreate is not skipped.
        isActive = true;
    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
        // Refreshing on resume picks up a login made in LoginRegisterActivity or a purchase made
        // in OffersActivity, both started from this screen.
        super.onResume();

        /*
        * Update the preference items.
        */
        refreshPreferences();

        /*
        * Process View Event.
        */
        Ensighten.processView(this, "onResume");

    }

    /**
     * findPreference is used without a null check, so the key must exist in account_preferences
     * and must not have been removed.
     */
    private void setPreferenceSummary(String key, String summary) {
        Ensighten.evaluateEvent(this, "setPreferenceSummary", new Object[]{key, summary});
        Preference pref = findPreference(key);
        pref.setSummary(summary);
    }

    private void setPreferenceTitle(String key, String title) {
        Ensighten.evaluateEvent(this, "setPreferenceTitle", new Object[]{key, title});
        Preference pref = findPreference(key);
        pref.setTitle(title);
    }

    private void setPreferenceIcon(String key) {
        Ensighten.evaluateEvent(this, "setPreferenceIcon", new Object[]{key});
        // Defaults to an empty string when no provider has been stored. Logout also writes an
        // empty string.
        String providerNameID = mSharedPreferences.getString("last_sso_provider", "");
        Preference pref = findPreference(key);
        // An id of 0 means the provider has no icon, so any icon from an earlier refresh is
        // cleared. Any other id is loaded as a drawable.
        int id = ResultsParseUtil.getIconForProvider(providerNameID);
        if (id == 0) {
            pref.setIcon(null);
        } else {
            pref.setIcon(getResources().getDrawable(id));
        }
    }

    /**
     * Walks two levels: each child of the screen is cast to PreferenceGroup, and each preference
     * inside is visited. Only enabled preferences have their title wrapped in an opaque-black
     * span; disabled ones keep their plain title.
     */
    private void changePreferenceTitleColor() {
        Ensighten.evaluateEvent(this, "changePreferenceTitleColor", null);
        PreferenceGroup root = (PreferenceGroup) getPreferenceScreen();
        int numCategory = root.getPreferenceCount();

        for (int i = 0; i < numCategory; i++) {
            PreferenceGroup currentGroup = (PreferenceGroup) root.getPreference(i);
            int numPrefs = currentGroup.getPreferenceCount();
            for (int j = 0; j < numPrefs; j++) {
                Preference currentPref = currentGroup.getPreference(j);
                if (currentPref.isEnabled()) {
                    Spannable span = new SpannableString(currentPref.getTitle());
                    // The span runs from 0 to the full title length, so the whole title is
                    // recoloured.
                    span.setSpan(new ForegroundColorSpan(0xFF000000), 0, currentPref.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentPref.setTitle(span);

                }
            }
        }
    }

    private void refreshPreferences() {
        Ensighten.evaluateEvent(this, "refreshPreferences", null);
        // Skips all work while the fragment is not attached, since getActivity and getString need
        // a host.
        if (!isActive) {
            return;
        }
        Preference pref = findPreference(getString(R.string.pref_key_account_logstate));
        // The listener is reinstalled on every refresh. It checks the live login state when
        // clicked, not the title shown.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Ensighten.evaluateEvent(this, "onPreferenceClick", new Object[]{preference});
                // When logged in, the click only opens a confirmation dialog. The state changes
                // only if "Log Out" is chosen.
                if (AuthManager.Instance.isLoggedIn()) {
                    (new AlertDialog.Builder(getActivity()))
                            .setCancelable(true)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, Integer.valueOf(which)});
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, Integer.valueOf(which)});

                                    // Logs out, clears the stored provider so the icon lookup no
                                    // longer finds it, then refreshes so the row reads "Log In"
                                    // again.
                                    AuthManager.Instance.logOut(getActivity());
                                    mSharedPreferences.edit()
                                            .putString("last_sso_provider", "").apply();
                                    refreshPreferences();
                                    Toast.makeText(getActivity(), "You are now logged out", Toast.LENGTH_LONG)
                                            .show();
                                }
                            })
                            .setTitle("Log Out")
                            .setMessage("Are you sure you want to log out?")
                            .create()
                            .show();

                } else { //If not logged in:

                    // Offline clicks only show a toast. Online clicks open LoginRegisterActivity
                    // with 1 as k_initial_tab.
                    if (NetworkUtilities.isOnline(getActivity())) {
                        pref.setTitle("Log In ...");
                        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                        intent.putExtra("k_initial_tab", 1);
                        startActivity(intent);
                    } else {
                        NetworkUtilities.showOfflineToast(getActivity());
                    }
                }
                // Runs right after either branch while the login state is still unchanged. The
                // login result shows up through onResume.
                refreshPreferences();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        // When logged in, the account icon is set only if a sign-on consumer exists; otherwise the
        // icon from an earlier refresh stays. When logged out, the icon always comes from the
        // stored provider.
        if (AuthManager.Instance.isLoggedIn()) {
            setPreferenceSummary(getString(R.string.pref_key_account), AuthManager.Instance.getDisplayName(getActivity()));
            setPreferenceTitle(getString(R.string.pref_key_account_logstate), "Log Out");

            SignOnConsumer consumer = AuthManager.Instance.getSignOnConsumer(getActivity());
            if (consumer != null) {
                setPreferenceIcon(getString(R.string.pref_key_account));
            }
        } else {
            setPreferenceSummary(getString(R.string.pref_key_account), getString(R.string.pref_account_fragment_summary));
            setPreferenceTitle(getString(R.string.pref_key_account_logstate), "Log In");
            setPreferenceIcon(getString(R.string.pref_key_account));
        }

        if (subscriptionsEnabled) {
            OfferDetail activeOffer = AuthManager.Instance.getActiveOffer(getActivity());
            // An active offer turns the row into a plain label: subscribed title, the offer name
            // as summary, no click listener, and restore disabled. Otherwise the row gets the
            // unsubscribed title, a null summary that clears the old one, a purchase listener, and
            // restore is enabled.
            if (activeOffer != null) {
                setPreferenceTitle(getString(R.string.pref_key_subscription), getString(R.string.pref_subscribed_title));
                setPreferenceSummary(getString(R.string.pref_key_subscription), activeOffer.getOffer_name());
                findPreference(getString(R.string.pref_key_subscription)).setOnPreferenceClickListener(null);
                findPreference(getString(R.string.pref_key_restore_subscription)).setEnabled(false);
            } else {
                setPreferenceTitle(getString(R.string.pref_key_subscription), getString(R.string.pref_unsubscribed_title));
                setPreferenceSummary(getString(R.string.pref_key_subscription), null);
                findPreference(getString(R.string.pref_key_subscription))
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Ensighten.evaluateEvent(this, "onPreferenceClick", new Object[]{preference});
                                // isSubscribed is checked at click time, apart from the
                                // getActiveOffer check made during refresh, so an already
                                // subscribed user gets a toast instead of the offers screen.
                                if (AuthManager.Instance.isSubscribed()) {
                                    Context context = mFragment.getActivity().getApplicationContext();
                                    CharSequence text = "You already subscribed";
                                    int duration = Toast.LENGTH_SHORT;
                                    Toast toast = Toast.makeText(context, text, duration);
                                    toast.show();
                                } else {
                                    if (!NetworkUtilities.isOnline(mFragment.getActivity())) {
                                        NetworkUtilities.showOfflineToast(mFragment.getActivity());
                                    } else {
                                        // Opens the offers screen with "MenuClick" as
                                        // k_subscription_source.
                                        Intent intent = new Intent(getActivity(), OffersActivity.class);
                                        intent.putExtra("k_subscription_source", "MenuClick");
                                        getActivity().startActivity(intent);
                                    }
                                }
                                return true;
                            }
                        });
                Preference restorePref = findPreference(getString(R.string.pref_key_restore_subscription));
                restorePref.setEnabled(true);
                restorePref.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Ensighten.evaluateEvent(this, "onPreferenceClick", new Object[]{preference});
                                // A new restore task runs with its progress dialog on every click.
                                // Its completion refreshes the rows and shows the returned
                                // message, but only while isActive is still true.
                                RestoreSubscriptions restoreTask = new RestoreSubscriptions(getActivity());
                                restoreTask.setCompletionListener(new AuthManager.CompletionListener() {
                                    @Override
                                    public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                                        Ensighten.evaluateEvent(this, "onCompletion", new Object[]{responseCode, msg});
                                        if (isActive) {
                                            refreshPreferences();
                                            showAlertDialog(msg);
                                        }
                                    }
                                }).setDialogEnabled(true).start();

                                return true;
                            }
                        });
            }
        }

        // Must come after all the setPreferenceTitle calls above, because setting a title replaces
        // any earlier coloured span.
        changePreferenceTitleColor();

    }

    private void showAlertDialog(String msg) {
        Ensighten.evaluateEvent(this, "showAlertDialog", new Object[]{msg});
        // getActivity is null once the fragment is detached, so the dialog is skipped rather than
        // built without a context.
        Activity act = getActivity();
        if (act != null) {
            (new AlertDialog.Builder(act))
                    .setMessage(msg)
                    .setNeutralButton("Done", null)
                    .create()
                    .show();
        }
    }

    /**
     * The remaining lifecycle overrides only report to Ensighten and delegate to the superclass. A
     * view event is also sent on pause, start and view-state restore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{savedInstanceState});
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, container, savedInstanceState});
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
        super.onPause();
        Ensighten.processView(this, "onPause");
    }

    @Override
    public void onStart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    public void onStop() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{savedInstanceState});
        super.onViewStateRestored(savedInstanceState);
        Ensighten.processView(this, "onViewStateRestored");
    }

}
// CHECKSTYLE:ON
