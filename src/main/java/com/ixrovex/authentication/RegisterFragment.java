/*
 * Builds the email and password registration form, checks the input and passes it to
 * Flows.performRegistration. On success it records analytics, starts the subscription flow and
 * replaces the form with a thank-you view. The host must be a LoginRegisterActivity, because
 * onResume, buttonRegister, handleSuccess and displayThankYou all cast getActivity() to it. Login
 * items handed over by that activity are read once in onResume and then cleared. Every click that
 * needs the network checks connectivity first and shows the offline toast instead when there is
 * none.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.management.AuthManager.AuthResponse;
import com.ixrovex.authentication.management.AuthManager.CompletionListener;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.subscription.util.UIUtilities;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends Fragment {

	/**
	 * Each social icon carries one of these as its view tag, so a single shared listener can tell
	 * which icon was tapped.
	 */
	enum SocialTag {
		FACEBOOK,
		GOOGLE,
		YAHOO,
		TWITTER
	}

	/**
	 * Chooses the message color in displayMsg: Error uses the red color, Normal the gray one.
	 */
	enum MessageType {
		Error,
		Normal
	}

	/**
	 * The selected state of each icon follows the focus of its matching field, so the icons change
	 * look together with the underlines.
	 */
	ImageView mEmailIcon;
	ImageView mPasswordIcon;
	/**
	 * Read by buttonRegister and resized by onConfigurationChanged; both are assigned in
	 * onCreateView.
	 */
	EditText mEmail;
	EditText mPassword;
	View mRootView;
	/**
	 * Kept so displayThankYou can inflate a new layout later, long after onCreateView has
	 * returned.
	 */
	LayoutInflater mInflater;
	/**
	 * Set in onAttach, which runs before onCreateView, so page tracking can use it there.
	 */
	Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		
		mActivity = activity;		
		super.onAttach(activity);
	       
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){		
	    super.onConfigurationChanged(newConfig);

	    // getDimensionPixelSize resolves the width against the new configuration, so a width
	    // resource that varies by orientation or screen size is applied again. Both fields share
	    // this one LayoutParams object, and mEmail and mPassword must already have been set by
	    // onCreateView.
	    LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width), LayoutParams.WRAP_CONTENT);
	    mEmail.setLayoutParams(lp);
	    mPassword.setLayoutParams(lp);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// //////////////////////////////
		// Use OmnitureAnalytics to capture each time the user views the
		// registration page.
		// //////////////////////////////

		String ssorId = AuthManager.Instance.getMasterId(mActivity); // Get the user's SSOR, if available.

		// The last argument, false, marks a page view; handleSuccess makes the same call with true
		// after a successful registration.
		OmnitureAnalytics.getSingleInstance().trackRegistrationPage(
				mActivity, AuthManager.Instance.isLoggedIn(), ssorId, false);

		mInflater = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.register, container, false);

		// /////////////////////////////
		// Set onClick for Register Button.
		// /////////////////////////////
		Button btn = (Button) mRootView
				.findViewById(R.id.register_submit);
        btn.setOnClickListener(new OnClickListener(){
		@Override
			public void onClick(View v) { 
			// The keyboard is hidden using the clicked button's window token before the form is
			// checked and submitted.
			if(NetworkUtilities.isOnline(getActivity())){
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				buttonRegister();
			}
			else{
				AuthManager.Instance.getOfflineToast().show();
			}
		}
        });

		
		// //////////////////////////////
		// Set the colored underlines for the Register Email and Password
		// fields and the onFocus event that changes the color.
		// //////////////////////////////
		mEmailIcon = (ImageView) mRootView.findViewById(R.id.img_user_email);
		mPasswordIcon = (ImageView) mRootView.findViewById(R.id.img_user_password);
		
		mEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
		// SRC_IN keeps the background drawable's shape and paints it in the hint color, which
		// gives the unfocused underline its color.
		mEmail.getBackground().setColorFilter(
				getResources().getColor(R.color.input_field_hint),
				PorterDuff.Mode.SRC_IN);

		mEmail.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEmailIcon.setSelected(hasFocus);
				
				// Clearing the filter on focus brings back the drawable's own colors; when focus
				// leaves, the hint tint is applied again.
				if (hasFocus) {
					v.getBackground().clearColorFilter();
				} else {
					v.getBackground().setColorFilter(
							getResources().getColor(
									R.color.input_field_hint),
							PorterDuff.Mode.SRC_IN);
				}
			}
		});

		// //////////////////////////////
		// Set the colored underlines for the Register Email and Password
		// fields and the onFocus event that changes the color.
		// //////////////////////////////
		mPassword = (EditText) mRootView.findViewById(R.id.etPassword);
		mPassword.getBackground().setColorFilter(
				getResources().getColor(R.color.input_field_hint),
				PorterDuff.Mode.SRC_IN);
		// Uses the same focus scheme as the email field, but with the password icon.
		mPassword
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						mPasswordIcon.setSelected(hasFocus);
						
						if (hasFocus) {
							v.getBackground().clearColorFilter();
						} else {
							v.getBackground().setColorFilter(
									getResources().getColor(
											R.color.input_field_hint),
									PorterDuff.Mode.SRC_IN);
						}
					}
				});

		mPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		// Masks the typed characters.
		mPassword.setTransformationMethod(new PasswordTransformationMethod());

		// //////////////////////////////
		// Display the SSO social login ICONs (Facebook, Google, Yahoo,
		// Twitter).
		// //////////////////////////////
		OnClickListener socialClickListener = new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (NetworkUtilities.isOnline(getActivity())) {
					// The tag set on each icon below selects the providerId extra, which is always
					// passed as a string.
					SocialTag tag = (SocialTag) v.getTag();
					Intent intent = new Intent(getActivity(),
							SocialSignInActivity.class);

					switch (tag) {
					case FACEBOOK:
						intent.putExtra("providerId", "5");
						break;
					case GOOGLE:
						intent.putExtra("providerId", "2");
						break;
					case YAHOO:
						intent.putExtra("providerId", "3");
						break;
					case TWITTER:
						intent.putExtra("providerId", "7");
						break;
					}
					// The activity is started through the host activity, so the result for request
					// code 0 goes to the activity's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(intent, 0);
				}else{
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		};
		
		// All four icons share socialClickListener; only the tag set here tells them apart.
		View v = mRootView.findViewById(R.id.subscription_ic_facebook);
		v.setTag(SocialTag.FACEBOOK);
		v.setOnClickListener(socialClickListener);
		
		v = mRootView.findViewById(R.id.subscription_ic_google);
		v.setTag(SocialTag.GOOGLE);
		v.setOnClickListener(socialClickListener);
		
		v = mRootView.findViewById(R.id.subscription_ic_yahoo);
		v.setTag(SocialTag.YAHOO);
		v.setOnClickListener(socialClickListener);
		
		v = mRootView.findViewById(R.id.subscription_ic_twitter);
		v.setTag(SocialTag.TWITTER);
		v.setOnClickListener(socialClickListener);
		
		// //////////////////////////////
		// **************************** initiate changes to the
		// disclaimer UI that will now include links to Privacy
		// Policy and Terms of Service ****************************
		// //////////////////////////////
		TextView tv = (TextView) mRootView
				.findViewById(R.id.disclaimer);
		
		String message = getString(R.string.membership_disclaimer);
		
		// These phrases are handed to clickify as the exact text to turn into links inside the
		// disclaimer.
		String privacyPolicyClickable = "Privacy Policy";
		String termOfServiceClickable = "Terms of Service";
		
		if (UIUtilities.showUpdatedSinceTOS(getActivity())) {
			
			// The plain phrase is kept so that replace can still find it in the message after
			// termOfServiceClickable has been extended with the update note. This keeps the
			// message text and the link text the same, so the extended phrase is what gets linked.
			String tosReplace = String.copyValueOf(termOfServiceClickable.toCharArray());
			
			// Append the "last updated" note to the Terms of Service link text.
			termOfServiceClickable = termOfServiceClickable
					+ getString(R.string.tos_update_last_append,
							getString(R.string.tos_update_last));
			
			// If the disclaimer does not contain the plain phrase, replace returns the message
			// unchanged.
			message = message.replace(tosReplace, termOfServiceClickable);
			
		}
		
		// The text is set before the two clickify calls below, which receive this view together
		// with the phrases.
		tv.setText(message);

		UserInterfaceUtilities.clickify(tv, privacyPolicyClickable, getResources()
				.getColor(R.color.text_primary),
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Link clicks check connectivity just as the form and social buttons do.
						if(NetworkUtilities.isOnline(getActivity())){
							startActivity(AuthManager.Instance.getPrivacyPolicyIntent());
						}else{
							AuthManager.Instance.getOfflineToast().show();
						}
					}
				});
		
		UserInterfaceUtilities.clickify(tv, termOfServiceClickable, getResources()
				.getColor(R.color.text_primary),
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtilities.isOnline(getActivity())){
							startActivity(AuthManager.Instance.getTermsOfServiceIntent());
						}else{
							AuthManager.Instance.getOfflineToast().show();
						}
					}
				});
		// //////////////////////////////
		// **************************** finish changes to the
		// disclaimer UI that will now include links to Privacy
		// Policy and Terms of Service ****************************
		// //////////////////////////////

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// //////////////////////////////
		// Populate the Email field and the message from the login items
		// handed over by the activity.
		// //////////////////////////////
		LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
		// Read in onResume, so items the activity hands over while this fragment is in the
		// background are picked up when it comes back. Clearing them with setLoginItems(null)
		// means they apply once, and a later resume does not overwrite what the user has typed.
		LoginRegisterActivity.LoginItems loginItems = act.getLoginItems();
		if (loginItems != null) {
			if (loginItems.username != null) {
				// etUserEmail is the same view that is held in mEmail.
				TextView tv = (TextView) mRootView
						.findViewById(R.id.etUserEmail);
				tv.setText(loginItems.username);
			}
			if (loginItems.message != null) {
				displayMsg(loginItems.message, MessageType.Normal);
			}
			act.setLoginItems(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// //////////////////////////////
		// Hide the onscreen keyboard if the user switches activities
		// and/or views.
		// //////////////////////////////
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		// getCurrentFocus returns null when no view has focus; the keyboard is hidden only when
		// there is a window token to use.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	private void displayMsg(String errorMsg, MessageType type) {
		// A null or empty message is ignored, so any earlier message stays on screen. Once shown,
		// the message view stays visible, and later calls only change its text and color.
		if (!TextUtils.isEmpty(errorMsg)) {
			TextView msg = (TextView) mRootView
					.findViewById(R.id.register_message);
			msg.setText(errorMsg);
			msg.setTextColor(getResources().getColor(
					type == MessageType.Error ? R.color.membership_error_red
							: R.color.membership_msg_gray));
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks the email first and then the password, so only one error is shown at a time. The
	 * field that fails is cleared and its hint turned red.
	 */
	private void buttonRegister() {
		String username = mEmail.getText().toString();
		String password = mPassword.getText().toString();

		// //////////////////////////////
		// Validate the form fields and display an error message
		// specific to the invalid form field.
		// //////////////////////////////
		if (!Validation.email(username)) {
			displayMsg("Please enter an email address.",
					MessageType.Error);
			mEmail.setHint("Email");
			mEmail.setText("");
			mEmail.setHintTextColor(getResources().getColor(
					R.color.membership_error_red));
		} else if (!Validation.password(password)) {
			
			displayMsg("Please create a password that is 6 or more characters with at least 1 letter and 1 number.", MessageType.Error);
			
			mPassword.setHint("Password");
			mPassword.setText("");
			mPassword.setHintTextColor(getResources().getColor(
					R.color.membership_error_red));
		} else {

			// //////////////////////////////
			// Use Flows to do the registration.
			// //////////////////////////////

			final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();

			// The progress dialog is shown before the call returns. Each handled response
			// dismisses it, and the two success cases do so inside handleSuccess.
			act.showProgressDialog("Creating Account...");
			Flows.performRegistration(act, username, password,
					new CompletionListener() {

						@Override
						public void onCompletion(AuthResponse responseCode,
								String msg) {
							switch (responseCode) {
							// AccountCreated falls through to Success, so both go on to the
							// subscription flow.
							case AccountCreated:
							case Success:
								// //////////////////////////////
								// Go straight to purchase.
								// //////////////////////////////
								handleSuccess();
								break;
							case AccountExists: 

								// //////////////////////////////
								// Go to login page with message - user already has an
								// account - sign in below.
								// //////////////////////////////
								act.dismissProgressDialog();
								// Passes the entered email and password on, so the login form can
								// start from the same credentials.
								act.displayLogin(username, password,
									"Looks like you already have an account, please log in below.");
								break;
							// This case only dismisses the dialog and shows no message.
							case ProviderExists: 
								act.dismissProgressDialog();
								break;
							case Error: 

								// //////////////////////////////
								// Display Error Message - Unable to create account
								// //////////////////////////////
								act.dismissProgressDialog();
								// As in handleSuccess, a fragment that has left its activity shows nothing.
								if (isAdded()) {
									displayMsg("Error - Unable to create account.",
											MessageType.Error);
								}
								break;
							}
						}
					});
		}
	}

	/**
	 * Does nothing if the fragment has already left its activity by the time the callback arrives.
	 * When it runs, it records the completed registration, sets result code 1, and may link the
	 * identity with the second tracker. Only after those steps does it start the subscription
	 * flow.
	 */
	void handleSuccess() {
		final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
		if (act != null) {
			act.dismissProgressDialog();

			// //////////////////////////////
			// Use OmnitureAnalytics to capture a successful registration.
			// Performed before the subscription flow is started.
			// //////////////////////////////
			OmnitureAnalytics.getSingleInstance()
					.trackRegistrationPage(act,
							AuthManager.Instance.isLoggedIn(),
							AuthManager.Instance.getMasterId(act), true);

			// //////////////////////////////
			// **************************** BEGIN KOCHAVA
			// ****************************
			// //////////////////////////////
			// Use Kochava to capture a successful registration.
			// Sends registration event data and links the UserID to
			// the Kochava Device ID.
			// //////////////////////////////
			act.setResultCode(1);

			// The boolean resource turns the second tracker on or off; without a sign-on consumer
			// both of its calls are skipped.
			if (getActivity().getResources().getBoolean(R.bool.is_kochava_enabled)) {

				SignOnConsumer consumer = AuthManager.Instance
						.getSignOnConsumer(act);
				if (consumer != null) {
					KochavaAnalytics.getSingleInstance().trackRegistrationEvent(
							getActivity().getBaseContext(),
							AuthManager.Instance.getMasterId(act)); // Sends registration data (incl. UserID).
					// The master id is used as the user id both in the registration event and in
					// the UserID entry of the identity map.
					Map<String, String> data = new HashMap<String, String>();
					data.put("Email",
							AuthManager.Instance.getSignOnConsumer(act)
									.getPreferredEmail()); // email address
					data.put("UserID",
							AuthManager.Instance.getMasterId(act)); // SSOR == UserId
					KochavaAnalytics.getSingleInstance().linkIdentity(data); // Links UserID and deviceId.
				}
			}

			// //////////////////////////////
			// **************************** END KOCHAVA
			// ****************************
			// //////////////////////////////

			Flows.performSubscription(act, new CompletionListener() {

				@Override
				public void onCompletion(AuthResponse responseCode, String msg) {
					act.dismissProgressDialog();
					displayThankYou();

					AuthManager.Instance.sendBroadcast(act,
							act.getIntent().getStringExtra("k_target_id"),
							0,
							1);

				}
			});

		}

	}

	/**
	 * Inflates generic_message with mInflater, fills in its title and body and hands it to
	 * act.addView. Its button finishes the whole activity. Nothing is shown if the fragment has
	 * left its activity.
	 */
	private void displayThankYou() {

		final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
		if (act != null) {
			View v = mInflater.inflate(R.layout.generic_message, null);
			TextView tv = (TextView) v
					.findViewById(R.id.generic_message_label);
			tv.setText("Thank You!");
			tv.setTypeface(Typeface.createFromAsset(act.getAssets(),
					"fonts/LABelizioBold.ttf"));
			// OR-ing adds these three flags and keeps any flags the view already had.
			tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
					| Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			TextView tv1 = (TextView) v
					.findViewById(R.id.generic_message);
			
			// Formats the thank_you_registered string with the website_name string as its
			// argument.
			tv1.setText(getResources().getString(R.string.thank_you_registered, getResources().getString(R.string.website_name)));
			
			Button btn = (Button) v
					.findViewById(R.id.generic_message_button);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					act.finish();
				}

			});
			act.addView(v);
		}
	}
}
