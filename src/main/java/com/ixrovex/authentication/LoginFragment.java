/*
 * Runs the login tab of the login/register screen. It builds the email and password form, checks
 * the input and passes the credentials to Flows.performLogin, which reports back through a
 * completion listener. On success, handleSuccess chains into Flows.performSubscription, and only
 * after that call does it finish the host with result 1 and send a broadcast. All four social
 * buttons share one listener, which reads an enum tag to pick a provider id and starts
 * SocialSignInActivity for a result. The host is cast to LoginRegisterActivity without a check,
 * and its LoginItems are read once in onResume and then cleared.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.tracking.OmnitureAnalytics;

public class LoginFragment extends Fragment {

	/**
	 * Set as each social button's view tag in onCreateView and read back by the shared click
	 * listener to choose the providerId extra.
	 */
	enum SocialTag {

		FACEBOOK, GOOGLE, YAHOO, TWITTER
	}

	/**
	 * Set in onAttach, which the Fragment lifecycle runs before onCreateView, so tracking and the
	 * support-email listener can use it.
	 */
	Activity mActivity;
	View mRootView;
	/**
	 * Assigned only in onCreateView, while onConfigurationChanged and buttonLogin dereference
	 * them, so both methods assume the view already exists.
	 */
	EditText mEmail;
	EditText mPassword;
	/**
	 * The focus listeners keep each icon's selected state matched to its field's focus.
	 */
	ImageView mEmailIcon;
	ImageView mPasswordIcon;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;

		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the form_field_width dimension, which can resolve to a different value under
		// the new configuration, while the height stays wrap_content. Both fields share one
		// LayoutParams object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mEmail.setLayoutParams(lp);
		mPassword.setLayoutParams(lp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Track
		String ssorId = AuthManager.Instance.getMasterId(mActivity);
		// Tracking runs each time the view is created, with the current login state and master id.
		OmnitureAnalytics.getSingleInstance().trackLogInPage(mActivity, AuthManager.Instance.isLoggedIn(), ssorId);

		// Set view content
		mRootView = inflater.inflate(R.layout.login, container, false);
		mRootView.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Offline taps only show the shared offline toast. Online taps hide the keyboard
				// and then run validation and login.
				if (NetworkUtilities.isOnline(getActivity())) {
					(((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					buttonLogin();
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}

			}
		});

		/* Set up email and password fields. */
		mEmailIcon = (ImageView) mRootView.findViewById(R.id.img_user_email);
		mPasswordIcon = (ImageView) mRootView.findViewById(R.id.img_user_password);
		
		mEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
		// While a field is unfocused, its background is tinted with the hint colour. The focus
		// listener clears the tint on focus and restores it on blur.
		mEmail.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEmailIcon.setSelected(hasFocus);
				if (hasFocus) {
					v.getBackground().clearColorFilter();							
				} else {
					v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		
		// Gets the same focus styling as the email field, using its own icon.
		mPassword = (EditText) mRootView.findViewById(R.id.etPassword);
		mPassword.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mPasswordIcon.setSelected(hasFocus);
				if (hasFocus) {
					v.getBackground().clearColorFilter();							
				} else {
					v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		mPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		mPassword.setTransformationMethod(new PasswordTransformationMethod());

		View.OnClickListener socialClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (NetworkUtilities.isOnline(getActivity())) {
					// Each of the four tags maps to a fixed providerId string. The default branch
					// adds no extra.
					SocialTag id = (SocialTag) v.getTag();

					Intent i = new Intent(getActivity(), SocialSignInActivity.class);

					switch (id) {
					case FACEBOOK:
						i.putExtra("providerId", "5");
						break;
					case GOOGLE:
						i.putExtra("providerId", "2");
						break;
					case YAHOO:
						i.putExtra("providerId", "3");
						break;
					case TWITTER:
						i.putExtra("providerId", "7");
						break;
					default:
						break;
					}

					// The activity is started from the host, not the fragment, so the result goes
					// to LoginRegisterActivity.onActivityResult with request code 1. That code
					// matches its TabLogin case: RESULT_OK sets result 1 and finishes, and a
					// result of 5 just finishes.
					getActivity().startActivityForResult(i, 1);
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		};

		// One variable is reused to tag and wire each of the four social buttons in turn.
		View v;

		v = mRootView.findViewById(R.id.subscription_ic_facebook);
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

		TextView forgotPassword = (TextView) mRootView.findViewById(R.id.login_forgot_password);
		// clickify is given the text_primary colour and a listener that opens
		// displayForgotPassword.
		UserInterfaceUtilities.clickify(forgotPassword, getResources().getString(R.string.membership_forgot), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayForgotPassword();
			}
		});

		TextView loginTrouble = (TextView) mRootView.findViewById(R.id.login_trouble);
		UserInterfaceUtilities.clickify(loginTrouble, getResources().getString(R.string.membership_trouble_signing_in), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send an email
				if (NetworkUtilities.isOnline(getActivity())) {
					// Builds a support email addressed to the pref_support_email_address string.
					// Its body lists the app version, Android release and SDK level, device model
					// and manufacturer.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");

					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

					// Appversion
					String appVersion = "";
					try {
						PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
						appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					emailIntent.putExtra(Intent.EXTRA_TEXT, "App version: " + appVersion + "\nAndroid version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\nModel: " + Build.MODEL + "\nManufacturer: "
							+ Build.MANUFACTURER + "\n");

					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.pref_support_email_address) });

					// The chooser lets the user pick which mail app sends the message.
					startActivity(Intent.createChooser(emailIntent, "Send an email using..."));
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		});
		return mRootView;
	}

	/**
	 * Replaces the content of login_register_container with ForgotPasswordFragment and adds the
	 * change to the back stack, so Back returns to the login form. Offline it only shows the
	 * toast. The reset-password dialog's positive button also calls this.
	 */
	void displayForgotPassword() {
		if (NetworkUtilities.isOnline(getActivity())) {
			Fragment frag = new ForgotPasswordFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_register_container, frag).addToBackStack(null).commit();
		} else {
			AuthManager.Instance.getOfflineToast().show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The cast assumes the host is LoginRegisterActivity.
		LoginRegisterActivity act = (LoginRegisterActivity) getActivity();

		LoginRegisterActivity.LoginItems loginItems = act.getLoginItems();
		// LoginItems are consumed once: the username prefills the email field, the message shows
		// in gray, and the items are then cleared so a later resume does not repeat them. The
		// password member is not read here.
		if (loginItems != null) {
			if (loginItems.username != null) {
				TextView tv = (TextView) mRootView.findViewById(R.id.etUserEmail);
				tv.setText(loginItems.username);
			}
			if (loginItems.message != null) {
				TextView tv = (TextView) mRootView.findViewById(R.id.login_message);
				tv.setText(loginItems.message);
				tv.setTextColor(getResources().getColor(R.color.membership_msg_gray));
				tv.setVisibility(View.VISIBLE);
			}
			act.setLoginItems(null);
		}
		// Called on every resume, but the preference flag limits the dialog to one showing.
		displayResetPassswordDialog(act.getBaseContext());
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hide the keyboard
		Activity a = getActivity();
		// getActivity can be null during teardown. The keyboard is hidden only when some view
		// holds focus, because its window token is needed.
		if (a != null) {
			View view = a.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/************************************************************************
	 * RESET PASSWORD METHODS
	 ************************************************************************/
	/*
	 * Shows a dialog asking the user to reset the password. It is enabled by the needs_reset_password resource and shown only once, tracked
	 * through a shared preference.
	 */
	private void displayResetPassswordDialog(Context context) {

		// Gated first by the needs_reset_password boolean resource and then by the
		// kResetPasswordKey preference. The flag is committed synchronously before the dialog
		// appears, so the dialog counts as shown even if the user cancels it.
		if (context.getResources().getBoolean(R.bool.needs_reset_password)) {
			boolean isDisplayed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kResetPasswordKey", false);

			if (isDisplayed == false) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kResetPasswordKey", true).commit();

				// Alert for the reset password flow
				new AlertDialog.Builder(getActivity())
						.setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								displayForgotPassword(); // kick off Forgot
															// Password flow
							}
						}).setTitle("Reset Your Password")
						.setMessage("Welcome to our redesigned app! To log in, we require a one-time password change. If you haven't reset your password since August 24, please reset it now.")
						.create().show();

			}
		}
	}

	// Displays error message as plain text at the top of the screen
	private void displayErrorMsg(String errorMsg) {
		if (!isAdded() || getActivity() == null)
			return; // guard against asynchronous operations trying to update
					// the view (when the view hasn't been initialized)

		if (!TextUtils.isEmpty(errorMsg)) {

			// Error messages show in red, while onResume uses the same view in gray for
			// informational text. An empty message leaves any earlier text as it was.
			TextView msg = (TextView) mRootView.findViewById(R.id.login_message);
			msg.setText(errorMsg);
			msg.setTextColor(getResources().getColor(R.color.membership_error_red));
			msg.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Checks the email first and then that the password is not empty. The progress dialog and
	 * login request start only when both checks pass, and a failing field is emptied with its hint
	 * turned red.
	 */
	private void buttonLogin() {

		String username = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		if (Validation.email(username)) {

			// Nothing is trimmed, so a password of one space passes this check.
			if (password.length() == 0) {
				displayErrorMsg("Please enter a password.");
				mPassword.setHint("Password");
				mPassword.setText("");
				mPassword.setHintTextColor(getResources().getColor(R.color.membership_error_red));
			} else {
				final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
				act.showProgressDialog("Logging In...");

				// The listener acts on Success, ProviderExists and Error, and any other response
				// leaves the progress dialog showing. On Success the dialog stays up, because
				// handleSuccess dismisses it after the subscription call.
				Flows.performLogin(act, username, password, new AuthManager.CompletionListener() {

					@Override
					public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
						switch (responseCode) {
						case Success:

							// Continue server calls
							handleSuccess();

							break;
						case ProviderExists:

							act.dismissProgressDialog();

							// For ProviderExists, msg carries the provider name, which is inserted
							// twice into the message.
							String provider = msg;
							displayErrorMsg("You used this email address to sign in with " + provider + " in the past. Please tap the " + provider + " button to sign in now.");
							break;
						case Error:
							act.dismissProgressDialog();
							displayErrorMsg(msg);
							break;
						default:
							break;
						}
					}
				});

			}
		} else {
			displayErrorMsg("Please enter an email address.");
			mEmail.setHint("Email");
			mEmail.setText("");
			mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));
		}
	}

	public void handleSuccess() {
		// If the fragment is detached by the time login completes, getActivity returns null and
		// nothing further runs.
		final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
		if (act != null) {
			// Track
			OmnitureAnalytics.getSingleInstance().trackUserSignIn(act, AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(act));

			Flows.performSubscription(act, new AuthManager.CompletionListener() {
				@Override
				public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
					// Runs for every subscription response code: it dismisses the dialog, shows a
					// toast, sets result 1 and finishes. It then broadcasts the k_target_id extra
					// with RESULT_CANCELED and 1.
					act.dismissProgressDialog();
					Toast.makeText(act, "Login Successful", Toast.LENGTH_LONG).show();
					act.setResultCode(1);
					act.finish();
					// Broadcast premium status change
					AuthManager.Instance.sendBroadcast(act, act.getIntent().getStringExtra("k_target_id"), Activity.RESULT_CANCELED,
							1);
				}
			});
		}
	}
}
