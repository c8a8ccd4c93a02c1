/*
 * Finishes a sign-in whose account has no preferred email yet: the screen asks for an address,
 * sends it through Flows.performUpdate, and reports RESULT_LINKED to the caller on success.
 * onCreate sets the result to RESULT_CANCELED by default. It closes at once when there is no
 * stored SignOnConsumer, and goes straight to handleSuccess when the consumer already has a
 * preferred email. handleSuccess and onDestroy share mIsAccountUpdated: unless handleSuccess set
 * it, destroying the activity logs the user out, so leaving without linking undoes the sign-in.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.tracking.OmnitureAnalytics;

public class AlmostThereActivity extends Activity {

    /**
     * Result code set by handleSuccess, so the launching activity can tell a linked account from
     * the default RESULT_CANCELED.
     */
    static final int RESULT_LINKED = 5;
    EditText mEmail;
    ImageView mEmailIcon;
    Activity mActivity;
    private ProgressDialog progressDialog;
    /**
     * Only handleSuccess sets this, and it does so before finish; onDestroy reads it to decide
     * whether to keep the session.
     */
    boolean mIsAccountUpdated = false;
    
    /**
     * Runs only for configuration changes the manifest declares as handled; the width is read
     * again because the dimension resource can differ per configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // change width (programmatically) of email field so it lines up nicely
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        mEmail.setLayoutParams(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mActivity = this;
        // Default result, so a back press or the missing-consumer path reports a cancel;
        // handleSuccess replaces it.
        setResult(Activity.RESULT_CANCELED);

        String ssorId = AuthManager.Instance.getMasterId(this);
        OmnitureAnalytics.getSingleInstance().trackLogInPage(mActivity,AuthManager.Instance.isLoggedIn(),ssorId);
        
        setContentView(R.layout.almost_there);

        View continueBtn = findViewById(R.id.bContinue);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                buttonContinue();
            }
        });
        
        findViewById(R.id.user_password_container).setVisibility(View.GONE);

        mEmailIcon = (ImageView) findViewById(R.id.img_user_email);

        mEmail = (EditText)findViewById(R.id.etUserEmail);
        // Tints the field's background with the hint color while unfocused; the listener below
        // clears the tint and selects the icon on focus, and restores both on blur.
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

        SignOnConsumer consumer = AuthManager.Instance.getSignOnConsumer(this);

        // With no stored consumer there is nothing to update, so the screen closes, and onDestroy
        // logs out because the flag is still false.
        if (consumer == null) {
            finish();
        } else {
            String existingEmail = consumer.getPreferredEmail();
            if (!TextUtils.isEmpty(existingEmail)) {
                // user already has account with preferred email
                handleSuccess();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Any exit that did not pass through handleSuccess, such as a back press or a missing
        // consumer, ends the session here.
        if (!mIsAccountUpdated) {
            AuthManager.Instance.logOut(this);
        }

        super.onDestroy();
    }

    private void buttonContinue() {
        String email = mEmail.getText().toString();
        
        // An invalid address is cleared and shown as a red hint, and no request is sent.
        if (!Validation.email(email)) {
            
            mEmail.setHint("Invalid Email");               
            mEmail.setText("");
            mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));

        } else {

            // The dialog stays up until the callback handles Success or Error; other response
            // codes leave it showing.
            showProgressDialog("Linking Account...");
            
            Flows.performUpdate(mActivity,email, new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {

                    TextView tv = (TextView) findViewById(R.id.almost_there_message);
                    switch (responseCode) {
                        case Success:
                            // handleSuccess sets the flag and finishes first; the dialog is
                            // dismissed afterwards, and the sign-in is tracked with the master id
                            // read after the update.
                            handleSuccess();
                            dismissProgressDialog();
                            
                            String ssorId = AuthManager.Instance.getMasterId(mActivity);
                            OmnitureAnalytics.getSingleInstance().trackUserSignIn(mActivity,AuthManager.Instance.isLoggedIn(),ssorId);
                            
                            break;
                        
                        case Error:                        	
                            dismissProgressDialog();                            
                        	
                            // The server's message appears in red above the form, and the typed
                            // email is kept so the user can retry.
                            tv.setText(msg);
                            tv.setTextColor(getResources().getColor(R.color.membership_error_red));
                            tv.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                }
            });

        }
    }

    public void handleSuccess() {
        // sign in complete, finish activity
        mIsAccountUpdated = true;
        // The flag set above must come before finish, so that onDestroy keeps the newly linked
        // session.
        Toast.makeText(this, "Login Successful", Toast.LENGTH_LONG).show();
        setResult(RESULT_LINKED);
        finish();
    }
    
    /**
     * Creates the dialog once and reuses it; if it is already showing, the new message is ignored
     * instead of replacing the old one.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
