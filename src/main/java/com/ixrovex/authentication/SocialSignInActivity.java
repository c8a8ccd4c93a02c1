/*
 * Signs a user in through a web-based social provider page and then loads their account and
 * subscription. onCreate starts a chain of asynchronous requests that all report to one
 * RequestCompletionListener, which picks the next step by request id. The chain runs from server
 * time, to the provider page in the WebView, to the completion URL that mWebClient intercepts for
 * a master id, then to a consumer lookup and a subscription fetch. When the consumer has no
 * preferred email, AlmostThereActivity is started, and a linked result fetches server time again
 * so the lookup repeats. The final outcome reaches the AuthManager.CompletionListener built in
 * onCreate, which sets the activity result and finishes.
 */
package com.ixrovex.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.subscription.apiutils.APIURIFactory;
import com.ixrovex.subscription.apiutils.DSSCallHelper;
import com.ixrovex.subscription.apiutils.RequestCompletionListener;
import com.ixrovex.subscription.apiutils.SSORCallHelper;
import com.ixrovex.subscription.util.AnswersNotification;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SocialSignInActivity extends AppCompatActivity {

    /**
     * Request ids passed to the helper calls and echoed back as requestId in onComplete, where the
     * switch in performSocialSignOnFlow picks the next step by them, so each value must stay
     * distinct. GIGYA_LOGIN is never sent to a helper; mWebClient passes it directly.
     */
    private final int SERVER_TIME = 0;
    private final int GIGYA_LOGIN = 1;
    private final int FIND_CONSUMER = 2;
    private final int FETCH_USER_SUBSCRIPTIONS = 3;
    /**
     * Used for the server-time fetch made after AlmostThereActivity returns; its case refreshes
     * serverTime and repeats the consumer lookup instead of loading the provider page again.
     */
    private final int SERVER_TIME_POST_GET_MISSING = 4;

    WebView mSocialWebView;
    Context mContext = null;

    private Toolbar mToolbar = null;
    private ProgressBar mProgressBar = null;

    private ProgressDialog dialogProgress;
    /**
     * Sent in the SSO URL, reported with login notifications and stored as last_sso_provider; this
     * default applies unless the starting intent carries a PROVIDER_ID extra.
     */
    private String mProviderId = "5";
    private SharedPreferences mSharedPreferences;

    /**
     * Assigned in performSocialSignOnFlow before the first request starts; mWebClient and
     * onActivityResult feed their results into it, so both depend on onCreate having run that
     * method.
     */
    private RequestCompletionListener mCompletionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Mode 0 is the private mode; the same preferences receive last_sso_provider when the flow
        // ends.
        mSharedPreferences = getSharedPreferences(SubscriptionGlobals.PREFERENCES_FILE, 0);

        // The layout must be set before setupIUComponents looks up the toolbar, WebView and
        // progress views, and those views must exist before the flow starts, because the
        // SERVER_TIME step loads the provider page into mSocialWebView.
        setContentView(R.layout.activity_social_sign_in);

        // Just in case something goes wrong, result will be: cancelled
        setResult(Activity.RESULT_CANCELED);

        // Get Toolbar.
        setupIUComponents();

        // Check for intent parameter being passed.
        parseIncomingIntentParams(getIntent());

        // Begin social sign on flow.
        performSocialSignOnFlow(mContext, new AuthManager.CompletionListener() {
            // Dismisses any progress dialog left from the lookup, shows a toast, saves the
            // provider and finishes the activity for every outcome. Only Success and
            // AccountCreated change the result to RESULT_OK; AccountExists and Error leave the
            // RESULT_CANCELED set before the flow began.
            @Override
            public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                dismissProgressDialog();

                switch (responseCode) {
                    case AccountCreated:
                    case Success:
                        Toast.makeText(SocialSignInActivity.this, "Login Successful", Toast.LENGTH_LONG).show();

                        setResult(Activity.RESULT_OK);

                        break;
                    case AccountExists:
                        Toast.makeText(SocialSignInActivity.this, "Account Exists", Toast.LENGTH_LONG).show();

                        break;
                    case Error:
                        Toast.makeText(SocialSignInActivity.this, "Error: " + msg, Toast.LENGTH_LONG).show();

                        break;
                }

                // Update last provider in preferences.
                mSharedPreferences.edit().putString("last_sso_provider", mProviderId).apply();

                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume Adobe data collection
        Config.collectLifecycleData();
    }

    /**
     * Get incoming intent parameters
     *
     * @param intent
     */
    private void parseIncomingIntentParams(Intent intent) {
        // Without an intent or a PROVIDER_ID extra, mProviderId keeps its default.
        if (intent != null) {
            if (intent.hasExtra(SubscriptionGlobals.PROVIDER_ID)) {
                mProviderId = intent.getExtras().getString(SubscriptionGlobals.PROVIDER_ID);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupIUComponents() {
        // Cookie syncing is started and cookies are accepted before the WebView loads anything, so
        // cookies set by the provider pages are kept across the sign-in redirects.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().resetSync();
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        mToolbar = (Toolbar)findViewById(R.id.social_sign_in_toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Up navigation only finishes the activity, leaving the RESULT_CANCELED set in onCreate,
        // and the completion listener is never called.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar_loading);

        mSocialWebView = (WebView)findViewById(R.id.wvSocial);
        mSocialWebView.getSettings().setJavaScriptEnabled(true);
        // mWebClient ends the web part of the flow; without it the completion URL would load as a
        // normal page and no master id would reach the listener.
        mSocialWebView.setWebViewClient(mWebClient);
        mSocialWebView.getSettings().setJavaScriptEnabled(true);
        mSocialWebView.requestFocus(View.FOCUS_DOWN);

        // Progress drives the bar. At 100 the bar fades out, and both the bar and the
        // hybrid_progress_container overlay are hidden. Any later progress below 100 shows the bar
        // again but not the container.
        mSocialWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);

                if (progress == 100) {
                    AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
                    anim.setDuration(750L);
                    mProgressBar.startAnimation(anim);
                    mProgressBar.setVisibility(View.GONE);
                    SocialSignInActivity.this.findViewById(R.id.hybrid_progress_container).setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Catches the provider's completion redirect. A URL whose path contains
     * signin_registration.complete returns true, so it is not loaded, and becomes a GIGYA_LOGIN
     * result. Every other URL, and any the URL class cannot parse, returns false and the WebView
     * loads it.
     */
    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                boolean handled = true;

                URL theUrl = new URL(url);

                final String SIGNIN_COMPLETE = "signin_registration.complete";

                if (theUrl.getPath().contains(SIGNIN_COMPLETE)) {

                    final String MASTER_ID = "masterId";

                    // Example: .../signin_registration.complete?masterId=abc123 yields the pair
                    // masterId=abc123, so onComplete(true, GIGYA_LOGIN, "abc123") is sent; only
                    // the first masterId pair counts. Without such a pair the failure call below
                    // is sent, and because isAuthed is still false the flow ends with Error.
                    List<NameValuePair> qs = URLEncodedUtils.parse(URI.create(url), "UTF-8");

                    for(NameValuePair arg : qs){
                        if (arg.getName().equals(MASTER_ID)) {
                            mCompletionListener.onComplete(true, GIGYA_LOGIN, arg.getValue());

                            return handled;
                        }
                    }

                    mCompletionListener.onComplete(false, GIGYA_LOGIN, "");

                    return handled;
                }

            } catch (MalformedURLException e2) { }

            return false;
        }
    };


    /**
     * Does nothing while the activity is finishing. One dialog is created on first use and reused
     * afterwards; if it is already showing, the new message is not applied.
     */
    private void showProgressDialog(String message){
        if(!((Activity) mContext).isFinishing()) {
            // show dialog
            if (dialogProgress == null) {
                dialogProgress = new ProgressDialog(mContext);
            }
            if (!dialogProgress.isShowing()) {
                dialogProgress.setTitle(getString(R.string.subscription_progress));
                dialogProgress.setMessage(message);
                dialogProgress.setCancelable(true);
                dialogProgress.show();
            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so the completion listener
     * can call it on every outcome.
     */
    private void dismissProgressDialog()
    {
        if(dialogProgress != null && dialogProgress.isShowing())
            dialogProgress.dismiss();
    }

    /**
     * Builds the listener that drives every step, then starts the chain with a server-time
     * request; nothing else happens until that first reply arrives.
     */
    private void performSocialSignOnFlow(Context context, final AuthManager.CompletionListener listener) {
        mCompletionListener = new RequestCompletionListener() {
            // These fields live on the listener and carry state between callbacks. serverTime from
            // the SERVER_TIME step is reused by the lookup. encryptedMasterId from the web step is
            // attached to the consumer and reused after AlmostThereActivity. isAuthed marks that a
            // consumer with an email was found.
            FindConsumerResponse findConsumerResponse;

            String serverTime;

            String encryptedMasterId = "";

            boolean isAuthed = false;

            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                // Any failed request ends the flow. Once isAuthed is set, just before the
                // subscription fetch, a failure is still reported as Success with the consumer
                // already stored. Before that point it sends a failed login notification and
                // reports Error.
                if (!isSuccess) {

                    if (isAuthed == true) {

                        listener.onCompletion(AuthManager.AuthResponse.Success, null);

                    } else {

                        AnswersNotification.sendLoginNotifyIntent(mContext, "SSO", false, mProviderId);

                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                    }

                } else {

                    switch (requestId) {
                        case SERVER_TIME:

                            // The server time is kept for the consumer lookup and also goes into
                            // the SSO URL together with the provider id; loading that URL hands
                            // control to the WebView and mWebClient.
                            ServerTimeResponse serverTimeResponse = (ServerTimeResponse) obj;

                            serverTime = serverTimeResponse.getServerTime();
                            String url = APIURIFactory.getSSOURL(mContext, serverTime, mProviderId);

                            mSocialWebView.loadUrl(url);

                            break;

                        case GIGYA_LOGIN:

                            // An empty master id stops the flow with Error. Otherwise the progress
                            // dialog shows while the lookup runs, and its reply comes back as
                            // FIND_CONSUMER.
                            encryptedMasterId = (String) obj;

                            if (!TextUtils.isEmpty(encryptedMasterId)) {
                                showProgressDialog(getString(R.string.subscription_signing_in));

                                SSORCallHelper.findConsumerByEncryptedMasterId(mContext, FIND_CONSUMER, serverTime,
                                        encryptedMasterId, this);
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed - No MasterID");

                                break;
                            }

                            break;

                        case FIND_CONSUMER:

                            findConsumerResponse = (FindConsumerResponse) obj;

                            SignOnConsumer consumer = findConsumerResponse.getConsumer();

                            // A lookup with no consumer ends with Error. Otherwise the consumer
                            // gets the master id from the web step and is saved in AuthManager,
                            // and a successful login notification is sent before the email check.
                            if (consumer == null) {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "Account Signin Incomplete");

                                return;

                            } else {

                                consumer.setEncryptedMasterId(encryptedMasterId);
                                AuthManager.Instance.setSignOnConsumer(mContext, consumer);
                                AnswersNotification.sendLoginNotifyIntent(mContext, "SSO", true, mProviderId);
                            }

                            // A consumer without a preferred email goes to AlmostThereActivity,
                            // and the listener is not called yet, so the activity stays open until
                            // onActivityResult. With an email, isAuthed is set first, so even a
                            // failed subscription fetch counts as Success.
                            if (TextUtils.isEmpty(findConsumerResponse.getConsumer().getPreferredEmail())) {
                                getMissingStuff(consumer);

                            } else {

                                isAuthed = true;

                                DSSCallHelper.fetchSubscription(mContext, FETCH_USER_SUBSCRIPTIONS, consumer.getEncryptedMasterId(),
                                        this);
                            }

                            break;

                        case FETCH_USER_SUBSCRIPTIONS:

                            Subscription subscription = (Subscription) obj;

                            // The subscription is stored in AuthManager before Success is
                            // reported, which ends the flow.
                            AuthManager.Instance.setUserSubscription(subscription);
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);

                            break;

                        case SERVER_TIME_POST_GET_MISSING:

                            // Repeats the lookup done after the web step, but with fresh server
                            // time and the master id kept from that step; if the consumer still
                            // has no email, AlmostThereActivity starts again.
                            ServerTimeResponse serverTimeResponseMissing = (ServerTimeResponse) obj;

                            serverTime = serverTimeResponseMissing.getServerTime();

                            showProgressDialog(getString(R.string.subscription_signing_in));

                            // Use this time to look the consumer up again after AlmostThereActivity.
                            SSORCallHelper.findConsumerByEncryptedMasterId(mContext, FIND_CONSUMER, serverTime,
                                    encryptedMasterId, this);

                            break;
                    }
                }
            }
        };

        // Start everything with a fetch of server time.
        SSORCallHelper.getServerTime(this, SERVER_TIME, mCompletionListener);
    }

    /**
     * The consumer argument is not passed on; AlmostThereActivity receives no extras from this
     * intent.
     */
    private void getMissingStuff(SignOnConsumer consumer) {
        Intent i = new Intent(this, AlmostThereActivity.class);

        // Pass to 'Almost There' activity.
        startActivityForResult(i, 2);
    }

    /**
     * A cancelled AlmostThereActivity has logged the user out, so the sign-in ends there as a
     * failure; a linked email starts the lookup again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not compared, so resultCode alone decides between ending the flow and
        // repeating the lookup.
        if (resultCode != AlmostThereActivity.RESULT_LINKED) {
            mCompletionListener.onComplete(false, SERVER_TIME_POST_GET_MISSING, null);
            return;
        }

        // Returning from the 'Almost There' activity: fetch server time again,
        // which then triggers a new consumer lookup.
        SSORCallHelper.getServerTime(this, SERVER_TIME_POST_GET_MISSING, mCompletionListener);
    }
}
