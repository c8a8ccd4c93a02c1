/*
 * Callbacks for the result of an authentication flow: success, failure (with its type and
 * fragment), or dismissal.
 */
package com.ixrovex.authentication.management;

import android.support.v4.app.Fragment;

public interface AuthListener {
	
	void onAuthSuccess();
	
	void onAuthFailure(AuthManager.AuthType authType, Fragment authFragment);
	
	void onAuthDismiss();

}
