/*
 * Shows the force_upgrade layout and, when the upgrade button is pressed, opens this app's store
 * listing and closes itself. Each lifecycle callback first reports to EnsightenActivityHandler and
 * then calls the superclass. onCreate, onStart, onResume and onPause also pass the activity to
 * Ensighten.processView after the superclass call. Touch events go through a four-finger gesture
 * recognizer before normal dispatch.
 */
package com.ixrovex.universalnews.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.RedEye_CTA.R;
import com.ensighten.Ensighten;
import com.ensighten.model.EnsightenGestureRecognizerFactory;
import com.ensighten.model.activity.EnsightenActivityHandler;

public class ForceUpgradeActivity extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this,"onCreate",new Object[]{savedInstanceState});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_upgrade);
		Ensighten.processView(this,"onCreate");
	}
	
	/**
	 * The public void method taking one View is the shape a layout onClick attribute requires;
	 * nothing in this class calls it.
	 */
	public void buttonUpgradeNow(View v) {
		Ensighten.evaluateEvent(this,"buttonUpgradeNow", new Object[]{v});
		// The installed app's package name forms the store query, for example id=com.example.app.
		final String appPackageName = getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
		try {
		    // The market scheme opens an installed store app. If no app can handle it,
		    // startActivity throws ActivityNotFoundException and the catch falls back to the
		    // store's web page.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		// Reached after either branch, so the activity closes once the store or the browser has
		// been launched.
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the recognizer first. The superclass's return value is passed
		// back, so the recognizer never consumes an event.
		EnsightenGestureRecognizerFactory.getFourFingerGestureRecognizer().process(ev);
	    return super.dispatchTouchEvent(ev);
	}

	/*
	 * Begin - Ensighten Life Cycle Methods
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EnsightenActivityHandler.onLifecycleMethod(this,"onActivityResult",new Object[]{requestCode,resultCode,data});
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		EnsightenActivityHandler.onLifecycleMethod(this,"onCreateDialog",new Object[]{id,args});
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onDestroy",null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onPause",null);
		super.onPause();
		// Only pause, start and resume also call processView after super; restart, stop and
		// destroy just report the lifecycle step.
		Ensighten.processView(this,"onPause");
	}

	@Override
	protected void onRestart() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onRestart",null);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onResume",null);
		super.onResume();
		Ensighten.processView(this,"onResume");

	}

	@Override
	protected void onStart() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onStart",null);
		super.onStart();
		Ensighten.processView(this,"onStart");
	}

	@Override
	protected void onStop() {
		EnsightenActivityHandler.onLifecycleMethod(this,"onStop",null);
		super.onStop();

	}

    /*
     * End - Ensighten Life Cycle Methods
     */

}
