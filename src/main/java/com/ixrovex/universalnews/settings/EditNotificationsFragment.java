/*
 * Shows the notification settings screen from an XML preference resource, adds one switch per
 * notification segment from the auth manager, and passes user changes on to the notification
 * utilities. onCreate loads the XML and recolors the titles. It then either removes the customize
 * category when there are no segments or fills it through populateSegments, which recolors again
 * so the new switches are included. While the fragment is resumed it listens to shared
 * preferences. onSharedPreferenceChanged turns notifications on or off for the master key and adds
 * or removes a tag for segment keys, using mSegments to recognise them and look up their display
 * names.
 */
package com.ixrovex.universalnews.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.notifications.UAUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for editing notification preferences
 *
 */
public class EditNotificationsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String SOURCE_KEY = "source";
	public static final String NAV_MENU = "nav menu";
	public static final String ONBOARDING = "onboarding";
	public static final String BELL_ICON = "bell icon";
	public static final String PROMPT = "prompt";
	public static final String SMART_CELL = "smart cell";
	/**
	 * Where the screen was opened from; it is sent with segment opt-in tracking and stays empty
	 * unless setSource is called before the user toggles a segment.
	 */
	private String mSource = "";
	
    private Activity mActivity;
    /**
     * Segment JSON objects, each read for "tag_name" (the preference key and tag) and
     * "display_name" (the switch title). Filled once in onCreate and read again by the change
     * handler.
     */
    List<JSONObject> mSegments;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
        super.onAttach(activity);
        // Kept so the change listener can pass an activity context to the notification utilities.
        mActivity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notification_preferences);
        changePreferenceTitleColor();
       
        mSegments = AuthManager.Instance.getNotificationSegments(getActivity());
        
        // With no segments the customize category would be empty, so it is removed; otherwise a
        // switch is built for each segment.
        if (mSegments.size() == 0) {
            removeSegmentCategory();
        } else {
            populateSegments();
        }
        Ensighten.processView(this, "onCreate");
    }
    
    /**
     * Only changes the value attached to later opt-in tracking; switches that are already built
     * are unaffected.
     */
    public void setSource(String source) {
    	Ensighten.evaluateEvent(this, "setSource", new Object[]{source});
    	this.mSource = source;
    }
   
    
    @Override
	public void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
		super.onResume();
		// Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
		Ensighten.processView(this, "onResume");
	}
    
    @Override
	public void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
		// Remove the listener while the fragment is paused
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
		Ensighten.processView(this, "onPause");
	}
    
    
    private void removeSegmentCategory() {
        Ensighten.evaluateEvent(this, "removeSegmentCategory", null);
        // The key must match the customize category in notification_preferences, which is removed
        // from the root screen along with everything in it.
        final String prefCategoryKey = getString(R.string.pref_category_customize_key);
        final Preference prefCategory = findPreference(prefCategoryKey);
        getPreferenceScreen().removePreference(prefCategory);
    }
    
    /**
     * Changes the color of the preference titles to black.  This must
     * be called as the last step of creating the preference UI since
     * adding preferences to the screen after calling this method will lose
     * the updated color.
     */
    private void changePreferenceTitleColor() {
        Ensighten.evaluateEvent(this, "changePreferenceTitleColor", null);
        PreferenceGroup root = getPreferenceScreen();
        // Every top-level child of the screen must be a group such as a category, because each one
        // is cast to PreferenceGroup below; a plain top-level preference would fail that cast.
        int numCategory = root.getPreferenceCount();
        
        // loop over preference items for each category
        for (int i = 0; i < numCategory; i++) {
            PreferenceGroup currentGroup = (PreferenceGroup) root.getPreference(i);
            int numPrefs = currentGroup.getPreferenceCount();
            
            for (int j = 0; j < numPrefs; j++) {
                Preference currentPref = currentGroup.getPreference(j);
                
                // need to have this check, otherwise all greyed out preferences will show as white
                if (currentPref.isEnabled()) {
                    // Wraps the whole title in a black span. For example, a 13-character title
                    // "Breaking News" gets a span from 0 to 13. A title that was already colored
                    // is wrapped again with the same result.
                    Spannable span = new SpannableString(currentPref.getTitle());
                    Log.i("CHECK-COLOR", "" + span);
                    span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 
                            currentPref.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentPref.setTitle(span);
                }
            }
        }
    }
    
    private void populateSegments() {
        Ensighten.evaluateEvent(this, "populateSegments", null);
        for (JSONObject segment : mSegments) {
            // The category is looked up again with the same key on every pass.
            final String prefCategoryKey = getString(R.string.pref_category_customize_key);
            PreferenceCategory cat = (PreferenceCategory) 
                    findPreference(prefCategoryKey);

            SwitchPreference switchPref = new SwitchPreference(getActivity());
            try {
                // The tag name becomes the preference key, so the switch state is stored under
                // that tag and reaches onSharedPreferenceChanged with it as the key.
                switchPref.setKey(segment.getString("tag_name"));
                switchPref.setTitle(segment.getString("display_name"));
                
                cat.addPreference(switchPref);
                // Makes the switch depend on the master notifications preference, so segments can
                // only be toggled while that preference enables its dependents.
                switchPref.setDependency(
                        getString(R.string.pref_key_notifications));
            } catch (JSONException e) {
                // A segment missing either field is logged and skipped; if only display_name is
                // missing, the key is set but the switch is never added.
                e.printStackTrace();
            }       
        }
        
        // Recolors after adding the switches, since the pass in onCreate ran before they existed
        // and titles set earlier would otherwise stay uncolored.
        changePreferenceTitleColor();
    }
    
    /**
     * Add a new tag to the list when it is checked or remove the tag
     * when it is unchecked.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for each key change while the fragment is resumed; after the checks below, the
        // application's notification tracking state is refreshed even for unrelated keys.
        Ensighten.evaluateEvent(this, "onSharedPreferenceChanged", new Object[]{sharedPreferences, key});
        // The master key switches notifications on or off as a whole, separate from the
        // per-segment tags.
        if (key.equals(getResources().getString(R.string.pref_key_notifications))) {
            if (sharedPreferences.getBoolean(key, false)) {
                UAUtils.enableNotifications(mActivity);
            } else {
                UAUtils.disableNotifications(mActivity);
            }
        }
        
        // Segment keys map directly to tags, with the display name found in mSegments by key. Only
        // opting in is reported to analytics, along with the source, the login state and the
        // master id.
        if (isSegmentPref(key)) {
            if (sharedPreferences.getBoolean(key, false)) {
                UAUtils.addTag(key, UAUtils.getDisplayNameFromKey(key, mSegments));
                OmnitureAnalytics.getSingleInstance().trackSegmentOptAction(getActivity().getApplication(),
                		mSource, 
                		AuthManager.Instance.isLoggedIn(), 
                		AuthManager.Instance.getMasterId(getActivity()));
            } else {
                UAUtils.removeTag(key, UAUtils.getDisplayNameFromKey(key, mSegments));
            }
        }
        ((UniversalNewsApplication) getActivity().getApplication()).setNotificationTrackingState();
    }
    
    
    private boolean isSegmentPref(String key) {
        Ensighten.evaluateEvent(this, "isSegmentPref", new Object[]{key});
        for (JSONObject segObj : mSegments) {
            try {
                // Matching ignores case, so a key "Sports" counts as the segment with tag_name
                // "sports". A segment whose tag_name cannot be read is logged and skipped.
                if (segObj.getString("tag_name").equalsIgnoreCase(key)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, group, bundle});
        return super.onCreateView(inflater, group, bundle);
    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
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
    public void onViewStateRestored(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
        super.onViewStateRestored(bundle);
        Ensighten.processView(this, "onViewStateRestored");
    }
}
