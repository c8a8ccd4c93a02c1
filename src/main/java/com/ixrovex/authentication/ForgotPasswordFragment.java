/*
 * Lets a user request a password-reset email from inside a LoginRegisterActivity, which the
 * fragment casts its host to for the progress dialog, the result code and added views.
 * onCreateView builds the form and wires its listeners. The reset button leads to buttonReset,
 * which checks connectivity and then the address before calling Flows.performForgotPassword. On
 * success, handleSuccess sets result code 1 on the host and adds a confirmation view whose button
 * finishes the host. On failure, an error message appears together with a link for emailing
 * support.
 */
package com.ixrovex.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;

public class ForgotPasswordFragment extends Fragment {

    Context mContext;
    EditText mEmail;
    LayoutInflater mInflater;
    TextView mMessage;
    View mRootView;
    ImageView mEmailIcon;
    
    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ForgotPasswordFragment() {}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes the host handles itself; the field gets new params
        // so its width follows the current form_field_width resource.
        mEmail.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.forgot_password, container, false);

        // The shared layout has a password row, which a reset request does not use.
        mRootView.findViewById(R.id.user_password_container).setVisibility(View.GONE);
        
        Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(),getResources().getString(R.string.font_market_default));
        if (tf != null) {
            ((TextView)mRootView.findViewById(R.id.login_label)).setTypeface(tf);
        }
        
        mRootView.findViewById(R.id.password_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                
                buttonReset();
            }
        });

        mMessage = (TextView) mRootView.findViewById(R.id.login_message);
        
        mEmailIcon = (ImageView)mRootView.findViewById(R.id.img_user_email);

        mEmail = (EditText)mRootView.findViewById(R.id.etUserEmail);
        // Hint-colored background and unselected icon while unfocused; focus clears the tint and
        // selects the icon.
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
          mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field puts the standard prompt back into the message area, replacing
                // any earlier error text.
                mMessage.setText(getResources().getString(R.string.membership_reset_password_msg));
            }
        });
          // Stays hidden until a reset fails; it opens a chooser for an email to the support
          // address, with app and device details in the body.
          View v = mRootView.findViewById(R.id.login_trouble);
          v.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  Intent emailIntent = new Intent(Intent.ACTION_SEND);
                  emailIntent.setType("plain/text");
                  emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                  String version = "";
                  try {
                      PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                      // For example, versionName 1.0 with versionCode 1 gives "1.0 (1)"; if the
                      // package lookup fails, the version stays an empty string.
                      version = pInfo.versionName + " (" + pInfo.versionCode + ")";
                  } catch (PackageManager.NameNotFoundException e) {
                      e.printStackTrace();
                  }
                  emailIntent.putExtra(Intent.EXTRA_TEXT, "App version: " + version + "\n" +
                          "Android version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n" +
                          "Model: " + Build.MODEL + "\n" +
                          "Manufacturer: " + Build.MANUFACTURER + "\n");
                  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pref_support_email_address)});
                  startActivity(Intent.createChooser(emailIntent,"Send an email using..."));

              }

          });
        return mRootView;
    }

    private void buttonReset() {

    	String userEmail = mEmail.getText().toString();
    	        
    	// Connectivity is checked first, so no validation hint appears while offline.
    	if (!NetworkUtilities.isOnline(mContext)) {
    		NetworkUtilities.showOfflineToast(getActivity());
    	} else {
    		if (!Validation.email(userEmail)) {
    			mEmail.setHint("Invalid Email");               
    			mEmail.setText("");
    			mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));

    		} else { 
                // The host must be a LoginRegisterActivity; the reference is final so the callback
                // can still dismiss the dialog after the fragment is detached.
                final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
                act.showProgressDialog("Sending reset email...");

                Flows.performForgotPassword(getActivity(), userEmail, new AuthManager.CompletionListener() {
                    @Override
                    public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                        // The dialog is closed whatever the outcome. A screen the reader has already
                        // left shows nothing.
                        act.dismissProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // Any response other than Success shows the fixed forgot_password_error
                        // text, never the server's message, and reveals the support link.
                        if (responseCode == AuthManager.AuthResponse.Success) {
                            handleSuccess();
                        } else {
                            mMessage.setText(getResources().getString(R.string.forgot_password_error));
                            mMessage.setTextColor(getResources().getColor(R.color.membership_error_red));
                            mRootView.findViewById(R.id.login_trouble).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }	
	
    

    /**
     * Called only from the reset callback once isAdded has passed; it inflates with the mInflater
     * saved in onCreateView.
     */
    void handleSuccess() {
        final LoginRegisterActivity loginActivity = (LoginRegisterActivity) getActivity();

        // Result code 1 is stored on the host for its caller.
        loginActivity.setResultCode(1);
        View v = mInflater.inflate(R.layout.generic_message, null);
        TextView tv = (TextView)v.findViewById(R.id.generic_message_label);
        tv.setText("Reset Link Sent");
        // Loads the font from assets again and adds subpixel, kerning and anti-alias flags to the
        // title's paint.
        Typeface tf = Typeface.createFromAsset(mInflater.getContext().getAssets(),getResources().getString(R.string.font_market_default));
        if (tf != null) {
            tv.setTypeface(tf);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        
        ((TextView)v.findViewById(R.id.generic_message)).setText("You should receive an email shortly with a link to create a new password");
        ((Button)v.findViewById(R.id.generic_message_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginActivity.finish();
            }
        });
        // The host places the confirmation view; its button closes the whole host activity, not
        // only this fragment.
        loginActivity.addView(v);
    }
}
