/*
 * Runs the account and purchase workflows as chains of asynchronous calls. Each public method
 * builds an anonymous RequestCompletionListener whose onComplete switches on a step number, starts
 * the next call with the next number and itself as listener, and finally answers the caller's
 * CompletionListener. Intermediate results such as the server time, the found consumer or the
 * IabHelper live in that listener's fields, so one listener instance carries a whole run. The
 * account flows start from an SSOR server-time request and end by storing the consumer and the DSS
 * subscription in AuthManager. The billing flows set up an IabHelper, hand it to the Activity, and
 * write purchases to disk as PurchasedSku records, which performSubscription later reports to the
 * DSS and marks as reported.
 */
package com.ixrovex.subscription.apiutils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.management.AuthStorage;
import com.ixrovex.authentication.subscription.models.ConsumerProvider;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.PurchasedSku;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.SignOnResponse;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.authentication.subscription.models.UpdateResponse;
import com.ixrovex.subscription.util.AnswersNotification;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.subscription.util.IabResult;
import com.ixrovex.subscription.util.Inventory;
import com.ixrovex.subscription.util.Purchase;
import com.ixrovex.subscription.util.SkuDetails;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the implementation for the various flows regarding Rest calls
 *  both to SSOR and DSS web services.
 *
 */
public class Flows {

