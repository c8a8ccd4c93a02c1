/*
 * Receives referrer broadcasts, passes the call to Ensighten.evaluateEvent, then hands the intent
 * to Analytics.processReferrer.
 */
package com.cyvarix.next.re;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;
import com.ensighten.Ensighten;

public class GPBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    Ensighten.evaluateEvent(this, "onReceive", new Object[] { context, intent });

		 Analytics.processReferrer(context, intent);
	}

}
