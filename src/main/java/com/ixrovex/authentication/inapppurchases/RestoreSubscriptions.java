/*
 * Runs a two-stage purchase restore: Flows.performRestoreSubscriptions first, then
 * Flows.performSubscription only if the restore returns Success, and hands the final result to the
 * caller's optional listener. Callers configure it with the chained setters before calling
 * start(). When the dialog is enabled, the progress dialog shows a message that gains one line per
 * stage. done() is the single exit: it closes the dialog and forwards the response code and
 * message.
 */
package com.ixrovex.authentication.inapppurchases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.ixrovex.authentication.management.AuthManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.subscription.apiutils.Flows;

public class RestoreSubscriptions {

	Activity mActivity;
	private ProgressDialog mProgressDialog;
	private String mMessage;
	private AuthManager.CompletionListener mCompletionListener;
	/**
	 * Defaults to false, so start() shows no dialog unless setDialogEnabled(true) was called
	 * first.
	 */
	private boolean mDialogEnabled;

	public RestoreSubscriptions(Activity activity) {
		mActivity = activity;
		mMessage = "";
		mCompletionListener = null;
		mDialogEnabled = false;
	}
	
	public RestoreSubscriptions setCompletionListener(AuthManager.CompletionListener listener){
		mCompletionListener = listener;
		return this;
	}
	
	public RestoreSubscriptions setDialogEnabled(boolean enabled){
		mDialogEnabled = enabled;
		return this;
	}

	public void start() {
		// Resetting the message here keeps a repeated start() from stacking lines left over from
		// an earlier run.
		mMessage = "Restore purchases...";
		if(mDialogEnabled){
			showProgressDialog(mMessage);
		}
		Flows.performRestoreSubscriptions(mActivity, new AuthManager.CompletionListener() {
			
			@Override
			public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
				if(responseCode == AuthManager.AuthResponse.Success){
					// The restore's message is kept, and the second call's message is dropped;
					// only its response code passes on. For example, a restore of (Success, "ok")
					// followed by a subscription failure reaches the listener as (Failure, "ok").
					final String successMsg = msg;
					// Does nothing when the dialog is disabled, because mProgressDialog is still
					// null.
					updateProgressMessage("Updating Purchases...");
					Flows.performSubscription(mActivity, new AuthManager.CompletionListener() {
						
						@Override
						public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
							done(responseCode, successMsg);
						}
					});
				}
				else{
                    // When the device is offline, the failure message from the restore is
                    // replaced.
                    if(!NetworkUtilities.isOnline(mActivity)){
                        msg = "No Internet Connection";
                    }
					done(responseCode, msg);
				}
			}
		});
	}
	
	private void done(AuthManager.AuthResponse responseCode, String msg){
		// Dismissal only happens when a dialog exists and is showing, so this works whether the
		// dialog was disabled or already cancelled by the user.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if(mCompletionListener != null){
			mCompletionListener.onCompletion(responseCode, msg);
		}
	}
	
	private void updateProgressMessage(String msg){
		// Appends only while the dialog is visible and msg is non-empty; after one stage the text
		// reads "Restore purchases...\nUpdating Purchases...".
		if (mProgressDialog != null && mProgressDialog.isShowing() && !TextUtils.isEmpty(msg)) {
			mMessage += "\n" + msg;
			mProgressDialog.setMessage(mMessage);
		}
	}

    /**
     * Displays a standard Android Progress Dialog.
     * @param message : Message to be displayed in the Progress Dialog
     */
    public void showProgressDialog(String message) {

        // One dialog instance is created lazily and then reused.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        // A dialog that is already showing keeps its current message; the argument is ignored in
        // that case.
        if(!mProgressDialog.isShowing()){
        	mProgressDialog.setMessage(message);
        	// A cancelable dialog can be closed with Back; after that isShowing() is false, so
        	// later progress updates are skipped.
        	mProgressDialog.setCancelable(true);
        	mProgressDialog.show();
        }
    }

}