    /**
     * Implements the Forgot Password flow. This flow requests a new password to be emailed to an
     * email address, so long as there is an account established for that email.
     *
     * @param context Context, cannot be null
     * @param userEmail
     * @param listener
     */
    public static void performForgotPassword(final Context context, final String userEmail, final AuthManager.CompletionListener listener) {
        // Two steps: step 0 receives the server time, which the forgot-password request needs, and
        // step 1 is the forgot-password reply.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            // Held in the listener so a value from step 0 is still available when a later request
            // is made.
            String serverTime;

            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( !isSuccess ) {
                    // A failure of either request ends the flow here with the same message, so the
                    // caller cannot tell which request failed.
                    listener.onCompletion(AuthManager.AuthResponse.Error, "Unable to send forgot password email");
                } else {
                    // The step number that comes back is the one passed with the request, so each
                    // case number must match the id handed to the call helper for that step.
                    switch (requestId) {
                        case 0:
                            ServerTimeResponse t = (ServerTimeResponse) obj;
                            serverTime = t.getServerTime();
                            SSORCallHelper.forgotPassword(context, 1, serverTime, userEmail, this);
                            break;
                        case 1:
                            // Success carries no message; the forgot-password reply object is not
                            // inspected.
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);
                            break;
                    }
                }
            }
        };
        // Step 0 starts the chain and everything else happens in the listener's callbacks, so this
        // method returns before any result is known.
        SSORCallHelper.getServerTime(context,0,completionListener);
    }

    /**
     * Implements the Login flow. This flow performs the ServerTime -> Find Consumer -> Authenticate flow.
     * On success, this method will set the logged in state and will as well perform a Fetch Subscription request
     * to update the Subscription data.
     *
     * @param context Context, cannot be null
     * @param username
     * @param password
     * @param listener
     */
    public static void performLogin(final Context context, final String username, final String password, final AuthManager.CompletionListener listener  ) {
        // Steps: 0 server time, 1 find the consumer by email, 2 authenticate, 3 fetch the DSS
        // subscription. The fields keep results across steps because each callback only receives
        // the object of its own request.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            SignOnConsumer consumer;
            String serverTime;
            FindConsumerResponse findConsumerResponse;
            SignOnResponse signOnResponse;
            // Set once authentication has succeeded and the consumer is stored; after that a
            // failed request still reports Success, because the user is already signed on.
            boolean isAuthed = false;
            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( !isSuccess ) {
                    // Example: the password check succeeds at step 2 but the subscription fetch at
                    // step 3 fails, so isAuthed is true and the caller receives Success with no
                    // message instead of an error.
                    if( isAuthed ) {
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                    } else {
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");

                    }
                } else {
                    switch (requestId) {
                        case 0:
                            ServerTimeResponse t = (ServerTimeResponse) obj;
                            // Kept for the find-consumer and authenticate requests, which both
                            // take the server time.
                            serverTime = t.getServerTime();
                            SSORCallHelper.findConsumerByEmail(context, 1, serverTime, username, this);
                            break;
                        case 1:
                            findConsumerResponse = (FindConsumerResponse) obj;
                            consumer = findConsumerResponse.getConsumer();
                            // A consumer counts as found only if it is non-null and has both a
                            // preferred email and a master id; otherwise the email may belong to a
                            // social sign-in.
                            if (consumer == null || consumer.getPreferredEmail().isEmpty() || consumer.getMasterId().isEmpty()) {
                                boolean fallback = true;
                                // The first provider whose name matches one of the three social
                                // names, ignoring case, ends the flow with ProviderExists and the
                                // provider name as the message. If none matches, including when
                                // the provider list is empty, the generic bad-credentials error is
                                // reported.
                                for (ConsumerProvider provider : findConsumerResponse.getProviders()) {
                                    String providerName = provider.getProviderName();
                                    if (providerName.equalsIgnoreCase("Google")
                                            || providerName.equalsIgnoreCase("Facebook")
                                            || providerName.equalsIgnoreCase("Twitter")) {
                                        fallback = false;
                                        listener.onCompletion(AuthManager.AuthResponse.ProviderExists, providerName);
                                        break;
                                    }
                                }
                                if (fallback) {
                                    listener.onCompletion(AuthManager.AuthResponse.Error, "The email or password you entered is incorrect.");
                                }
                            } else {
                                // Only a fully found consumer gets a password check; step 2 reuses
                                // the server time kept from step 0.
                                SSORCallHelper.authenticate(context, 2, serverTime, username, password, this);
                            }
                            break;
                        case 2:
                            signOnResponse = (SignOnResponse) obj;
                            // On success the master id from the sign-on response is copied into
                            // the consumer as its encrypted master id before it is stored, and the
                            // subscription fetch is keyed by that value.
                            if (signOnResponse.isAuthed()) {
                                // This local variable shadows the consumer field; the field still
                                // holds the consumer found at step 1.
                                SignOnConsumer consumer = signOnResponse.getConsumer();
                                consumer.setEncryptedMasterId(signOnResponse.getMasterId());
                                AuthManager.Instance.setSignOnConsumer(context, consumer);
                                // A login notification is sent for both outcomes of the password
                                // check: true here, false in the else branch.
                                AnswersNotification.sendLoginNotifyIntent(context, "ISO", true, null);
                                // Set before the fetch starts, so a failed fetch is reported as
                                // Success by the branch at the top of onComplete.
                                isAuthed = true;
                                DSSCallHelper.fetchSubscription(context, 3, consumer.getEncryptedMasterId(), this);
                            } else {
                                AnswersNotification.sendLoginNotifyIntent(context, "ISO", false, null);
                                // The server's own return message becomes the error text shown to
                                // the caller.
                                listener.onCompletion(AuthManager.AuthResponse.Error, signOnResponse.getReturnMsg());
                            }
                            break;
                        case 3:
                            Subscription subscription = (Subscription) obj;
                            // The subscription is stored before checkActiveSubscriptions runs, so
                            // the check sees the new data before the caller is told of success.
                            AuthManager.Instance.setUserSubscription(subscription);
                            AuthManager.Instance.checkActiveSubscriptions(context);
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                            break;
                    }
                }
            }
        };
        SSORCallHelper.getServerTime(context,0,completionListener);
    }

    /**
     * Implements the Update flow. Updates the signed-on consumer's email, then fetches the
     * subscription data again.
     *
     * @param context
     * @param email
     * @param listener
     */
    public static void performUpdate(final Context context, final String email, final AuthManager.CompletionListener listener  ) {
        // Steps: 0 server time, 1 update the stored consumer's email, 2 fetch the subscription.
        // The consumer comes from AuthManager, so a user must already be signed on.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            SignOnConsumer consumer;
            String serverTime;
            boolean isAuthed = false;
            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( !isSuccess ) {
                    if( isAuthed ) {
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                    } else {
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");

                    }
                } else {
                    switch (requestId) {
                        case 0:
                            ServerTimeResponse t = (ServerTimeResponse) obj;
                            serverTime = t.getServerTime();
                            // The consumer is read from AuthManager, not passed in; with no
                            // signed-on consumer the flow stops before any update request.
                            consumer = AuthManager.Instance.getSignOnConsumer(context);
                            if( consumer != null ) {
                                SSORCallHelper.updateConsumerInfo(context,1,serverTime, consumer.getEncryptedMasterId(), email , this );
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "Invalid consumer record");
                            }
                            break;
                        case 1:
                            UpdateResponse updateResponse = (UpdateResponse)obj;
                            // A return code of 0 means the update was accepted; any other code is
                            // reported with a fixed message, not the server's.
                            if( updateResponse.getReturnCode() == 0 ) {
                                // The consumer is read again after the update, so the fetch uses
                                // the record AuthManager holds at that moment.
                                consumer = AuthManager.Instance.getSignOnConsumer(context);
                                if( consumer != null ) {
                                    DSSCallHelper.fetchSubscription(context, 2, consumer.getEncryptedMasterId(), this);
                                } else {
                                    listener.onCompletion(AuthManager.AuthResponse.Error, "Invalid consumer record");
                                }
                            }
                            else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "User or Password Not Accepted");
                            }
                            break;
                        case 2:
                            // Stored first, then checked, in the same order as the login flow,
                            // before the caller is told of success.
                            Subscription subscription = (Subscription) obj;
                            AuthManager.Instance.setUserSubscription(subscription);
                            AuthManager.Instance.checkActiveSubscriptions(context);
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                            break;
                    }
                }
            }
        };
        SSORCallHelper.getServerTime(context,0,completionListener);
    }

    /**
     * Implements the Registration flow. Creates a consumer unless an account or a social provider
     * already exists for the email, then signs the new consumer on and fetches the subscription data.
     *
     * @param context
     * @param username
     * @param password
     * @param listener
     */
    public static void performRegistration(final Context context, final String username, final String password, final AuthManager.CompletionListener listener ) {

        // Steps: 0 server time, 1 look up the email, 2 create the consumer, 3 look up the email
        // again, 4 fetch the subscription. The second lookup is needed because only the return
        // code and encrypted master id of the create reply are used; the stored consumer comes
        // from that lookup.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            String serverTime;
            FindConsumerResponse findConsumerResponse = null;
            SignOnConsumer consumer = null;
            SignOnResponse signOnResponse = null;
            boolean isAuthed = false;

            // Shared by failed requests and the step-3 failure: once the new consumer is stored a
            // failure still counts as Success; before that the registration error is reported.
            private void handleFailure()
            {
                if( isAuthed ) {
                    listener.onCompletion(AuthManager.AuthResponse.Success, null);
                } else {
                    listener.onCompletion(AuthManager.AuthResponse.Error, "Registration Failed");

                }
            }
            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( !isSuccess ) {
                    handleFailure();
                } else {
                    switch (requestId) {
                        case 0:
                            ServerTimeResponse t = (ServerTimeResponse) obj;
                            serverTime = t.getServerTime();
                            SSORCallHelper.findConsumerByEmail(context, 1, serverTime, username, this);
                            break;
                        case 1:
                            findConsumerResponse = (FindConsumerResponse) obj;
                            consumer = findConsumerResponse.getConsumer();
                            // The same completeness test as in performLogin, inverted: a consumer
                            // with both email and master id means the account already exists and
                            // nothing is created.
                            if (consumer != null && !consumer.getPreferredEmail().isEmpty() && !consumer.getMasterId().isEmpty()) {
                                listener.onCompletion(AuthManager.AuthResponse.AccountExists, null);
                            } else {
                                boolean fallback = true;
                                for (ConsumerProvider provider : findConsumerResponse.getProviders()) {
                                    String providerName = provider.getProviderName();
                                    if (providerName.equalsIgnoreCase("Google")
                                            || providerName.equalsIgnoreCase("Facebook")
                                            || providerName.equalsIgnoreCase("Twitter")) {
                                        fallback = false;
                                        // Unlike login, ProviderExists is sent here without the
                                        // provider name.
                                        listener.onCompletion(AuthManager.AuthResponse.ProviderExists, null);
                                        break;
                                    }
                                }
                                if (fallback) {
                                    // The create request runs only when no complete consumer and
                                    // no matching social provider were found, for example a new
                                    // email with an empty provider list.
                                    SSORCallHelper.createConsumer(context, 2, serverTime, username, password, this);
                                }
                            }
                            break;
                        case 2:
                            signOnResponse = (SignOnResponse) obj;
                            // The create counts as successful only with return code 0 and a
                            // non-empty encrypted master id; any other reply reports Error with a
                            // null message.
                            if (signOnResponse.getReturnCode() == 0 && !signOnResponse.getEncryptedMasterId().isEmpty()) {
                                SSORCallHelper.findConsumerByEmail(context, 3, serverTime, username, this);
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, null);
                            }
                            break;
                        case 3:
                            findConsumerResponse = (FindConsumerResponse) obj;
                            consumer = findConsumerResponse.getConsumer();
                            // signOnResponse is checked because it is the only source of the
                            // encrypted master id put on the freshly found consumer.
                            if (consumer != null && signOnResponse != null) {
                                consumer.setEncryptedMasterId(signOnResponse.getEncryptedMasterId());
                                AuthManager.Instance.setSignOnConsumer(context, consumer);
                                AnswersNotification.sendLoginNotifyIntent(context, "ISO", true, null);
                                isAuthed = true;
                                DSSCallHelper.fetchSubscription(context, 4, consumer.getEncryptedMasterId(), this);
                            } else {
                                // handleFailure runs before the failure notification; isAuthed is
                                // still false at this point, so it reports the registration error.
                                handleFailure();
                                AnswersNotification.sendLoginNotifyIntent(context, "ISO", false, null);
                            }
                            break;
                        case 4:
                            Subscription subscription = (Subscription) obj;
                            AuthManager.Instance.setUserSubscription(subscription);
                            AuthManager.Instance.checkActiveSubscriptions(context);
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                            break;
                    }
                }
            }
        };
        SSORCallHelper.getServerTime(context,0,completionListener);
    }

    /**
     * Implements the Subscribe flow. This flow performs a request to Fetch Offers from the DSS.
     * If successful, It will then look for any previously completed purchases that were recorded,
     * but did not make it to the server.
     *
     * If successful, another request is made to the DSS to report that subscription. And finally
     * a last request is made to get the updated subscription data, and reset the users subscription
     * state.
     *
     *
     * @param context
     * @param listener
     */
    public static void performSubscription(final Context context, final AuthManager.CompletionListener listener ) {
        // The DSS calls need a signed-on consumer, so the flow refuses to start when no user is
        // logged in or no context is given.
        if( context == null || !AuthManager.Instance.isLoggedIn() ) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Context is null / Not logged in");
            return;
        }


        // Steps: 0 offers, 1 a stored purchase not yet reported, 2 create the DSS subscription
        // from its receipt, 3 fetch the subscription and confirm the purchased level. Every
        // failure is reported through the else branch at the end of onComplete.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            // Read once when the listener is built, which happens after the logged-in check above.
            SignOnConsumer consumer = AuthManager.Instance.getSignOnConsumer(context);
            SubscriptionOffers offers;
            // Chosen at step 0 and read by steps 1 to 3 for the plan and promotion ids, the
            // tracker data and the expected subscription level.
            Offer purchasedOffer = null;
            PurchasedSku purchasedSku = null;



            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( isSuccess && context != null ) {
                    switch (requestId) {
                        case 0:
                            offers = (SubscriptionOffers) obj;
                            // Each offer's SKU names a stored PurchasedSku; the first offer whose
                            // record exists and is not yet marked reported is handled, so one run
                            // reports at most one purchase.
                            if( offers != null && offers.getOffers().size() != 0) {
                                for( Offer offer : offers.getOffers() ) {
                                    // A null result means nothing is stored for that SKU.
                                    PurchasedSku ps = PurchasedSku.readFromDisk(context, offer.generateSku(context));
                                    if( ps != null && !ps.isReported() ) {
                                        purchasedOffer = offer;
                                        // Step 1 is entered by a direct call, not a request, after
                                        // purchasedOffer is set, because step 1 reads it; when
                                        // that call returns the loop stops.
                                        onComplete(true, 1, ps);
                                        break;
                                    }
                                }
                                // Reached after the loop in both cases; when a purchase was found
                                // step 1 already drove the chain, so this error is sent only when
                                // none was found.
                                if (purchasedOffer == null) {
                                    listener.onCompletion(AuthManager.AuthResponse.Error, "No unreported purchases found");
                                }
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "No DSS offers found");
                            }
                            break;
                        case 1:
                            purchasedSku = (PurchasedSku)obj;
                            String purchaseReceipt;
                            try {
                                // The receipt sent to the DSS is the purchase's original JSON,
                                // URL-encoded as UTF-8; if encoding throws, the flow stops with an
                                // error and no request is made.
                                purchaseReceipt = URLEncoder.encode(purchasedSku.getOriginalJson(), "UTF-8");
                            } catch (Exception e) {
                                listener.onCompletion(AuthManager.AuthResponse.Error,"Unable to read purchase");
                                break;
                            }
                            if( consumer != null ) {
                                // The plan argument joins the two ids with a pipe, e.g. plan 5 and
                                // promotion 2 give "5|2"; the store name is passed as "Google",
                                // and an empty string fills the argument after the last name.
                                DSSCallHelper.createSubscription(context, consumer.getEncryptedMasterId(), consumer.getPreferredEmail(), purchasedOffer.getPlan_id() + "|" + purchasedOffer.getPromotion_id(), "Google", purchaseReceipt, consumer.getFirstName(), consumer.getLastName(), "", 2, this);
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error,"Invalid consumer record");
                            }
                            break;
                        case 2:
                            // Purchase tracking runs only when the boolean resource enables it;
                            // the SKU, title and price are serialized with Gson into a JSON object
                            // of three string entries before being handed to the tracker.
                            boolean is_kochava_enabled = context.getResources().getBoolean(R.bool.is_kochava_enabled);
                            if (is_kochava_enabled) {
                                Map<String, String> purchaseData = new HashMap<>();
                                // The SKU is generated the same way as when the record was looked
                                // up at step 0.
                                purchaseData.put("SKU", purchasedOffer.generateSku(context));
                                purchaseData.put("Title", purchasedOffer.getName());
                                purchaseData.put("Price", purchasedOffer.getPrice());

                                Gson gson = new Gson();
                                String json = gson.toJson(purchaseData);
                                KochavaAnalytics tracker = KochavaAnalytics.getSingleInstance();
                                tracker.trackInAppPurchaseEvent(context, json);
                            }
                            // The subscription is fetched again so step 3 can check that the DSS
                            // now grants the purchased level.
                            DSSCallHelper.fetchSubscription(context,3,consumer.getEncryptedMasterId(), this);
                            break;
                        case 3:
                            Subscription subscription = (Subscription) obj;
                            AuthManager.Instance.setUserSubscription(subscription);

                            // Levels arrive as strings and entries that do not parse as integers
                            // are skipped; e.g. levels ["x", "3"] with an offer at level 3 match
                            // on the second entry.
                            if( subscription != null && subscription.getSubscriptionLevels() != null ) {
                                for( String strLevel : subscription.getSubscriptionLevels() ) {
                                    int level;
                                    try {
                                        level = Integer.parseInt(strLevel);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    if( level == purchasedOffer.getSubscription_level() ) {
                                        String ssorId = AuthManager.Instance.getMasterId(context);
                                        OmnitureAnalytics.getSingleInstance().trackPurchaseConfirmation(context, AuthManager.Instance.isLoggedIn(), ssorId, purchasedSku.getSku());
                                        // The record is marked reported and rewritten only after
                                        // the DSS shows the purchased level, so a failure at any
                                        // earlier step leaves it unreported for the next run.
                                        purchasedSku.setReported(true);
                                        purchasedSku.writeToDisk(context);
                                        // Returns instead of breaking so the level-not-found error
                                        // below is not sent as well.
                                        listener.onCompletion(AuthManager.AuthResponse.Success, "Successfully reported purchase: " + purchasedOffer.getName() );
                                        return;
                                    }
                                }
                            }
                            // Reached when the subscription is null, has no levels, or none of its
                            // parsable levels equals the offer's level.
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Subscription level not found" );
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                            break;
                    }
                } else {
                    // Failure path for every step; obj is cast to String, so a failing request
                    // must pass its message as obj.
                    listener.onCompletion(AuthManager.AuthResponse.Error, (String)obj );
                }
            }
        };
        // Cached offers from AuthManager are used only when present and marked successful; step 0
        // then runs synchronously instead of waiting for a DSS fetch.
        SubscriptionOffers offers = AuthManager.Instance.getSubscriptionOffers();
        if( offers != null && offers.isSuccess() )
        {
            completionListener.onComplete(true,0,offers);
        } else {
            DSSCallHelper.fetchOffers(context,0,completionListener);
        }
    }

    /**
     * Initates a Google Play Purchase. This will be, a subscription or in-app purchase, depending
     *  on the offer's type.
     * @param activity
     * @param offer
     * @param requestCode
     * @param listener
     */
    public static void performGooglePlayPurchase(final Activity activity, final Offer offer, final int requestCode, final AuthManager.CompletionListener listener) {
        if( activity ==null ) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity is null");
            return;
        }

        //
        // The Activity must implement IabHelperCallbacks in order to be notified of the IABHelper
        //  instance when setup has completed. This allows the app to forward
        //  provided activity results to the IABHelper to be processed.
        IabHelperCallbacks iabHelperCallback;
        try {
            iabHelperCallback = (IabHelperCallbacks) activity;
        } catch (ClassCastException e) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity must implement IabHelperCallbacks.");
            return;
        }

        // Steps: 0 IabHelper ready, launch the purchase; 1 purchase finished; 2 write a
        // subscription purchase to disk. Steps 1 and 2 come from the billing callback or from this
        // listener calling itself, not from network requests.
        final RequestCompletionListener completionListener = new RequestCompletionListener() {
            // Inside the purchase-finished callback below, this refers to that callback, so the
            // listener keeps a reference to itself to re-enter onComplete from there.
            final RequestCompletionListener holderCompletionListener = this;
            // Used as the response on every failure; it stays Error unless the store reports the
            // item as already owned, in which case that failure becomes ItemAlreadyOwned.
            AuthManager.AuthResponse authResponse = AuthManager.AuthResponse.Error;
            Purchase purchase;
            IabHelper iabHelper;

            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if( !isSuccess ) {
                    listener.onCompletion(authResponse,(String)obj);
                } else {
                    switch( requestId ) {
                        case 0:
                            iabHelper = (IabHelper)obj;
                            // Handed over before the purchase is launched, so the Activity already
                            // holds the helper when the purchase result comes back to it.
                            iabHelperCallback.onIabHelperInitialized(iabHelper);
                            // The payload is the offer text followed by its product id; it is sent
                            // with the purchase, and the returned purchase's payload must contain
                            // it (see verifyDeveloperPayload).
                            final String developerPayload = offer.getText() + offer.getProduct_id();
                            final String sku = offer.generateSku(activity);
                            String itemType;
                            // Only Subscription offers are bought as "subs"; every other type uses
                            // "inapp".
                            if( offer.getType() == Offer.Type.Subscription ) {
                                itemType = "subs";
                            } else {
                                itemType = "inapp";
                            }
                            try {
                                iabHelper.launchPurchaseFlow(activity, sku, itemType, null, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                        // The billing result is mapped onto step 1: failures and
                                        // payload mismatches go through the failure branch with a
                                        // message, and only a verified purchase reaches step 1 as
                                        // a success.
                                        if (iabHelper == null || result.isFailure()) {
                                            // 7: item already owned
                                            if (result.getResponse() == 7) {
                                                authResponse = AuthManager.AuthResponse.ItemAlreadyOwned;
                                            }
                                            holderCompletionListener.onComplete(false, 1, result.getMessage());
                                        } else if (!verifyDeveloperPayload(purchase, developerPayload)) {
                                            holderCompletionListener.onComplete(false, 1, "Error purchasing. Authenticity verification failed.");
                                        }
                                        else {
                                            holderCompletionListener.onComplete(true // isSuccess
                                                    , 1// requestId
                                                    , purchase); // returned object
                                        }
                                    }
                                }, developerPayload);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                holderCompletionListener.onComplete(false, 1, "Error purchasing.");
                            }
                            // Logged after the launch call, whether or not it threw.
                            Log.v("zl", "Purchasing with SKU: " + sku);
                            break;
                        case 1:
                            purchase = (Purchase)obj;
                            // An in-app purchase with this fixed SKU is not stored as a
                            // PurchasedSku; it only sets the JGold flag in AuthStorage and
                            // succeeds. Every other purchase goes on to step 2.
                            if( purchase.getItemType().equalsIgnoreCase("inapp") && purchase.getSku().equals("201610198") ) {
                                persistJGoldPurchase(activity);
                                listener.onCompletion(AuthManager.AuthResponse.Success, null);
                            } else {
                                holderCompletionListener.onComplete(true,2,null);
                            }
                            break;
                        case 2:
                            // Step 2 is called with a null object, so it uses the purchase kept in
                            // the field at step 1.
                            boolean writeSuccess = persistSubscriptionPurchase(activity,purchase);
                            if( !writeSuccess ) {
                                listener.onCompletion(AuthManager.AuthResponse.Error,"Could not write purchase to disk.");
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Success,null);
                            }
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error,"Unknown Step Error");
                            break;
                    }
                }
            }
        };

        // Setup is asynchronous; step 0 runs once the helper is ready, or the flow fails with the
        // setup message.
        setupIABHelper(activity,completionListener,0);
    }


    /**
     * Performs a Fetch Offers flow. This will contact the DSS and fetch a list offers (subscriptions)
     *
     * @param activity  cannot by null
     * @param listener  cannot be null
     */
    public static void performFetchOffers(final Activity activity, final AuthManager.CompletionListener listener ){
        if( activity == null ) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity is null");
            return;
        }

        IabHelperCallbacks iabHelperCallback;
        try {
            iabHelperCallback = (IabHelperCallbacks) activity;
        } catch (ClassCastException e) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity must implement IabHelperCallbacks.");
            return;
        }

        // The JGold in-app offer is only added when AuthManager reports JGold for this app.
        Offer jgoldOffer = null;
        if( AuthManager.Instance.hasJGold(activity) ) {
            jgoldOffer = new Offer();

            jgoldOffer.setName("Jonathan Gold's 101 List");
            jgoldOffer.setText("Get unlimited access to the Best Restaurants section within the news app");
            // A placeholder price; updateOfferDetails replaces it with the store's formatted price
            // when the inventory has details for the offer's SKU.
            jgoldOffer.setPrice("$2.99");
            jgoldOffer.setType("inapp");
            jgoldOffer.setPlan_id(201610);
            jgoldOffer.setPromotion_id(1);
        }

        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals, and jgoldOffer is assigned twice.
        final Offer finalJgoldOffer = jgoldOffer;
        // Steps: 0 offers, 1 IabHelper ready and query the store inventory, 2 apply store prices
        // and offer details, validate, and cache the result in AuthManager.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            IabHelper iabHelper;
            SubscriptionOffers offers = null;

            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if (!isSuccess) {
                    // obj may be null or not a String here; a missing or empty message is replaced
                    // with the generic offers text.
                    String s = obj instanceof String ? (String) obj : "";
                    s = TextUtils.isEmpty(s) ? "Offers temporarily unavailable" : s;

                    listener.onCompletion(AuthManager.AuthResponse.Error, s);
                } else {
                    switch( requestId ) {
                        case 0:
                            offers = (SubscriptionOffers)obj;
                            // The JGold offer is put first in the list unless the offers already
                            // contain it, so a list that already holds it is not extended again.
                            if( finalJgoldOffer != null && !offers.containsOffer(activity, finalJgoldOffer)) {
                                offers.getOffers().add(0, finalJgoldOffer);
                            }
                            if( offers != null && offers.getOffers().size() != 0 ) {
                                // Step 1 follows only after the helper finishes setup; with no
                                // offers no helper is created.
                                setupIABHelper(activity, this, 1);
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "Offers temporarily unavailable");
                            }
                            break;
                        case 1:
                            iabHelper = (IabHelper)obj;
                            iabHelperCallback.onIabHelperInitialized(iabHelper);
                            // One SKU per offer, in offer order, generated the same way as at
                            // purchase time, so the inventory entries line up with the offers.
                            final ArrayList<String> skus = new ArrayList<String>();
                            for(Offer offer : offers.getOffers() ) {
                                String sku = offer.generateSku(activity);
                                skus.add(sku);
                            }
                            try {
                                // Captured because inside the query callback this refers to that
                                // callback.
                                final RequestCompletionListener self = this;
                                iabHelper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                        if(iabHelper == null || result.isFailure() ) {
                                            listener.onCompletion(AuthManager.AuthResponse.Error,result.getMessage());
                                        } else {
                                            self.onComplete(true, 2, inventory);
                                        }
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                listener.onCompletion(AuthManager.AuthResponse.Error,"Error");
                            }
                            break;
                        case 2:
                            // updateOfferDetails may finish asynchronously, so the caller is
                            // answered inside its callback, not after this case.
                            Inventory inventory = (Inventory)obj;
                            updateOfferDetails(activity, offers.getOffers(), inventory, new Callback() {
                                @Override
                                public void run() {
                                    // Validation runs only after prices and details are applied,
                                    // so it sees the updated offers; only the valid offers replace
                                    // the list and are cached.
                                    ArrayList<Offer> tmpOffers = validateOffers(offers.getOffers());
                                    if (tmpOffers.size() > 0) {
                                        offers.setOffers(tmpOffers);
                                        // Caching here lets later runs of the offer flows start at
                                        // step 0 without a DSS fetch when the cached offers report
                                        // success.
                                        AuthManager.Instance.setSubscriptionOffers(offers);
                                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                                    } else {
                                        listener.onCompletion(AuthManager.AuthResponse.Error, "Offers temporarily unavailable");
                                    }
                                }
                            });
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                            break;
                    }
                }
            }
        };
        // The same cache check as in performSubscription: a successful cached list skips the DSS
        // fetch.
        SubscriptionOffers offers = AuthManager.Instance.getSubscriptionOffers();
        if( offers != null && offers.isSuccess() ) {
            completionListener.onComplete(true,0,offers);
        } else {
            DSSCallHelper.fetchOffers(activity, 0, completionListener);
        }
    }

    /**
     * Performs a Restore Subscriptions flow. This method will contact the DSS and fetch all of the offers
     *  and determine which (if any) are purchased from on Google Play. This method will persist all found
     *  purchases to the device for later reporting to a server.
     *
     * @param activity cannot be null
     * @param listener cannot be null
     */
    public static void performRestoreSubscriptions(final Activity activity, final AuthManager.CompletionListener listener ) {
        // Each early failure in this flow gives a "No purchases found." message with its own code
        // number, so the failure points can be told apart.
        if( activity == null ) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 0)");
            return;
        }

        IabHelperCallbacks iabHelperCallback;
        try {
            iabHelperCallback = (IabHelperCallbacks) activity;
        } catch (ClassCastException e) {
            Log.v("IabFlow","Whoa, here I am...");
            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 1)");
            return;
        }


        // Steps: 0 offers, 1 IabHelper ready and query owned purchases. The query callback
        // finishes the flow itself instead of returning to a step.
        RequestCompletionListener completionListener = new RequestCompletionListener() {
            final RequestCompletionListener holderCompletionListener = this;
            // Collects the owned subscription purchases during the inventory scan so they can be
            // written out afterwards.
            ArrayList<Purchase> purchases = new ArrayList<>();
            IabHelper iabHelper;
            SubscriptionOffers offers = null;

            @Override
            public void onComplete(boolean isSuccess, int requestId, Object obj) {
                if (!isSuccess) {
                    String s = obj instanceof String ? (String) obj : "";
                    s = TextUtils.isEmpty(s) ? "No purchases found." : s;

                    listener.onCompletion(AuthManager.AuthResponse.Error, s);
                } else {
                    switch( requestId ) {
                        case 0:
                            offers = (SubscriptionOffers)obj;
                            if( offers != null && offers.getOffers().size() != 0 ) {
                                setupIABHelper(activity, this, 1);
                            } else {
                                listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 2)");
                            }
                            break;
                        case 1:
                            iabHelper = (IabHelper)obj;
                            iabHelperCallback.onIabHelperInitialized(iabHelper);
                            final ArrayList<String> skus = new ArrayList<String>();
                            for(Offer offer : offers.getOffers() ) {
                                skus.add(offer.generateSku(activity));
                            }
                            try {
                                iabHelper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                        if( result.isFailure() ) {
                                            listener.onCompletion(AuthManager.AuthResponse.Error,"No purchases found.");
                                        } else{
                                            // The JGold flag is set from the inventory before the
                                            // offer loop, whether or not the JGold offer is in the
                                            // offer list.
                                            boolean foundJGold = inv.hasPurchase("201610198");
                                            if( foundJGold ) {
                                                persistJGoldPurchase(activity);
                                            }
                                            // Each offer SKU with an owned purchase is collected,
                                            // except the fixed JGold SKU; every other SKU,
                                            // including an owned JGold one, has its PurchasedSku
                                            // record removed, so records of purchases that are no
                                            // longer owned are cleared.
                                            for( Offer offer : offers.getOffers() ) {
                                                String sku = offer.generateSku(activity);
                                                Purchase p = inv.getPurchase(sku);
                                                // the JGold purchase is no subscription: its flag is kept above, as a purchase keeps it
                                                if( p != null && !sku.equals("201610198") ) {
                                                    purchases.add(p);
                                                } else {
                                                    PurchasedSku.removeSubscription(activity,sku);
                                                }
                                            }
                                            boolean foundSubscription = false;
                                            for( Purchase purchase : purchases ) {
                                                // Every collected purchase is written even after a
                                                // failed write; one successful write is enough to
                                                // count a restored subscription.
                                                boolean success = persistSubscriptionPurchase(activity,purchase);
                                                if( success ) {
                                                    foundSubscription = true;
                                                }
                                            }
                                            String successMsg = "";
                                            if( foundJGold ) {
                                                successMsg = "Restored Jonathan Gold's 101";
                                            }
                                            if( foundSubscription ) {
                                                // The active-subscription check runs only when at
                                                // least one purchase was written.
                                                AuthManager.Instance.checkActiveSubscriptions(activity);
                                                // With both found the message is the JGold text
                                                // followed by ", Subscription"; with only a
                                                // subscription it is "Restored Subscription".
                                                successMsg = successMsg + (successMsg.length() == 0 ? "Restored Subscription" : ", Subscription");
                                            }
                                            // Success needs the JGold purchase or at least one
                                            // written subscription; otherwise the flow reports no
                                            // purchases.
                                            if( foundJGold || foundSubscription) {
                                                listener.onCompletion(AuthManager.AuthResponse.Success,successMsg);
                                            } else {
                                                listener.onCompletion(AuthManager.AuthResponse.Error,"No purchases found.");
                                            }
                                        }
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                listener.onCompletion(AuthManager.AuthResponse.Error,"No purchases found.");
                            }
                            break;
                        default:
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 6)");
                            break;
                    }
                }
            }
        };
        // The same cache check as the other offer flows; a successful cached list skips the DSS
        // fetch.
        SubscriptionOffers offers = AuthManager.Instance.getSubscriptionOffers();
        if( offers != null && offers.isSuccess() )
        {
            completionListener.onComplete(true,0,offers);
        } else {
            DSSCallHelper.fetchOffers(activity,0,completionListener);
        }
    }


    /**
     * Checks that the purchase's developer payload contains the expected payload.
     *
     * @param p  cannot be null
     * @param developerPayload cannot be null
     * @return
     */
    private static boolean verifyDeveloperPayload(Purchase p, String developerPayload ) {
        // Uses contains, not equals, so a returned payload with extra text around the expected one
        // still passes; e.g. expected "Text42" matches both "Text42" and "xText42y".
        String payload = p.getDeveloperPayload();

        return payload.contains(developerPayload);
    }

    /**
     * Given the input of offers, return the array after it has been filtered to remove any invalid entries.
     *
     * @param offers
     * @return
     */
    static ArrayList<Offer> validateOffers( ArrayList<Offer> offers ) {
        // Builds a new list and leaves the input as it is; valid offers keep their order, and an
        // empty input gives an empty list.
        ArrayList<Offer> retOffers = new ArrayList<Offer>();
        for( Offer offer : offers ) {
            if( offer.isValid() ) {
                retOffers.add(offer);
            }
        }
        return retOffers;
    }


    /**
     * Sets up the IAB helper, with a provided Context and CompletionListener. It is expected that
     *  the completion listener will receive the IAB helper through the onComplete method upon success.
     *  Any errors will yield an onComplete call with success = false, and the object being passed through
     *  will be the String error message.
     *
     * @param context  cannot be null
     * @param completionListener cannot be null
     * @param requestId
     */
    static void setupIABHelper(final Context context, final RequestCompletionListener completionListener, final int requestId) {
        // A new helper is created on every call, with the key taken from the app's string
        // resources.
        String key = context.getResources().getString(R.string.base_64_encoded_public_key);
        final IabHelper iabHelper = new IabHelper(context,key);

        iabHelper.enableDebugLogging(false, "IabFlow");
        // Setup finishes asynchronously; the listener is called with the given requestId, either
        // with the ready helper or with an error message.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (iabHelper == null || !result.isSuccess()) {
                    String errorMsg = result.getMessage();
                    // 3: billing unavailable
                    if( result.getResponse() == 3 ) {
                        errorMsg = "Unable to reach the Google Play Store, does this device have a Google account associated with it?";
                    }
                    // The caller's step id is reused for failure as well, so each flow's failure
                    // branch handles it, not a specific case.
                    completionListener.onComplete(false, requestId, errorMsg);
                } else {
                    completionListener.onComplete(true, requestId, iabHelper);
                }
            }
        });
    }

    /**
     * Given the inventory of iab items, populate the provided offers with the money formatted
     *  price and type information, then sync names and descriptions from the AuthManager's
     *  offer details and call the callback.
     * @param offers
     * @param inventory
     * @param callback
     */
    static void updateOfferDetails( final Activity activity, final ArrayList<Offer> offers, Inventory inventory, final Callback callback ) {
        // Populate money formatted prices and type.

        for(Offer offer : offers ) {
            // Offers whose SKU has no store details keep their existing price and type; e.g. the
            // JGold placeholder price stays if the store has no details for its SKU.
            String sku = offer.generateSku(activity);
            if( inventory.hasDetails(sku) ) {
                SkuDetails details = inventory.getSkuDetails(sku);
                String price = details.getPrice();
                offer.setPrice(price);
                offer.setType(details.getType());
            }
        }

        // With offer details already loaded, syncing and the callback run synchronously; otherwise
        // they run after AuthManager.init completes, whatever response it gives.
        ArrayList<OfferDetail> offerDetails = AuthManager.Instance.getOfferDetails();
        if( offerDetails.size() > 0 ) {
            syncDetails(activity, offers, offerDetails);
            callback.run();
        } else {

        // No offer details are available yet: initialize the AuthManager, then sync
        //  with whatever offer details it holds afterwards.
        AuthManager.Instance.init(activity.getApplicationContext(), new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                // Details are read again after init; if there are still none, the offers keep
                // their current names and text.
                ArrayList<OfferDetail> offerDetails = AuthManager.Instance.getOfferDetails();
                syncDetails(activity, offers, offerDetails);
                callback.run();
            }
        }, true);
        }
    }

    /**
     * Copies the name and description of the first offer detail whose plan and promotion ids give
     * the same SKU as the offer; offers without a match are left as they are. Every offer is
     * compared against the details until a match is found.
     */
    private static void syncDetails(Activity activity, ArrayList<Offer> offers, ArrayList<OfferDetail> offerDetails)
    {
        for(Offer offer : offers ) {
            String sku = offer.generateSku(activity);
            for( OfferDetail od : offerDetails ) {
                String offerSku = Offer.generateSku(activity, od.getPlan_id(), od.getPromotion_id());
                if( sku.equals(offerSku) ) {
                    offer.setName(od.getOffer_name());
                    offer.setText(od.getOffer_description());
                    break;
                }
            }
        }
    }

    /**
     * Writes the purchase to disk as a PurchasedSku.
     *
     * @param context
     * @param purchase cannot be null
     * @return
     */
    static boolean persistSubscriptionPurchase(final Context context, final Purchase purchase ) {
        // The record is keyed by the purchase's SKU and keeps the original JSON, which
        // performSubscription later URL-encodes as the receipt; the result is whatever writeToDisk
        // reports.
        PurchasedSku purchasedSku = new PurchasedSku(purchase.getSku(),purchase.getOriginalJson());
        return purchasedSku.writeToDisk(context);
    }

    /**
     * Helper function to write to the AuthStorage. Loads the storage, sets a flag, then saves it.
     *
     * @param context cannot be null
     */
    static void persistJGoldPurchase(final Context context) {
        AuthStorage storage = AuthManager.Instance.getAuthStorage(context);
        storage.putInt("jgoldPurchased", 1);
        storage.write(context);
    }
}
