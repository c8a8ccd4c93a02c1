/*
 * Shows the list of purchasable offers and handles what happens after a purchase. onCreate starts
 * an offer fetch through Flows. Its completion listener either fills the RecyclerView with an
 * OffersAdapter or, when a cart-abandon ad is wanted, chains a second fetch whose listener fills
 * it instead; cleanOffers filters the list in both cases. The adapter calls back into
 * offerFlowComplete after a purchase, which may open an optional login screen whose result returns
 * through onActivityResult. The code kept by setResultCode is set as the activity result and is
 * also broadcast in onDestroy.
 */
package com.ixrovex.authentication.inapppurchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.CartAbandonActivity;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.util.ArrayList;

public class OffersActivity extends Activity implements IabHelperCallbacks {

    /**
     * Request code passed to the Play purchase flow; onActivityResult hands results with this code
     * to the IabHelper.
     */
    public static final int IAB_REQUEST_CODE = 10001;
    /**
     * Shared by the login button and the optional post-purchase login, so either result leads to
     * handleLoginRegisterComplete.
     */
    public static final int LOGIN_REGISTER_REQUEST_CODE = 10002;

    private OffersAdapter mOffersAdapter;
    private RecyclerView mOffersRecycler;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private AlertDialog mWifiDialog;
    private BroadcastReceiver mWifiReceiver;

    /**
     * Set once the user is sent to Wi-Fi settings, so the connectivity receiver only reacts to a
     * Wi-Fi connection that happens after that.
     */
    boolean mCheckForWifi = false;
    /**
     * Stops the receiver from being registered twice and tells onDestroy whether it must be
     * unregistered.
     */
    boolean mWifiReceiverRegistered = false;
    String TAG = "OffersActivity";
    /**
     * Supplied through onIabHelperInitialized and null until then; while null, purchase results
     * are not forwarded and nothing is disposed.
     */
    IabHelper iabHelper = null;
    /**
     * True between onResume and onPause; showDialog shows nothing while it is false.
     */
    boolean isActive = false;
    /**
     * Makes the optional login after a purchase open at most once; once set, returning from login
     * finishes the activity.
     */
    private boolean didDisplayOptionalLoginReg = false;
    /**
     * Set only by a successful cart-abandon fetch; while null, cleanOffers drops the ad offer and
     * does not add one.
     */
    private String mCartAbandonActivity = null;
    /**
     * Read from the ShowCartAbandonOffer extra; decides whether the cart-abandon fetch is chained
     * after the offer fetch.
     */
    private boolean showCartAbandonOffer = false;
    private String mCartAbandonTargetFragmentID = null;
    /**
     * From the k_jgold_enabled extra; decides whether the fixed-SKU offer stays in the list and
     * which check handleLoginRegisterComplete applies.
     */
    private boolean enableJGold;

    /**
     * Kept as a field so the Retry button in showDialog can rerun the same fetch.
     */
    AuthManager.CompletionListener fetchCompletionListener;
    /**
     * Only created when showCartAbandonOffer is true, and only used in that case.
     */
    AuthManager.CompletionListener cartAbandonAdFetchCompletionListener;
    private Activity mActivity;
    /**
     * Last code given to setResultCode, which onDestroy broadcasts.
     */
    private int resultCode;

