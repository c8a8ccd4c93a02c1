/*
 * An enum singleton that holds the app's sign-in, subscription and paywall state: the signed-on
 * consumer, the user's subscription, the product rules, offer details and a metered premium
 * counter. init reloads stored user data and then, at most once per 24 hours unless forced,
 * fetches product rules and the user subscription through DSSCallHelper. After both callbacks it
 * recomputes isSubscribed and notifies the caller. isAuthorized runs an ordered chain of checks
 * that ends either in success or in a SubscriptionFragment for the caller to show. Several getters
 * pull configuration JSON out of message bodies cached under the "rules" preference. Per-user
 * values live in one AuthStorage whose file setCurrentUser switches between users.
 */
package com.ixrovex.authentication.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.cyvarix.next.util.TimeUtilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.SubscriptionFragment;
import com.ixrovex.authentication.subscription.models.Message;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.ProductRules;
import com.ixrovex.authentication.subscription.models.PurchasedSku;
import com.ixrovex.authentication.subscription.models.Rule;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.subscription.apiutils.DSSCallHelper;
import com.ixrovex.subscription.apiutils.RequestCompletionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single enum constant gives one process-wide instance, so every field below is shared by all
 * callers; only setProductRules is synchronized.
 */
public enum AuthManager {
    Instance; // singleton

    /**
     * User id used when nobody is signed in or no context is available; it also names the storage
     * file "default.hm".
     */
    private static final String noUser = "default";

    private Toast offlineToast;
    private String currentUser;
    private SignOnConsumer signOnConsumer;

    private ProductRules productRules = new ProductRules();
    private Subscription userSubscription = new Subscription();
    private SubscriptionOffers subscriptionOffers;

    private String sessionCookie;
    private ArrayList<OfferDetail> offerDetails;
    private ArrayList<String> paywallExclusions;

    private boolean isLoggedIn;
    private boolean isSubscribed;

    /**
     * Incremented by onMeterChanged and reset to 0 by rewardMonthlyAllowance; it is persisted
     * under "premCnt" in the current user's AuthStorage and reloaded whenever the user or storage
     * changes.
     */
    private int premCnt;
    /**
     * Limit taken from the last PREMIUM rule in the most recent valid rules; it stays 0 until
     * rules load.
     */
    private int premMax;

    private AuthApproved approvedContent;

    private AuthStorage authStorage;
    /**
     * Set to true when a fetch is started, not when it finishes, so a second init in the same
     * process can be throttled while the first is still in flight.
     */
    boolean mIsInitialized;
    private Intent privacyPolicyIntent;
    private Intent termsOfServiceIntent;

    /**
     * Runs once, when Instance is first touched. It only sets in-memory defaults; anything needing
     * a Context waits for init.
     */
    private AuthManager() {
        subscriptionOffers = new SubscriptionOffers();
        sessionCookie = "";

        offerDetails = new ArrayList<>();
        paywallExclusions = new ArrayList<>();

        isLoggedIn = false;
        isSubscribed = false;
        premCnt = 0;
        premMax = 0;
        mIsInitialized = false;
    }

    public interface CompletionListener {
        void onCompletion(AuthResponse response, String message);
    }

    /**
     * Delegates with force false, so the 24-hour throttle applies.
     */
    public void init(Context context, final CompletionListener listener) {
        init(context, listener, false);
    }

