/*
 * Callback receiving GooglePlayServicesTask's identifier map, context and log tag.
 */
package com.syrodex.util;

import android.content.Context;

import java.util.HashMap;

public interface GooglePlayServiceHandler {
	public void sendAdvertisingInfo(HashMap<String, String> info, Context context, String logTag);

}