    /**
     * Builds a dialog only when none is showing, so repeated connectivity events do not stack
     * dialogs. For the connecting and connected messages the layout's own text is kept and only
     * the progress bar is shown or hidden; any other id replaces the text and leaves the progress
     * bar as inflated.
     */
    private void showWifiConnectionDialog(int msg_id) {
        if (mWifiDialog == null || !mWifiDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.onboarding_wifi_dialog, null);
            TextView msg_view = (TextView) layout.findViewById(R.id.wifi_connection_request);
            ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progressBar1);
            if (msg_id == R.string.onboarding_wifi_connecting || msg_id == R.string.onboarding_wifi_connected) {
                if (msg_id == R.string.onboarding_wifi_connecting) {
                    pb.setVisibility(ProgressBar.VISIBLE);
                } else {
                    pb.setVisibility(ProgressBar.GONE);
                }
            } else {
                msg_view.setText(msg_id);
            }
            builder.setView(layout).setCancelable(false);
            // The buttons depend on the message. Connecting gets a neutral Cancel that opens Wi-Fi
            // settings. Connected and connection-lost get an OK that closes the dialog. Any other
            // message gets an OK that opens settings plus a Cancel that closes the dialog.
            if (msg_id == R.string.onboarding_wifi_connecting) {
                builder.setNeutralButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                launchWifiSettings();
                            }
                        }
                );
            } else if (msg_id == R.string.onboarding_wifi_connected || msg_id == R.string.onboarding_connection_lost) {
                builder.setNeutralButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
            } else {
                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                launchWifiSettings();
                            }
                        })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
            }
            builder.setTitle(R.string.onboarding_nowifi_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            mWifiDialog = builder.create();
            mWifiDialog.show();
        }
    }

    /**
     * Sets mCheckForWifi before leaving, so a later Wi-Fi connection broadcast relaunches this
     * screen.
     */
    protected void launchWifiSettings() {
        mCheckForWifi = true;
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Registers for connectivity changes at most once, guarded by mWifiReceiverRegistered.
     */
    private void registerReceiverForWifiConnection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!mWifiReceiverRegistered) {
            mWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo netInfoData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // Only a Wi-Fi connection after the user visited settings relaunches
                        // OffersActivity and shows the connected message. Losing both Wi-Fi and
                        // mobile data shows the connection-lost dialog instead, and any other
                        // change is ignored.
                        if (netInfo.isConnected() && mCheckForWifi == true) {
                            Intent i = new Intent(context, OffersActivity.class);
                            context.startActivity(i);
                            // Dismissed first because showWifiConnectionDialog builds nothing
                            // while a dialog is still showing.
                            if (mWifiDialog != null && mWifiDialog.isShowing()) {
                                mWifiDialog.dismiss();
                            }
                            showWifiConnectionDialog(R.string.onboarding_wifi_connected);
                        } else {
                            if (!netInfo.isConnected() && !netInfoData.isConnected()) {
                                showWifiConnectionDialog(R.string.onboarding_connection_lost);
                            }
                        }
                    }
                }
            };
            registerReceiver(mWifiReceiver, filter);
            mWifiReceiverRegistered = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so that the column count read from resources, which can
        // differ by configuration, takes effect.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(mActivity.getResources().getInteger(R.integer.num_columns_offers), 1);
        mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        // Tracks the page view with login state, master id and the source extra before any view is
        // set up.
        String ssorId = AuthManager.Instance.getMasterId(OffersActivity.this);
        String subscriptionSource = getIntent().getStringExtra("k_subscription_source");
        OmnitureAnalytics.getSingleInstance().trackOffersPage(OffersActivity.this, AuthManager.Instance.isLoggedIn(), ssorId, subscriptionSource);

        // Starts as RESULT_CANCELED so that leaving without a completed purchase reports
        // cancellation, both as the activity result and in the onDestroy broadcast.
        setResultCode(RESULT_CANCELED);
        // requestWindowFeature must run before setContentView, because window features cannot be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offers);
        enableJGold = getIntent().getBooleanExtra("k_jgold_enabled", false);

        mOffersRecycler = (RecyclerView) findViewById(R.id.gvOffers);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.offers_spacing);
        mOffersRecycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        showCartAbandonOffer = getIntent().getBooleanExtra("ShowCartAbandonOffer", false);
        mCartAbandonActivity = null;
        if (showCartAbandonOffer) {
            // Runs after the offer fetch when an ad is wanted. The list is built whether or not
            // the ad fetch succeeds; only success records the ad activity and its target id, which
            // lets cleanOffers keep or add the ad offer.
            cartAbandonAdFetchCompletionListener = new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse responseCode, String responseActivity) {
                    if (responseCode == AuthManager.AuthResponse.Success) {
                        mCartAbandonTargetFragmentID = getIntent().getStringExtra("k_target_id_cart_abandon");
                        mCartAbandonActivity = responseActivity;
                    }
                    ArrayList<Offer> offers = AuthManager.Instance.getSubscriptionOffers().getOffers();
                    offers = cleanOffers(offers);
                    mOffersAdapter = new OffersAdapter(OffersActivity.this, 0, offers);
                    mOffersRecycler.setAdapter(mOffersAdapter);
                    int columns = mActivity.getResources().getInteger(R.integer.num_columns_offers);
                    // The second argument 1 is StaggeredGridLayoutManager.VERTICAL.
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(columns, 1);
                    mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
                }
            };
        }

        fetchCompletionListener = new AuthManager.CompletionListener() {

            @Override
            public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                // Hidden on every outcome, including before the chained cart-abandon fetch
                // completes.
                findViewById(R.id.offers_progress).setVisibility(View.GONE);
                if (responseCode == AuthManager.AuthResponse.Success) {
                    if (showCartAbandonOffer) {
                        //if we need to check for a cart abandon ad then waterfall this fetch
                        CartAbandonActivity.requestCartAbandonActivity(OffersActivity.this, cartAbandonAdFetchCompletionListener);
                    } else {
                        // Same list build as in the cart-abandon listener, used when no ad is
                        // wanted.
                        ArrayList<Offer> offers = AuthManager.Instance.getSubscriptionOffers().getOffers();
                        offers = cleanOffers(offers);
                        mOffersAdapter = new OffersAdapter(OffersActivity.this, 0, offers);
                        mOffersRecycler.setAdapter(mOffersAdapter);
                        int columns = mActivity.getResources().getInteger(R.integer.num_columns_offers);
                        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(columns, 1);
                        mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
                    }
                } else {
                    // On failure, being offline closes the screen; otherwise the message is shown
                    // with Retry and Cancel, provided the activity is resumed.
                    if (!NetworkUtilities.isOnline(mActivity)) {
                        finish();
                    } else {
                        showDialog(msg);
                    }
                }
            }

        };
        // The spinner stays visible until fetchCompletionListener runs.
        findViewById(R.id.offers_progress).setVisibility(View.VISIBLE);

        // A resource flag decides whether the offers logo is tinted opaque white.
        if (getResources().getBoolean(R.bool.white_filter_offers_icon)) {
            ImageView offersImage = (ImageView) findViewById(R.id.offer_logo);
            offersImage.setColorFilter(Color.argb(255, 255, 255, 255));
        }
        // Starts the fetch; the rest of the list setup happens in fetchCompletionListener.
        Flows.performFetchOffers(this, fetchCompletionListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that showDialog does not try to show a dialog while the activity is paused.
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        isActive = true;
        // Checked on every resume, since the login state may have changed while another activity
        // was in front.
        if (AuthManager.Instance.isLoggedIn()) {
            findViewById(R.id.offers_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.offers_login).setVisibility(View.VISIBLE);
            findViewById(R.id.offers_login).setOnClickListener(loginButtonListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("OffersActivity", "targetId: " + getIntent().getStringExtra("k_target_id"));
        // Reports the final result code, which is RESULT_CANCELED unless a purchase completed, to
        // the target named by the k_target_id extra.
        AuthManager.Instance.sendBroadcast(this, getIntent().getStringExtra("k_target_id"), 0, resultCode);
        if (mWifiReceiverRegistered && mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        // Releases the helper; if an async operation is still in progress, dispose throws, and
        // that is only logged.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        iabHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only the purchase and login request codes are acted on; any other code is ignored.
        switch (requestCode) {
            case IAB_REQUEST_CODE: {
                // Without a helper there is nothing to hand the purchase result to.
                if (iabHelper == null) {
                    break;
                }
                // handleActivityResult returns false when the result is not for the helper's
                // pending purchase.
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);

                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            }
            break;

            case LOGIN_REGISTER_REQUEST_CODE: {
                handleLoginRegisterComplete();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Keeps the code for the onDestroy broadcast and also sets it as the activity result, so both
     * report the same value.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        this.setResult(resultCode);
    }


    /**
     * Called after LoginRegisterActivity returns. With J Gold, only a logged-in user with J Gold
     * access completes the flow; a logged-in user without access gets a dialog whose See Options
     * keeps the offers on screen and whose Cancel closes it. A logged-out user stays on the list.
     * Without J Gold, only an active subscription completes the flow.
     */
    private void handleLoginRegisterComplete() {
        if (didDisplayOptionalLoginReg) {
            finish();
        }

        if (enableJGold) {
            if (AuthManager.Instance.isLoggedIn()) {
                if (AuthManager.Instance.hasJGoldAccess(this)) {
                    offerFlowComplete(true);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Welcome Back!")
                            .setMessage("Subscribers get unlimited access to J Gold\u2019s 101 List. See subscription options or pay just $2.99")
                            .setPositiveButton("See Options", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    OffersActivity.this.finish();
                                }
                            }).create().show();
                }
            }
        } else {
            if (AuthManager.Instance.isSubscribed()) {
                offerFlowComplete(true);
            }
        }
    }

    /**
     * Failure does nothing, leaving the offers on screen for another try. On success the result
     * becomes 1 rather than RESULT_CANCELED (0). A subscribed but logged-out user is offered an
     * optional login once, on tab 0, and any other case finishes. Example: the first success while
     * logged out opens login; on return, handleLoginRegisterComplete sees
     * didDisplayOptionalLoginReg set and finishes.
     */
    public void offerFlowComplete(boolean success) {
        if (success) {
            setResultCode(1);
            if (!didDisplayOptionalLoginReg
                    && AuthManager.Instance.isSubscribed()
                    && !AuthManager.Instance.isLoggedIn()) {
                didDisplayOptionalLoginReg = true;
                Intent intent = new Intent(this, LoginRegisterActivity.class);
                intent.putExtra("k_initial_tab", 0);
                intent.putExtra("k_login_optional", true);
                this.startActivityForResult(intent, LOGIN_REGISTER_REQUEST_CODE);
            } else {
                this.finish();
            }
        }
    }

    /**
     * Edits the given list in place and returns it. Without J Gold, the first offer whose
     * generated SKU equals the fixed value is removed. The first ViewAd offer is removed unless an
     * ad is wanted and its activity was fetched. If the list had no ViewAd offer, and cart abandon
     * is enabled in resources, an ad is wanted and an activity is known, a new ad offer is
     * appended at the end.
     */
    private ArrayList<Offer> cleanOffers(ArrayList<Offer> offers) {
        if (!enableJGold) {
            for (Offer offer : offers) {
                if (offer.generateSku(this).equals("201610198")) {
                    offers.remove(offer);
                    // Breaking right after the removal ends the for-each before its iterator is
                    // advanced again over the changed list.
                    break;
                }
            }
        }
        // Records whether the list already carried an ad offer, so that a second one is not
        // appended below.
        boolean dealtCartAbandonOffer = false;
        for (Offer offer : offers) {
            if (offer.getType().equals(Offer.Type.ViewAd)) {
                dealtCartAbandonOffer = true;
                if (!showCartAbandonOffer || mCartAbandonActivity == null) {
                    offers.remove(offer);
                }
                break;
            }
        }
        if (getResources().getBoolean(R.bool.is_cart_abandon_enabled) && !dealtCartAbandonOffer && showCartAbandonOffer && mCartAbandonActivity != null) {
            Offer cartAbandonOffer = new Offer();
            cartAbandonOffer.setName("Watch an Ad");
            cartAbandonOffer.setText("Spend some time with an advertiser to read this article for free");
            cartAbandonOffer.setPrice("Read Story for FREE");
            cartAbandonOffer.setType("viewAd");
            offers.add(cartAbandonOffer);
        }
        return offers;
    }

    /**
     * Read by OffersAdapter to pass the ad activity into CartAbandonActivity.
     */
    public String getCartAbandonActivity() {
        return mCartAbandonActivity;
    }

    public String getCartAbandonTargetFragmentID() {
        return mCartAbandonTargetFragmentID;
    }

    /**
     * Opens login on tab 1 and, unlike the post-purchase login, does not mark it optional.
     */
    private View.OnClickListener loginButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OffersActivity.this, LoginRegisterActivity.class);
            intent.putExtra("k_initial_tab", 1);
            OffersActivity.this.startActivityForResult(intent, LOGIN_REGISTER_REQUEST_CODE);
        }
    };

    @Override
    public void onIabHelperInitialized(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }

    /**
     * Shows nothing unless the activity is resumed, so an error that arrives while paused is
     * dropped. Retry shows the spinner again and reruns the fetch with the same listener; Cancel
     * closes the screen.
     */
    protected void showDialog(String msg) {
        if (isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    findViewById(R.id.offers_progress).setVisibility(View.VISIBLE);
                    Flows.performFetchOffers(OffersActivity.this, fetchCompletionListener);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    OffersActivity.this.finish();
                }
            }).create().show();
        }
    }

}