    public void init(final Context context, final CompletionListener listener, boolean force) {
        approvedContent = new AuthApproved(context);

        // This runs before the throttle check, so every init call reloads the counter and looks up
        // the consumer, even when no network request follows.
        premCnt = getAuthStorage(context).getInt("premCnt", 0);
        // getSignOnConsumer lazily loads and caches the field, so signOnConsumer is non-null
        // inside this branch. An empty encrypted id leaves isLoggedIn at its previous value rather
        // than clearing it.
        if (getSignOnConsumer(context) != null)
        {
            String id = signOnConsumer.getEncryptedMasterId();
            if (!TextUtils.isEmpty(id)) {
                isLoggedIn = true;
            }
        }

        // The network fetch is skipped only when all three hold: not forced, less than 86,400,000
        // ms (24 h) since the last stored rules sync, and a fetch already started in this process.
        // Example: last sync at 10:00 and now 20:00 gives 36,000,000 ms, so with mIsInitialized
        // true the listener gets Done at once. On a fresh install lastSync defaults to 0, so the
        // elapsed time is huge and a fetch happens.
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastSync = sharedPreferences.getLong("auth_rules_last_sync", 0);
        long timeSinceLastSync = currentTime - lastSync;

        if (!force && timeSinceLastSync < 24 * 60 * 60 * 1000 && mIsInitialized) {
            if (listener != null) {
                listener.onCompletion(AuthResponse.Done, null);
            }
        }
        else {
            mIsInitialized = true;
            // Counts callbacks rather than tracking ids. Once two have arrived, successful or not,
            // it recomputes isSubscribed and reports Done. requestsTotal must match the number of
            // requests issued below. A repeated callback for the same id would also be counted.
            RequestCompletionListener reqCompletionListener = new RequestCompletionListener() {
                int requestsComplete = 0;
                int requestsTotal = 2;

                @Override
                public void onComplete(boolean isSuccess, int requestId, Object obj) {
                    switch (requestId) {
                        // The ids match the ones passed below: 0 for fetchProductRules and 1 for
                        // fetchSubscription.
                        case 0: // product rules
                            handleRules(isSuccess, obj);
                            break;
                        case 1: // user subscription
                            handleUserSubscriptions(isSuccess, obj);
                            break;
                    }

                    requestsComplete++;
                    if (requestsComplete == requestsTotal) {
                        checkActiveSubscriptions(context);
                        if (listener != null) {
                            listener.onCompletion(AuthResponse.Done, null);
                        }
                    }
                }

                // Fetched rules replace the current ones only if valid, since setProductRules
                // ignores invalid input. If the rules in place are still not valid, the JSON
                // cached under the "rules" preference is tried instead. Parse errors are
                // swallowed, which leaves the previous rules.
                private void handleRules(boolean isSuccess, Object obj) {
                    if (isSuccess) {
                        setProductRules((ProductRules)obj);
                    }

                    if (!ProductRules.isValid(productRules)) {
                        try {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String json = sharedPreferences.getString("rules", "");

                            if (!TextUtils.isEmpty(json)) {
                                Gson gson = new Gson();
                                ProductRules tmpRules = gson.fromJson(json, ProductRules.class);
                                setProductRules(tmpRules);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // The sync time is stamped only when valid rules are in place, so a failed
                    // fetch with no usable cache is retried on the next init. A valid cached
                    // fallback also stamps it, which suppresses refetching for 24 hours.
                    if (ProductRules.isValid(productRules)) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                        sharedPreferences.edit().putLong("auth_rules_last_sync", currentTime).apply();

                        // When several PREMIUM rules exist, the last one's limit wins. With none,
                        // premMax keeps its old value.
                        Iterator<Rule> rIter = productRules.getRules().iterator();
                        while (rIter.hasNext()) {
                            Rule r = rIter.next();

                            switch (r.getRuleType()) {
                                case PREMIUM:
                                    premMax = r.getLimit();
                                    break;
                            }
                        }

                        // Uses the first message named exactly "Mobile Mapping". The regex strips
                        // every non-greedy "<...>" span, so "<p>[{...}]</p>" becomes "[{...}]",
                        // and the result is parsed as a list of OfferDetail. A null, empty or
                        // unparsable result keeps the previous offerDetails.
                        Map<String, Message> messages = productRules.getMessages();
                        if (messages != null) {
                            Iterator<Message> mIter = messages.values().iterator();
                            while (mIter.hasNext()) {
                                Message m = mIter.next();

                                if (m.getName().equals("Mobile Mapping")) {
                                    String dss = m.getBody();
                                    dss = dss.replaceAll("<(.*?)\\>", "");

                                    try {
                                        Gson gson = new Gson();
                                        ArrayList<OfferDetail> tmpDetails = gson.fromJson(dss, new TypeToken<ArrayList<OfferDetail>>() {
                                        }.getType());

                                        if (tmpDetails != null && tmpDetails.size() > 0) {
                                            offerDetails = tmpDetails;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The loop stops at the first matching message even if its
                                    // body failed to parse.
                                    break;
                                }
                            }
                        }
                    }
                }

                // A failed request leaves the current subscription. setUserSubscription also
                // ignores null and may raise isSubscribed.
                private void handleUserSubscriptions(boolean isSuccess, Object obj) {
                    if (isSuccess) {
                        setUserSubscription((Subscription)obj);
                    }
                }
            };

            // When signed out, the subscription slot is reported as failed right away, so the
            // counter can still reach two once the rules callback arrives.
            if (isLoggedIn) {
                DSSCallHelper.fetchSubscription(context, 1, signOnConsumer.getEncryptedMasterId(), reqCompletionListener);
            }
            else {
                reqCompletionListener.onComplete(false, 1, null);
            }

            DSSCallHelper.fetchProductRules(context, 0, reqCompletionListener);
        }
    }

    /**
     * Re-reads and parses the cached "rules" JSON on every call rather than using the in-memory
     * productRules. It returns null for an empty string, a parse failure or a null parse result;
     * the explicit throw routes that last case into the catch.
     */
    private Map<String, Message> getMessages (Context context)
    {
        Map<String, Message> messages = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String rulesJson = sharedPreferences.getString("rules", "");

        if (!TextUtils.isEmpty(rulesJson))
        {
            try
            {
                Gson gson = new Gson();
                ProductRules rules = gson.fromJson(rulesJson, ProductRules.class);

                if (rules == null) throw new Exception();

                messages = rules.getMessages();
            }
            catch (Exception e)
            {}
        }

        return messages;
    }

    /**
     * Passing a null key makes getMessageForKey return the first segment of the "Smart Cell
     * Mapping" array. The result is null when there are no messages, the body is missing or not an
     * array, or the array is empty.
     */
    public JSONObject getSubscriptionSmartCellInfo(Context context)
    {
        JSONObject segment = null;
        Map<String, Message> messages = getMessages(context);

        if (messages != null)
        {
            String smartCellJson = getMessageBody(context, "Smart Cell Mapping");
            segment = getMessageForKey(smartCellJson, null);
        }

        return segment;
    }

    /**
     * Returns the first segment of the "Push Notification Config" body whose "default" flag is
     * true, or null.
     */
    public JSONObject getDefaultNotificationSegments(Context context)
    {
        JSONObject segment = null;
        Map<String, Message> messages = getMessages(context);

        if (messages != null)
        {
            String pushJson = getMessageBody(context, "Push Notification Config");
            segment = getDefaultNotificationSegments(pushJson);
        }

        return segment;
    }

    /**
     * A segment matches only if it has a "default" key and getBoolean on it yields true. Segments
     * without the key are skipped.
     */
    public JSONObject getDefaultNotificationSegments(String json)
    {
        return getMessageForKey(json, "default");
    }

    /**
     * Scans every segment's "MetaData" array in order and returns the parsed "Value" of the first
     * entry whose "Key" is "LastModifiedTime". Any JSONException ends the scan with -1. That
     * includes an empty body, which is not valid JSON, and a segment without "MetaData".
     */
    public long getLegalLastUpdate(Context context)
    {
        long timestamp = -1;
        Map<String, Message> messages = getMessages(context);

        if (messages != null)
        {
            try
            {
                String mobileJson = getMessageBody(context, "Mobile Configuration");
                JSONArray jsonArray = new JSONArray(mobileJson);

                int count = jsonArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject segment = (JSONObject)jsonArray.get(i);
                    JSONArray metaDataArray = segment.getJSONArray("MetaData");
                    
                    int count2 = metaDataArray.length();
                    for (int k = 0; k < count2; k++)
                    {
                        JSONObject data = (JSONObject)metaDataArray.get(k);

                        if (data.has("Key") && data.getString("Key").equals("LastModifiedTime"))
                        {
                            return TimeUtilities.getTimestampFromISO8601String(data.getString("Value"));
                        }
                    }
                }
            }
            catch (JSONException e)
            {}
        }

        return timestamp;
    }

    /**
     * Takes the first "HouseAd" segment that has a "MetaData" entry with "target_url" and returns
     * that URL, or "" otherwise. A segment lacking "Configuration" throws, which aborts the whole
     * scan, logs and returns "".
     */
    public String getFailedAdTargetUrl(Activity ctx)
    {
        String adTarget = "";
        Map<String, Message> messages = getMessages(ctx);

        if (messages != null)
        {
            try
            {
                String mobileJson = getMessageBody(ctx, "Test Mobile Configuration");
                JSONArray jsonArray = new JSONArray(mobileJson);

                int count = jsonArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject segment = (JSONObject)jsonArray.get(i);
                    if (segment.getString("Configuration").equals("HouseAd"))
                    {
                        JSONArray metaDataArray = segment.getJSONArray("MetaData");

                        int count2 = metaDataArray.length();
                        for (int k = 0; k < count2; k++)
                        {
                            JSONObject data = (JSONObject)metaDataArray.get(k);

                            if (data.has("target_url"))
                                return data.getString("target_url");
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return adTarget;
    }

    /**
     * Only the first MetaData entry of the first "HouseAd" segment is read, because the inner loop
     * returns on its first pass. A HouseAd segment with an empty MetaData array is passed over.
     * The result is "" when nothing qualifies.
     */
    public String getFailedAdPlaceholder(Activity ctx, boolean isCube)
    {
        String adTarget = "";
        Map<String, Message> messages = getMessages(ctx);

        if (messages != null)
        {
            try
            {
                String mobileJson = getMessageBody(ctx, "Test Mobile Configuration");
                JSONArray jsonArray = new JSONArray(mobileJson);

                int count = jsonArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject segment = (JSONObject)jsonArray.get(i);
                    if (segment.getString("Configuration").equals("HouseAd"))
                    {
                        JSONArray metaDataArray = segment.getJSONArray("MetaData");

                        int count2 = metaDataArray.length();
                        for (int k = 0; k < count2; k++)
                        {
                            JSONObject data = (JSONObject)metaDataArray.get(k);

                            return getImageUrlForDensity(ctx, data, isCube);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return adTarget;
    }

    /**
     * Only exact matches for HIGH, XHIGH, XXHIGH and XXXHIGH select their own keys; every other
     * densityDpi, including low and in-between values such as 420, uses the mdpi key. Example:
     * densityDpi 320 (XHIGH) with isCube false selects the banner xhdpi key. The result is "" if
     * the entry has no such key.
     */
    private String getImageUrlForDensity(Activity ctx, JSONObject data, boolean isCube) throws JSONException {
        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String keyName = "";

        switch (metrics.densityDpi) {
            default:
                keyName = isCube ? "cube_backgrounnd_image_mdpi" : "banner_backgrounnd_image_mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                keyName = isCube ? "cube_backgrounnd_image_hdpi" : "banner_backgrounnd_image_hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                keyName = isCube ? "cube_backgrounnd_image_xhdpi" : "banner_backgrounnd_image_xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                keyName = isCube ? "cube_backgrounnd_image_xxhdpi" : "banner_backgrounnd_image_xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                keyName = isCube ? "cube_backgrounnd_image_xxxhdpi" : "banner_backgrounnd_image_xxxhdpi";
                break;
        }

        if (data.has(keyName))
            return data.getString(keyName);
        else
            return "";
    }

    /**
     * A null key matches the first array element; otherwise the first element whose key is present
     * and true is returned. The result is null when nothing matches or the JSON does not parse.
     */
    private JSONObject getMessageForKey(String json, String key)
    {
        try {
            JSONArray jsonArray = new JSONArray(json);

            int count = jsonArray.length();
            for (int i = 0; i < count; i++)
            {
                JSONObject segment = (JSONObject) jsonArray.get(i);

                if (key == null || (segment.has(key) && segment.getBoolean(key))) {
                    return segment;
                }
            }
        }
        catch(JSONException e)
        {}

        return null;
    }

    /**
     * Names are compared case-insensitively, and a matching message with a null or empty body is
     * passed over so the search continues. "" is returned when nothing qualifies; callers' JSON
     * parsing then fails on it and falls back to their defaults.
     */
    private String getMessageBody(Context context, String messageName)
    {
        Map<String, Message> messages = getMessages(context);
        if (messages != null)
        {
            for (Map.Entry<String, Message> entry : messages.entrySet())
            {
                Message msg = entry.getValue();

                if (msg.getName().equalsIgnoreCase(messageName))
                {
                    String body = msg.getBody();

                    if (body != null && body.length() > 0)
                    {
                        return body;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns every segment of the "Push Notification Config" body. The result is an empty list,
     * never null, when the messages or body are missing or unparsable.
     */
    public List<JSONObject> getNotificationSegments(Context context) {
        ArrayList<JSONObject> retVal = new ArrayList<>();

        Map<String, Message> messages = getMessages(context);
        if (messages != null) {
            String json = getMessageBody(context, "Push Notification Config");

            try {
                JSONArray jsonArray = new JSONArray(json);

                int len = jsonArray.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject seg = (JSONObject)jsonArray.get(i);
                    retVal.add(seg);
                }
            }
            catch (JSONException e) {

            }


        }

        return retVal;
    }

    /**
     * Same as the Context overload, but parses JSON supplied by the caller.
     */
    public List<JSONObject> getNotificationSegments(String json) {
        ArrayList<JSONObject> retVal = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject seg = (JSONObject)jsonArray.get(i);
                retVal.add(seg);
            }
        }
        catch (JSONException e) {}

        return retVal;
    }

    /**
     * Increments and persists the counter, then tells local listeners. There is no comparison with
     * premMax here.
     */
    public void onMeterChanged(Context context)
    {
        premCnt++;

        syncMeterLimits(context);

        Instance.sendBroadcast(context, "k_all_targets", 1, -1);
    }

    /**
     * Recomputes isSubscribed from scratch: a store purchase first, then the user's subscription
     * levels against the premium rules. Unlike setUserSubscription, this can turn the flag back to
     * false, for example after logOut clears the subscription.
     */
    public void checkActiveSubscriptions(Context context)
    {
        isSubscribed = PurchasedSku.hasActiveSubscription(context);

        if (!isSubscribed)
        {
            isSubscribed = hasValidSubscriptionLevel();
        }
    }

    /**
     * The checks run in a fixed order, and the first that passes calls onAuthSuccess: paywall
     * disabled, article already approved, subscribed, free-for-all type, excluded source type,
     * empty rule list, then a matching free URL rule. A null context skips only the paywall-flag
     * check. A null listener gets no callback.
     */
    public void isAuthorized(Context context, String articleId, String articleUrl, String freeForAllType, String sourceType, AuthListener listener)
    {
        if ((context != null) && !context.getResources().getBoolean(R.bool.is_paywall_enabled))
        {
            if (listener != null)
            {
                listener.onAuthSuccess();
            }
        }
        else if (approvedContent != null && approvedContent.isApproved(articleId))
        {
            if (listener != null)
            {
                listener.onAuthSuccess();
            }
        }
        else if (isSubscribed())
        {
            if (listener != null)
            {
                listener.onAuthSuccess();
            }
        }
        else if ("free".equalsIgnoreCase(freeForAllType))
        {
            if (listener != null) {
                listener.onAuthSuccess();
            }
        }
        else
        {
            // Exclusions are compared case-insensitively, and a null sourceType matches none.
            boolean isExcemptedSection = false;
            for (String excemptedType : paywallExclusions)
            {
                if (excemptedType.equalsIgnoreCase(sourceType))
                {
                    isExcemptedSection = true;
                    break;
                }
            }

            if (isExcemptedSection)
            {
                if (listener != null)
                {
                    listener.onAuthSuccess();
                }
            }
            else
            {
                // Runs only for items that reach the rule stage, so the monthly reset happens at
                // the first such check in a new month.
                rewardMonthlyAllowance(context);

                // No rules at all means every item is allowed.
                if (productRules.getRules().isEmpty())
                {
                    if (listener != null)
                    {
                        listener.onAuthSuccess();
                    }
                }
                else
                {
                    AuthType authType = applyRules(articleUrl);

                    if (authType == AuthType.Success)
                    {
                        if (listener != null)
                        {
                            listener.onAuthSuccess();
                        }
                    }
                    else
                    {
                        if (listener != null)
                        {
                            // applyRules yields only Success or NeedSubscribe, so the listener
                            // receives NeedSubscribe together with a new SubscriptionFragment for
                            // this article.
                            Fragment fragment = SubscriptionFragment.newInstance(articleId);
                            listener.onAuthFailure(authType, fragment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null, empty and exact duplicates are ignored. The contains check is case-sensitive, while
     * isAuthorized compares case-insensitively.
     */
    public void addPaywallExclusion(String excSection)
    {
        if (!TextUtils.isEmpty(excSection) && !paywallExclusions.contains(excSection))
        {
            paywallExclusions.add(excSection);
        }
    }

    /**
     * Server subscription levels are tried first, in their stored order, skipping "777"; the first
     * OfferDetail with the same subscription_level wins. Example: levels ["777","12"] return the
     * detail whose level is "12". If none match, the active store purchase's SKU is compared with
     * the SKU generated from each detail's plan and promotion ids. The result is null when neither
     * step finds a match.
     */
    public OfferDetail getActiveOffer(Context ctx) {
        // check subscription level
        Subscription userSubs = getSubscription();

        ArrayList<String> levels = userSubs.getSubscriptionLevels();
        for (String s : levels) {
            // skip the 777 level
            if (s.equals("777"))
                continue;

            for (OfferDetail detail : getOfferDetails()) {
                if (detail.getSubscription_level().equals(s))
                    return detail;
            }
        }

        // check purchased skus
        PurchasedSku activeSub = PurchasedSku.getActiveSubscription(ctx);
        if (activeSub != null) {
            for (OfferDetail detail : getOfferDetails()) {
                String offerStr = Offer.generateSku(ctx, detail.getPlan_id(), detail.getPromotion_id());

                if (offerStr.equals(activeSub.getSku()))
                    return detail;
            }
        }

        return null;
    }

    /**
     * Either a subscription or a "jgoldPurchased" value of exactly 1 in the current user's storage
     * grants access.
     */
    public boolean hasJGoldAccess(Context context) {
        return isSubscribed() || getAuthStorage(context).getInt("jgoldPurchased", 0) == 1;
    }

    /**
     * True only when the market_id resource parses to 1; a non-numeric value makes Integer.valueOf
     * throw NumberFormatException.
     */
    public boolean hasJGold(Context ctx) {
        String mId = ctx.getResources().getString(R.string.market_id);
        int id = Integer.valueOf(mId);
        return id == 1;
    }

    /**
     * Resets the counter on the first run (no stored time) or when the stored reward time falls in
     * a different calendar month or year than now. Example: last reward on 31 January and now 1
     * February gives different months, so premCnt goes to 0. GregorianCalendar uses the device's
     * default time zone, so month boundaries follow it.
     */
    private void rewardMonthlyAllowance(Context context)
    {
        long lastRewardMs = getAuthStorage(context).getLong("lastRewardTime", 0);
        GregorianCalendar lastReward = new GregorianCalendar();
        lastReward.setTimeInMillis(lastRewardMs);

        GregorianCalendar now = new GregorianCalendar();

        // when testing, the allowance is renewed every five minutes instead of every month
        boolean testing = false;

        boolean shouldReward = false;
        if (lastRewardMs <= 0)
        {
            shouldReward = true;
        }
        else if (testing)
        {
            shouldReward = (now.getTimeInMillis() - lastReward.getTimeInMillis()) >= (1000 * 60 * 5);
        }
        else if (lastReward.get(Calendar.MONTH) != now.get(Calendar.MONTH) || lastReward.get(Calendar.YEAR) != now.get(Calendar.YEAR))
        {
            shouldReward = true;
        }

        if (shouldReward)
        {
            premCnt = 0;
            syncMeterLimits(context);
            getAuthStorage(context).putLong("lastRewardTime", now.getTimeInMillis());
            getAuthStorage(context).write(context);
        }
    }

    /**
     * Writes to whichever user file is current, so in logOut, where the consumer is cleared first,
     * it saves the default user's counter.
     */
    private void syncMeterLimits(Context context)
    {
        getAuthStorage(context).putInt("premCnt", premCnt);
        getAuthStorage(context).write(context);
    }

    private AuthType applyRules(String articleUrl)
    {
        Iterator<Rule> rIter = productRules.getRules().iterator();

        while (rIter.hasNext())
        {
            Rule rule = rIter.next();
            String paywallPattern = rule.getUrlPattern();
            if (!TextUtils.isEmpty(paywallPattern))
            {
                if (rule.getType().equalsIgnoreCase("free"))
                {
                    if (articleUrl.matches(paywallPattern))
                    {
                        return AuthType.Success;
                    }
                }
            }
        }

        return AuthType.NeedSubscribe;
    }

    /**
     * Clearing the consumer first switches storage to the default user and reloads premCnt from
     * it. Subscription data is then dropped and isSubscribed recomputed, so a store purchase can
     * keep it true. Offers become null, and all WebView cookies are removed.
     */
    public void logOut(Context context) {
        setSignOnConsumer(context, null);

        userSubscription.clear();
        setSubscriptionOffers(null);

        checkActiveSubscriptions(context);

        syncMeterLimits(context);

        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public int getPremCnt() {
        return premCnt;
    }

    public int getPremMax() {
        return premMax;
    }

    /**
     * Loads the "consumer" JSON once and caches the result. Bad or missing JSON leaves the field
     * null, so the next call tries again. A null context yields null.
     */
    public SignOnConsumer getSignOnConsumer(Context context) {
        if (signOnConsumer == null)
        {
            AuthStorage astore = getAuthStorage(context);
            if (astore != null)
            {
                String consumerJson = getAuthStorage(context).getString("consumer", "");
                if (!TextUtils.isEmpty(consumerJson))
                {
                    try
                    {
                        Gson gson = new Gson();
                        signOnConsumer = gson.fromJson(consumerJson, SignOnConsumer.class);
                    }
                    catch (Exception e)
                    {
                        signOnConsumer = null;
                    }
                }
            }
            else {
                return null;
            }
        }

        return signOnConsumer;
    }

    /**
     * setCurrentUser runs before the consumer is stored, so the consumer JSON lands in the new
     * user's file. Clearing switches to the default user's file and removes "consumer" there. The
     * final write flushes whichever file is now current.
     */
    public void setSignOnConsumer(Context context, SignOnConsumer consumer)
    {
        signOnConsumer = consumer;

        if (signOnConsumer != null)
        {
            isLoggedIn = true;
            setCurrentUser(context, signOnConsumer.getMasterId());
            Gson gson = new Gson();
            String consumerJson = gson.toJson(signOnConsumer);
            getAuthStorage(context).putString("consumer", consumerJson);
        }
        else
        {
            isLoggedIn = false;
            setCurrentUser(context, null);
            getAuthStorage(context).remove("consumer");
        }

        getAuthStorage(context).write(context);
    }

    /**
     * Returns "" when the context is null, no consumer is stored, or the master id is empty.
     */
    public String getMasterId(Context context)
    {
        String masterId = "";

        if (context != null)
        {
            SignOnConsumer signOnConsumer = getSignOnConsumer(context);
            if (signOnConsumer != null)
            {
                String mId = signOnConsumer.getMasterId();

                if (!TextUtils.isEmpty(mId))
                {
                    masterId = mId;
                }
            }
        }

        return masterId;
    }

    /**
     * Falls back through preferred email, email, preferred user name, display name and full name,
     * returning the first non-empty one, or "" if none is set.
     */
    public String getDisplayName(Context context)
    {
        SignOnConsumer signOnConsumer = getSignOnConsumer(context);
        if (signOnConsumer != null)
        {
            String displayName = signOnConsumer.getPreferredEmail();

            if (!TextUtils.isEmpty(displayName))
            {
                return displayName;
            }

            displayName = signOnConsumer.getEmail();

            if (!TextUtils.isEmpty(displayName))
            {
                return displayName;
            }

            displayName = signOnConsumer.getPreferredUserName();

            if (!TextUtils.isEmpty(displayName))
            {
                return displayName;
            }

            displayName = signOnConsumer.getDisplayName();

            if (!TextUtils.isEmpty(displayName))
            {
                return displayName;
            }

            displayName = signOnConsumer.getFullName();

            if (!TextUtils.isEmpty(displayName))
            {
                return displayName;
            }
        }

        return "";
    }

    /**
     * Whatever is resolved first is cached, including the noUser fallback for a null context, and
     * later calls return it without reading preferences.
     */
    private String getCurrentUser(Context context)
    {
        if (currentUser == null)
        {
            if (context == null)
            {
                currentUser = noUser;
            }
            else
            {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                currentUser = sharedPrefs.getString("current_user", noUser);
            }
        }

        return currentUser;
    }

    /**
     * Flushes the outgoing user's data before retargeting the file, then reads the incoming user's
     * data and reloads premCnt. Example: uId "abc" selects "abc.hm"; null or "" selects
     * "default.hm". The id is committed synchronously so getCurrentUser restores it in a later
     * process. A null context changes nothing.
     */
    public void setCurrentUser(Context context, String uId)
    {
        if (context != null)
        {

            getAuthStorage(context).write(context);

            currentUser = TextUtils.isEmpty(uId) ? noUser : uId;
            getAuthStorage(context).setFilename(currentUser + ".hm");
            getAuthStorage(context).read(context);

            premCnt = getAuthStorage(context).getInt("premCnt", 0);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPrefs.edit().putString("current_user", currentUser).commit();
        }
    }

    public SubscriptionOffers getSubscriptionOffers() {
        return subscriptionOffers;
    }

    public void setSubscriptionOffers(SubscriptionOffers subscriptionOffers) {
        this.subscriptionOffers = subscriptionOffers;
    }

    public Subscription getSubscription() {
        return userSubscription;
    }

    /**
     * Null is ignored, and isSubscribed is only ever raised here, never lowered.
     */
    public void setUserSubscription(Subscription userSubscription) {
        if (userSubscription != null)
        {
            this.userSubscription = userSubscription;

            if (!isSubscribed)
            {
                isSubscribed = hasValidSubscriptionLevel();
            }
        }
    }

    /**
     * True if any of the user's levels appears in any rule typed "premium", compared
     * case-insensitively. Example: levels ["12"] and a premium rule listing ["10","12"] gives
     * true.
     */
    private boolean hasValidSubscriptionLevel()
    {
        ArrayList<String> planIds = userSubscription.getSubscriptionLevels();

        ArrayList<Rule> rules = productRules.getRules();
        Iterator<Rule> rIter = rules.iterator();
        while (rIter.hasNext())
        {
            Rule rule = rIter.next();
            if (rule.getType().equalsIgnoreCase("premium"))
            {
                Iterator<String> pie = planIds.iterator();
                while (pie.hasNext())
                {
                    String planId = pie.next();

                    if (rule.getSubscriptionLevels().contains(planId))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    /**
     * Input that ProductRules.isValid rejects is dropped, so the previous rules stay in effect.
     */
    public synchronized void setProductRules(ProductRules productRules) {
        if (ProductRules.isValid(productRules))
        {
            this.productRules = productRules;
        }
    }

    /**
     * Created once, named after the current user. Later user switches retarget this same object's
     * file instead of replacing it. A null context returns null.
     */
    public AuthStorage getAuthStorage(Context context)
    {
        if (context == null)
            return null;

        if (authStorage == null)
        {
            String fileName = getCurrentUser(context) + ".hm";
            authStorage = new AuthStorage(context, fileName);
        }

        return authStorage;
    }

    public ArrayList<OfferDetail> getOfferDetails() {
        return offerDetails;
    }

    public Intent getPrivacyPolicyIntent() {
        return privacyPolicyIntent;
    }

    public void setPrivacyPolicyIntent(Intent privacyPolicyIntent) {
        this.privacyPolicyIntent = privacyPolicyIntent;
    }

    public Intent getTermsOfServiceIntent() {
        return termsOfServiceIntent;
    }

    public void setTermsOfServiceIntent(Intent termsOfServiceIntent) {
        this.termsOfServiceIntent = termsOfServiceIntent;
    }

    /**
     * Requires init to have run first, since approvedContent is only created there.
     */
    public void addApprovedContent(String articleId) {
        approvedContent.add(articleId);
    }

    public Toast getOfflineToast() {
        return offlineToast;
    }

    public void setOfflineToast(Toast offlineToast) {
        this.offlineToast = offlineToast;
    }

    /**
     * Sent only through LocalBroadcastManager, so only receivers in this app registered for
     * "k_meter_change" see it.
     */
    public void sendBroadcast(Context context, String targetId, int type, int value)
    {
        Intent updateIntent = new Intent("k_meter_change");
        updateIntent.putExtra("k_target_id", targetId);
        updateIntent.putExtra("k_type", type);
        updateIntent.putExtra("k_value", value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    public enum AuthType {
        Success,
        Error,
        NeedSubscribe
    }

    public enum AuthResponse {
        Success,
        AccountExists,
        ProviderExists,
        AccountCreated,
        Error,
        ItemAlreadyOwned,
        Done
    }
}
