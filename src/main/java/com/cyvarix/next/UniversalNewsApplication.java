/*
 * Sets up the app's services once per process in onCreate: ad, analytics, crash reporting, push,
 * wear and authentication SDKs, plus a receiver that forwards login and purchase broadcasts to
 * Answers. The static mContext, assigned in onCreate, is what the static and background code uses,
 * so sendArticlesToWearable and LoadSectionItems need onCreate to have run. sendArticlesToWearable
 * initializes AuthManager, adds paywall exclusions and then starts LoadSectionItems, which fetches
 * the fixed section's articles off the main thread and sends each to the watch twice, first as
 * text and then with a thumbnail. When the cached section list can't be read at startup,
 * clearApplicationData wipes the cache database and the app's files. setNotificationTrackingState
 * reports notification opt-in and segment names to Omniture.
 */
package com.cyvarix.next;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.cyvarix.next.data.DSCacheContentProvider;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.managers.SaveManager;
import com.cyvarix.next.managers.TopicManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.util.AnswersNotification;
import com.ixrovex.subscription.util.SubscriptionStateGenerator;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.settings.AboutUsActivity;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.wear.WearManager;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.YMLogger;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversalNewsApplication extends MultiDexApplication {

    /**
     * Caps both the number of articles requested for the watch and the number sent to it, even if
     * the server returns more.
     */
    private static final int NUMBER_OF_WATCH_ARTICLES = 20;
    /**
     * Created lazily by getDefaultTracker, which onCreate calls early.
     */
    private static Tracker mTracker;
    /**
     * Set to the application in onCreate; static so sendArticlesToWearable, LoadSectionItems and
     * the receiver can reach a context without an instance.
     */
    static Context mContext;
    AuthManager authManager;
    /**
     * Registered at the end of onCreate for the two Answers actions.
     */
    private BroadcastReceiver mAnswersBroadcastReceiver;

    @Override
    public void onCreate() {
        //Ensighten Instrumentation
EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", null);

        super.onCreate();

        // A failed ad SDK init is only printed, so the rest of startup still runs.
        try {
            MMSDK.initialize(UniversalNewsApplication.this);
        } catch (MMException e) {
            e.printStackTrace();
        }

        // Builds the Analytics tracker now, so getGoogleAnalyticsTracker returns it from here on.
        getDefaultTracker();

        YMSdk.initialize(getApplicationContext(), getString(R.string.lanvalor_app_id));
        YMLogger.setLogLevel(YMLogger.LogLevel.Verbose);

        // Must be set before setNotificationTrackingState and the receiver below read mContext.
        mContext = this;
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The wear API client is created and started here; onTerminate destroys it.
        WearManager.getInstance(this).handleOnCreateApiClient(null);
        WearManager.getInstance(this).handleOnStartApiClient();

        // an unreadable section cache is cleared along with the application data
        try {
            // The size call only forces the cache read; any exception at all, not just a read
            // error, triggers the wipe.
            DSCacheInterface.PullSectionsFromCache(this).size();
        } catch (Exception e) {
            // The wipe happens before the services below are set up.
            clearApplicationData();
        }

        //initialize the UrbanAirship Service
        UAUtils.setupUrbanAirship(this);

        //setup the enabled state of notifications
        setNotificationTrackingState();

        //setup ComScore
        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2(getResources().getString(R.string.client_ID));
        comScore.setPublisherSecret(getResources().getString(R.string.publisher_secret));
        // comScore starts only after the customer and publisher values from resources are set.
        comScore.start();

        // Kept in a field, though the code below also uses the AuthManager.Instance singleton
        // directly.
        authManager = AuthManager.Instance;
        // Privacy policy and terms of service both open AboutUsActivity with the page address in
        // "uri" and type 1; only the string resource differs.
        AuthManager.Instance.setPrivacyPolicyIntent(new Intent(getApplicationContext(), AboutUsActivity.class).putExtra("uri", getResources().getString(R.string.privacy_policy_url)).putExtra("type", 1));
        AuthManager.Instance.setTermsOfServiceIntent(new Intent(getApplicationContext(), AboutUsActivity.class).putExtra("uri", getResources().getString(R.string.terms_of_use_url)).putExtra("type", 1));
        //the offline toast is only set up on the main thread
        if (UIUtilities.isMainThread()) {
            AuthManager.Instance.setOfflineToast(NetworkUtilities.getOfflineToast(getApplicationContext()));
        }
        AdMobDFP.Ad.INSTANCE.init(this);

        // Kochava starts only when the is_kochava_enabled resource is true and the call is on the
        // main thread.
        if (getResources().getBoolean(R.bool.is_kochava_enabled) && UIUtilities.isMainThread()) {
            KochavaAnalytics.getSingleInstance().init(this);
        }

        if (UIUtilities.isMainThread()) {
            // Omniture's subscription state source is also set only on the main thread.
            OmnitureAnalytics.getSingleInstance().setSubscriptionStateGenerator(new SubscriptionStateGenerator());
        }

        //setup for the Crashlytics system
        Fabric.with(this, new Crashlytics());
        // Answers is set up here, before the receiver that logs through Answers.getInstance is
        // registered.
        Fabric.with(this, new Answers());

        //receive the user's login and purchase events and log them to Answers
        mAnswersBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Ensighten Code Block
                Ensighten.evaluateEvent(this, "onReceive", new Object[]{context, intent});

                //handle the login events
                if (intent.getAction().equals(AnswersNotification.getLoginIntent(mContext))) {

                    //build a custom attribute for social logins
                    LoginEvent loginEvent = new LoginEvent()
                            .putMethod(intent.getStringExtra("login_method"))
                            .putSuccess(intent.getBooleanExtra("login_success", false));

                    // The social provider attribute is added only when the broadcast carries that
                    // extra.
                    if (intent.hasExtra(AnswersNotification.LOGIN_PROVIDER)) {
                        loginEvent.putCustomAttribute("SOCIAL PROVIDER", intent.getStringExtra(AnswersNotification.LOGIN_PROVIDER));

                    }
                    //log the event
                    Answers.getInstance().logLogin(loginEvent);
                }
                //handle purchase events
                else if (intent.getAction().equals(AnswersNotification.getPurchaseIntent(mContext))) {
                    String priceExtra = intent.getStringExtra("purchase_price");
                    String currencyExtra = intent.getStringExtra("purchase_currency");
                    // Price and currency are both required; if either is missing the purchase
                    // isn't logged.
                    if (priceExtra == null || currencyExtra == null) {
                        return;
                    }
                    BigDecimal itemPrice;
                    Currency itemCurrency;
                    try {
                        // Prices come formatted, as the store and the offers give them: "$4.99"
                        // becomes 4.99. A price without a number throws NumberFormatException and
                        // an unknown code throws IllegalArgumentException, so both are handled by
                        // the catch below.
                        itemPrice = BigDecimal.valueOf(Double.valueOf(priceExtra.replaceAll("[^0-9.]", "")));
                        itemCurrency = Currency.getInstance(currencyExtra);
                    } catch (IllegalArgumentException e) {
                        //skip purchase events with an unreadable price or currency
                        return;
                    }
                    //create the purchase event object
                    PurchaseEvent purchaseEvent = new PurchaseEvent()
                            .putItemPrice(itemPrice)
                            .putCurrency(itemCurrency)
                            .putItemName(intent.getStringExtra("purchase_name"))
                            .putItemType(intent.getStringExtra("purchase_item_type"))
                            .putItemId(intent.getStringExtra("purchase_item_id"))
                            .putSuccess(intent.getBooleanExtra("purchase_success", false));

                    //log the event
                    Answers.getInstance().logPurchase(purchaseEvent);
                }
            }
        };

        //create intent filters...needed to register the receiver
        IntentFilter intentFilter = new IntentFilter();
        // The same AnswersNotification helpers supply the actions the receiver compares against,
        // so these two filter entries match its two branches.
        intentFilter.addAction(AnswersNotification.getLoginIntent(this));
        intentFilter.addAction(AnswersNotification.getPurchaseIntent(this));

        //register the intent filters

        registerReceiver(mAnswersBroadcastReceiver, intentFilter);
    }

    //setup a method to initialize the Authorization Manager
    public void initAuthManager() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "initAuthManager", null);

        // On completion the device is enrolled once in the default notification segment; the
        // AUTO_ENROL_NEWS preference records that it happened.
        AuthManager.Instance.init(getApplicationContext(), new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse authResponse, String message) {
                //Ensighten Code Block
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{authResponse, message});

                //Enable enrolment in the default notification segments
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UniversalNewsApplication.this.mContext);

                if (!sharedPrefs.getBoolean(UAUtils.AUTO_ENROL_NEWS, false)) {
                    // A null result means no default segment, and the flag stays unset so a later
                    // call can try again.
                    JSONObject defaultJSON = AuthManager.Instance.getDefaultNotificationSegments(mContext);
                    //only enrol if we have default enrolments
                    if (defaultJSON != null) {
                        //only autoenrol once
                        sharedPrefs.edit().putBoolean(UAUtils.AUTO_ENROL_NEWS, true).apply();
                        // AUTO_ENROL_NEWS is already saved, so if the JSON lacks a field the
                        // device stays unenrolled and later calls don't retry.
                        try {
                            //save that the category has been set by default
                            sharedPrefs.edit().putBoolean(defaultJSON.getString("tag_name"), true).apply();
                            //enrolment in the device
                            UAUtils.addTag(defaultJSON.getString("tag_name"), defaultJSON.getString("display_name"));
                            //update the analytics notification segment tracking
                            setNotificationTrackingState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onCreate when the section cache can't be read.
     */
    public void clearApplicationData() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "clearApplicationData", null);

        // reset the cache database and delete the application files except lib
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        ContentProviderClient contentProvider = contentResolver.acquireContentProviderClient(getResources().getString(R.string.content_authority));
        // The cast holds only if content_authority resolves to a DSCacheContentProvider running in
        // this process; otherwise getLocalContentProvider gives null or another type.
        DSCacheContentProvider localProvider = (DSCacheContentProvider) contentProvider.getLocalContentProvider();
        localProvider.resetDatabase();
        contentProvider.release();

        File cacheDirectory = getCacheDir();

        // The data directory is the cache directory's parent, so the cache directory itself is
        // among the entries deleted.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }

    }

    /**
     * Deletes depth first: each child goes before its directory, and the first child that fails to
     * delete stops the walk with false, leaving the rest. A plain file skips the loop and is
     * deleted directly.
     */
    public boolean deleteDir(File dir) {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "deleteDir", new Object[]{dir});

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onTerminate() {
        //Ensighten Instrumentation
EnsightenActivityHandler.onLifecycleMethod(this, "onTerminate", null);


        super.onTerminate();

        // Destroys the wear API client that onCreate created and started.
        WearManager.getInstance(mContext).handleOnDestroyApiClient();
    }

    public SaveManager getSaveManager() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "getSaveManager", null);

        // Each of these getters returns its manager's singleton, fetched with this application as
        // context.
        return SaveManager.getInstance(this);
    }

    public TopicManager getTopicManager() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "getTopicManager", null);

        return TopicManager.getInstance(this);
    }

    public DataManager getDataManager() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "getDataManager", null);

        return DataManager.getInstance(this);
    }


