/*
 * One instance is used in order. startSetup binds the service, and on connection
 * checkBillingSupported records whether subscriptions are supported. Then queryInventoryAsync or
 * launchPurchaseFlow may run, with handleActivityResult closing a purchase, and dispose unbinds.
 * mAsyncOperation names the one running query or purchase; flagStartAsync sets it and flagEndAsync
 * clears it, so a second operation throws IabAsyncInProgressException. Inventory queries run on
 * their own thread and post their answer through mMainHandler. The helper's own failures use the
 * negative codes from -1001.
 */
package com.ixrovex.subscription.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service (API version 3): binds the service,
 * checks that billing is supported, lists the products and the purchases the user owns, starts
 * the store's purchase screen and reads its result. Every purchase must carry a signature that
 * the app's public key verifies; one that does not is dropped. Listeners are called on the main
 * thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // the helper's own failures
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Every call to the service names this API version, including both isBillingSupported checks.
     */
    private static final int API_VERSION = 3;
    /**
     * getSkuDetails is asked for at most this many SKUs per call; for example, querySkuDetails
     * sends 45 SKUs as batches of 20, 20 and 5.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Thrown when an operation starts while another one (a query or a purchase) is running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries inventory answers from the worker thread back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the service connects and cleared on disconnect or dispose. checkBillingSupported
     * and queryInventory answer BILLING_UNAVAILABLE while it is null.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after bindService has returned true; dispose unbinds only in that case.
     */
    private boolean mBound;
    /**
     * Once dispose sets this, a late service connection and a pending inventory answer are both
     * ignored.
     */
    private boolean mDisposed;
    /**
     * Recorded during setup from the subscription billing check. While it is false, inventory
     * queries skip subscriptions and launchPurchaseFlow refuses subscription items.
     */
    private boolean mSubscriptionsSupported;
    /**
     * Name of the running query or purchase, or null. It is read and written only under this
     * object's lock, through flagStartAsync, flagEndAsync and dispose.
     */
    private String mAsyncOperation;

    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";

    /**
     * The request code, listener and item type of the running purchase are kept so
     * handleActivityResult can match the result and build the Purchase.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept rather than the caller's, so bindService and
        // unbindService in dispose always use the same context.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds the store's billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose must not report setup, so it is dropped.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                listener.onIabSetupFinished(checkBillingSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // Binds only when the package manager resolves the intent. Otherwise mBound stays false
        // and the listener hears at once that billing is unavailable.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        // Also reached when bindService returns false, so a failed bind is reported here rather
        // than from onServiceConnected.
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private IabResult checkBillingSupported() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            String packageName = mContext.getPackageName();
            // In-app support is required, and its failure code is handed back unchanged.
            // Subscription support is then only recorded, so setup succeeds without it.
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support.");
            }
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    /** Unbinds the service. Refused while a query or a purchase is running. */
    public void dispose() throws IabAsyncInProgressException {
        // The in-progress check and the setting of mDisposed happen under the same lock that
        // flagStartAsync takes, so no operation can start between them.
        synchronized (this) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an operation is in progress: " + mAsyncOperation);
            }
            mDisposed = true;
        }
        if (mBound) {
            mContext.unbindService(mServiceConn);
            mBound = false;
        }
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the store for its purchase screen for the SKU and starts it for the request code; the
     * activity hands the result to handleActivityResult. oldSkus (replacing an owned subscription)
     * is not used: no caller passes any.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Marks the purchase as running. Each early exit below calls flagEndAsync before telling
        // the listener; without that, the helper would refuse every later operation.
        flagStartAsync("launchPurchaseFlow");
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The request code, listener and item type are stored only once the store has given a
            // purchase screen. The operation then stays marked as running until
            // handleActivityResult clears it.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the result of the store's purchase screen. Returns false when the request code is not
     * the one of the running purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no purchase is waiting, are returned
        // unhandled so the caller can deal with them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the listener before answering means a repeated result for the same code returns
        // false instead of answering twice.
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // getResponseCode reads a missing code as OK, so the resultCode branches below decide the
        // outcome.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Examples: RESULT_OK with code 0 and data the key verifies gives Success with a Purchase;
        // RESULT_OK with a nonzero code reports that code; RESULT_CANCELED reports
        // IABHELPER_USER_CANCELLED whatever the response code is.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || !verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            try {
                // Builds the Purchase with the item type saved when the purchase was launched.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchasingItemType, purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Lists the owned purchases and, when querySkuDetails is set, the store's details of the given
     * in-app and subscription SKUs, on a worker thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Marked before the thread starts, so a second query or purchase throws at once instead of
        // racing this one.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inventory, querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Cleared before the answer is posted, so the listener may start another operation
                // from inside its callback.
                flagEndAsync();
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer that arrives after dispose is dropped together with the
                        // inventory it built.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus)
            throws RemoteException, JSONException {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        // Order: owned in-app items, their details, then owned subscriptions and their details
        // when subscriptions are supported. The first failure skips every later step and is
        // returned as it is.
        IabResult result = queryPurchases(inv, ITEM_TYPE_INAPP);
        if (result.isSuccess() && querySkuDetails) {
            result = querySkuDetails(inv, ITEM_TYPE_INAPP, itemSkus);
        }
        if (result.isSuccess() && mSubscriptionsSupported) {
            result = queryPurchases(inv, ITEM_TYPE_SUBS);
            if (result.isSuccess() && querySkuDetails) {
                result = querySkuDetails(inv, ITEM_TYPE_SUBS, subsSkus);
            }
        }
        // All successful steps collapse into one success result.
        return result.isSuccess() ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.") : result;
    }

    private IabResult queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        String continuationToken = null;
        // Pages through owned items: each answer may carry a continuation token, which is passed
        // back on the next call until it is missing or empty.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The purchase and signature lists pair by index, so unequal sizes make the whole page
            // unusable.
            if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from the billing service (owned items).");
            }
            for (int i = 0; i < purchases.size(); i++) {
                // A purchase that fails verification is only logged and skipped; the query as a
                // whole still succeeds.
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(itemType, purchases.get(i)));
                } else {
                    logDebug("Purchase signature verification failed, dropped: " + purchases.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned items listed.");
    }

    private IabResult querySkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
        // A null list asks for no details. An empty list makes no call to the service and also
        // succeeds.
        if (skus == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "No details asked for.");
        }
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            // The end of each batch is capped at the list size. The batch is copied into an
            // ArrayList because putStringArrayList takes one.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from the billing service (item details).");
            }
            for (String json : detailsList) {
                inv.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Item details listed.");
    }

    /** True only when the signature is the store's signature of the data under the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Without a key, data or signature there is nothing to check, so the purchase counts as
        // unverified.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is read as Base64 of an X.509-encoded RSA public key, and the signature as
            // Base64 of a SHA1withRSA signature over the data's UTF-8 bytes.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // a key or signature that does not decode verifies nothing
            return false;
        }
    }

    /** The store sends the code as an Integer (or a Long); a missing code means OK. */
    private static int getResponseCode(Bundle bundle) {
        // Worked cases: a null bundle gives IABHELPER_BAD_RESPONSE, a bundle without the key gives
        // 0, a Long 5 gives 5, and a String value gives IABHELPER_BAD_RESPONSE.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return bundle == null ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Synchronized, as flagEndAsync is, so the check-and-set cannot interleave between the worker
     * thread and the main thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Writes only after enableDebugLogging(true, tag), under that tag.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
