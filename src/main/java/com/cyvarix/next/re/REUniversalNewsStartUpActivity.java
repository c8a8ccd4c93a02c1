/*
 * Launch activity that forwards straight to the onboarding detector activity and then finishes
 * itself. Before starting it, every extra from the launching intent, such as those from a push
 * notification, is copied onto the new intent. The title, content, content id and section id are
 * also placed under fixed keys.
 */
package com.cyvarix.next.re;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.comscore.instrumentation.InstrumentedActivity;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.onboarding.OnboardingDetectorActivity;

import java.util.Locale;
import java.util.Set;

public class REUniversalNewsStartUpActivity extends InstrumentedActivity {

	private static final String TAG = REUniversalNewsStartUpActivity.class.getSimpleName();


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			final Intent intent = new Intent(this, OnboardingDetectorActivity.class);
			getPushExtras(intent);
			// finish() runs only if startActivity succeeds; when the target is missing, the error
			// is logged and this activity stays open.
			startActivity(intent);
			finish();
		} catch (final ActivityNotFoundException anfe) {
			Log.e(TAG, "Activity 'next' not found.", anfe);
		}

	}

	/**
	 * Fills the given intent in place and returns it, and the caller ignores the return value.
	 */
	private Intent getPushExtras(Intent intent) {
	    Ensighten.evaluateEvent(this, "getPushExtras", new Object[] { intent });

		Bundle msgExtras = getIntent().getExtras();
		String title = null;
		String content = null;
		String contentID = null;
		String sectionID = null;

		if (msgExtras != null) {
			if (msgExtras.containsKey("com.xtify.sdk.NOTIFICATION_TITLE")) {
				title = msgExtras.getString("com.xtify.sdk.NOTIFICATION_TITLE");
			}
			if (msgExtras.containsKey("com.xtify.sdk.NOTIFICATION_CONTENT")) {
				content = msgExtras.getString("com.xtify.sdk.NOTIFICATION_CONTENT");
			}
			Bundle miscXtifyExtras = getIntent().getExtras();
			Set<String> mxeKeys = miscXtifyExtras.keySet();
			for (String key : mxeKeys) {
				// Every extra is copied as a string, with "" as the fallback value.
				intent.putExtra(key, miscXtifyExtras.getString(key, ""));
				// Matches by substring, ignoring case, so a key such as "msgContentIdX" counts,
				// and when several keys match, the last one seen wins. Content id is tested first,
				// so a key holding both words sets only the content id.
				if (key.toLowerCase(Locale.US).contains("ContentId".toLowerCase(Locale.US))) {
					contentID = miscXtifyExtras.getString(key);
				} else if (key.toLowerCase(Locale.US).contains("SectionId".toLowerCase(Locale.US))) {
					sectionID = miscXtifyExtras.getString(key);
				}
			}
		}

		if (title != null) {
			intent.putExtra("com.xtify.sdk.NOTIFICATION_TITLE", title);
		}

		if (content != null) {
			intent.putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", content);
		}

		// Puts the value under the exact key "ContentId", whatever the key it arrived under.
		if (contentID != null) {
			intent.putExtra("ContentId", contentID);
		}

		if (sectionID != null) {
			intent.putExtra("SectionId", sectionID);
		}

		return intent;
	}


}