// request the first 20 articles of the fixed section and send them to the watch

    public static void sendArticlesToWearable() {
        //Ensighten Code Block
Ensighten.evaluateEvent(null, "com.cyvarix.next.UniversalNewsApplication", "sendArticlesToWearable", null);


        //ensure that the device that we're getting the content for has the correct paywall exclusions
        AuthManager.Instance.init(mContext.getApplicationContext(), new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse authResponse, String message) {
                //Ensighten Code Block
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{authResponse, message});

                // These four content types are exempted from the paywall before the load starts,
                // inside the completion callback so AuthManager has finished init.
                AuthManager.Instance.addPaywallExclusion("photogallery");
                AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");

                //use async task to perform network operation on background thread
                LoadSectionItems load = new LoadSectionItems();
                // A new task is built on each call, since an AsyncTask instance can execute only
                // once.
                load.execute();
            }
        });

    }

    /**
     * Loads articles in doInBackground and sends them to the watch in onPostExecute, which
     * AsyncTask runs on the main thread. Being static, it holds no application reference and
     * reaches a context only through mContext.
     */
    private static class LoadSectionItems extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            //Ensighten Code Block
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

            String contentTypes = "Article,BlogPost,Column";
            //Get an instance to the list of sections from DSCacheInterface
            ArrayList<SectionItem> sectionItems = DSWebCacheInterface.PullSectionsAndCache(mContext);
            String sectionId;

            int fixedSectionId = ContentUtilities.getFixedSectionId(mContext, sectionItems);
            sectionId = String.valueOf(fixedSectionId);

            // Requests the fixed section's first NUMBER_OF_WATCH_ARTICLES items in "full" form.
            return DSWebCacheInterface.PullContentSection(mContext,
                    sectionId, 0, NUMBER_OF_WATCH_ARTICLES,
                    "full", contentTypes, false, null, false);
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> items) {
            //Ensighten Code Block
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{items});

            // A null or empty result sends nothing to the watch.
            if (items != null && items.size() > 0) {

                int count = items.size();

                // The count is capped again in case more items come back; with 25 items, only
                // indexes 0 to 19 are sent.
                if (count > NUMBER_OF_WATCH_ARTICLES) {
                    count = NUMBER_OF_WATCH_ARTICLES;
                }

                for (int i = 0; i < count; i++) {
                    ContentItem item = items.get(i);
                    long timeToDisplay = item.get_created_on();

                    // An item with no creation time (0) shows its last-modified time instead.
                    if (timeToDisplay == 0) {
                        timeToDisplay = item.get_last_modified();
                    }

                    // The loop index i goes with each article, so the watch receives indexes 0 to
                    // count - 1 in list order.
                    WearManager.getInstance(mContext)
                            .sendIndexedArticleToWearable(item.get_title(),
                                    item.get_brief(),
                                    item.get_content_id(),
                                    UIUtilities.dateFormatted(timeToDisplay),
                                    i, isItemPremium(item));
                }

                // send the same articles again, now with their thumbnail images
                for (int i = 0; i < count; i++) {
                    ContentItem item = items.get(i);
                    long timeToDisplay = item.get_created_on();

                    if (timeToDisplay == 0) {
                        timeToDisplay = item.get_last_modified();
                    }

                    // Same index and date fallback as the first pass, now with the alternate
                    // thumbnail URL added.
                    WearManager.getInstance(mContext)
                            .sendIndexedArticleWithImageToWearable(item.get_title(),
                                    item.get_brief(),
                                    item.getAlternate_thumbnail_url(),
                                    item.get_content_id(),
                                    UIUtilities.dateFormatted(timeToDisplay),
                                    i, isItemPremium(item));
                }
            }
        }

        /**
         * Premium only when the is_paywall_enabled resource is true and the subscription type
         * equals "premium" in any case; a null type is never premium.
         */
        private boolean isItemPremium(ContentItem item) {
            //Ensighten Code Block
            Ensighten.evaluateEvent(this, "isItemPremium", new Object[]{item});

            return mContext.getResources().getBoolean(R.bool.is_paywall_enabled)
                    && item.getSubscription_type() != null
                    && item.getSubscription_type().equalsIgnoreCase("premium");
        }
    }

    /**
     * Synchronized on the application so two first calls can't both create a tracker; the result
     * is stored in the static field and reused.
     */
    synchronized public Tracker getDefaultTracker() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "getDefaultTracker", null);

        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    public static Tracker getGoogleAnalyticsTracker() {
        //Ensighten Code Block
Ensighten.evaluateEvent(null, "com.cyvarix.next.UniversalNewsApplication", "getGoogleAnalyticsTracker", null);

        // Returns null until getDefaultTracker has run, which onCreate does early.
        return mTracker;
    }

    /**
     * Reports to Omniture whether system notifications are enabled and, if they are, the display
     * names of the user's segments joined into one comma-separated string.
     */
    public void setNotificationTrackingState() {
        //Ensighten Code Block
Ensighten.evaluateEvent(this, "setNotificationTrackingState", null);


        //check if notifcations are enabled by the system
        if (UAUtils.areNotificationsEnabled(mContext)) {
            //get the list of segments
            List<JSONObject> segmentJSONList = AuthManager.Instance.getNotificationSegments(mContext);
            // For example, segments named News and Sports give "News,Sports"; a segment without
            // display_name is printed and skipped.
            String segmentNames = "";
            for (JSONObject jsonSegment : segmentJSONList) {
                try {
                    String segmentName = jsonSegment.getString("display_name");
                    //case for the first segment in the list
                    if (segmentNames.length() <= 0) {
                        segmentNames += segmentName;
                        continue;
                    }
                    segmentNames += "," + segmentName;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Opted-in is reported whenever the system allows notifications, even if the segment
            // list is empty.
            OmnitureAnalytics.getSingleInstance().setNotificationGlobalStatus("opted-in");
            OmnitureAnalytics.getSingleInstance().setNotificationSegments(segmentNames);
        } else { //notifications are disabled
            // With notifications off, opted-out is reported along with an empty segment list.
            OmnitureAnalytics.getSingleInstance().setNotificationGlobalStatus("opted-out");
            OmnitureAnalytics.getSingleInstance().setNotificationSegments("");

        }
    }


    @Override
    public void onLowMemory() {
        //Ensighten Instrumentation
EnsightenActivityHandler.onLifecycleMethod(this, "onLowMemory", null);


        super.onLowMemory();
    }
}
