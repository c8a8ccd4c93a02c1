/*
 * Runs the app's main screen. It shows a splash and starts four startup steps: the three-second
 * splash timer, the profile pull in GetProfile, the sections-then-front-pages load, and the auth
 * manager init. notifySetupComplete counts their completions. When the fourth arrives, it either
 * hands off to the forced-upgrade screen or replaces the busy fragment with the front pager,
 * unlocks navigation, fetches the launch ad and chains the legal and notification dialogs. After
 * startup it acts as the fragments' MainCallbacks hub, turning selections and web links into
 * fragment swaps or article screens, and passes DSCallbacks results on to the ContentItemListener
 * given as the request argument. Shared state lives in mFrontPages, the static mActivity and the
 * "secure_preferences" store, which keeps launch-ad, legal, prompt and per-section history between
 * launches.
 */
package com.ixrovex.universalnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCallbacks;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.interfaces.SectionsCompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ensighten.Ensighten;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.authentication.inapppurchases.RestoreSubscriptions;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.tracking.KruxAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.contentdisplay.ArticleActivity;
import com.ixrovex.universalnews.contentdisplay.ArticleDetailFragment;
import com.ixrovex.universalnews.contentdisplay.ContentPagerFragment;
import com.ixrovex.universalnews.contentdisplay.GenericWebFragment;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.frontpages.FrontPagerFragment;
import com.ixrovex.universalnews.navigation.NavigationDrawerFragment;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.specialsection.SpecialSectionItemPagerFragment;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.ForceUpgradeActivity;
import com.ixrovex.universalnews.util.GlobalExecutor;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.ViewServer;
import com.ixrovex.universalnews.wear.WearManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Main Universal News Application activity.
 * Configured to display Content Front as its initial screen.
 * Other screens are selectable via the Navigation Drawer Fragment.
 */
public class MainActivity extends BaseActivity implements MainCallbacks, DSCallbacks, IabHelperCallbacks {
    /**
     * Request code that onActivityResult matches in order to hand an activity result to iabHelper;
     * any other code skips the billing helper entirely.
     */
    public static final int IAB_REQUEST_CODE = 10001;   // InApp
    /**
     * Log tag used by the billing branch of onActivityResult.
     */
    String TAG = MainActivity.class.getName();

    /**
     * Static handle to the most recently created instance, set first thing in onCreate. The static
     * checkTTSPromptInstall needs it because it has no instance of its own, and many callbacks and
     * dialogs use it in place of this. Being static, it stays set until another instance replaces
     * it.
     */
    private static AppCompatActivity mActivity;
    /**
     * Weak handle to the current instance that is passed to UIUtilities.replaceFragment for the
     * navigation swaps (content pager, special section pager, web fragment).
     */
    private static WeakReference<MainActivity> wrActivity = null;
    private UniversalNewsApplication App;

    /**
     * Opened in onCreate as "secure_preferences". It holds the launch-ad time, the legal
     * acceptance time, the notification-prompt flag, the rate-prompt date and count, and the
     * per-section article counters.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Drawer fragment found in the layout by id; it must exist there, because onCreate,
     * enableNavigationWidgets and disableNavigationWidgets all use it without a null check.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Placeholder placed in the container during startup; notifySetupComplete replaces it with the
     * front pager once all steps have finished.
     */
    private BusyFragment mStartupBusyFragment;
    /**
     * Null until the setup count completes. onRequestPermissionsResult and onFrontPagesChanged
     * check for null, but onFrontPagesUpdated relies on it already being set.
     */
    private FrontPagerFragment mContentFrontPagerFragment;
    /**
     * Assigned only in onCreate and only when no launch ad was shown in the last 12 hours;
     * fetchLaunchAd and the animations touch it only under that same condition.
     */
    private ViewGroup mLaunchAdContainerView;

    /**
     * Front pages in display order. It starts empty, so findOrGenerateSection and
     * getFrontPageItems work even if the startup load fails. Successful loads in onCreate and
     * onFrontPagesChanged replace it, and so does onFrontPagesUpdated.
     */
    private ArrayList<FrontPageItem> mFrontPages = new ArrayList<>();

    /**
     * Last non-empty article id handed to onRecentlyViewedArticleId, which returns it when asked
     * with an empty id.
     */
    private String mRecentlyViewedArticleId = "";

    /**
     * Number of startup steps reported so far. setupMax is 4 because exactly four callers report
     * in once each: the splash (either path), GetProfile.onPostExecute, the front-pages completion
     * and the auth manager completion.
     */
    private int setupCnt = 0;
    private int setupMax = 4;

    /**
     * Computed once in onCreate from the stored launch-ad time. It decides both whether the ad
     * container is prepared and whether fetchLaunchAd requests an ad, so the two always agree.
     */
    private boolean didShowAdLast12Hours = false;
    /**
     * Set in onDestroy. The splash Runnable, the async loads and the auth callback can all arrive
     * after the activity is gone, and notifySetupComplete and handleRateThisApp check this flag to
     * do nothing in that case.
     */
    private boolean isDestroyed = false;

    /**
     * Keeps showLegalAccept from stacking a second legal dialog. It is set after show() and
     * cleared when the user accepts; since the dialog cannot be cancelled, accepting is its only
     * way out.
     */
    private boolean mAlreadyShowingLegalDialog = false;

    /**
     * Supplied through onIabHelperInitialized; while it is null, billing results reaching
     * onActivityResult are dropped.
     */
    IabHelper iabHelper = null;

    /**
     * Synchronized so that the increment and the compare happen as one step even if completions
     * arrive from different threads. The source string only names the caller.
     */
    public synchronized void notifySetupComplete(String source) {
        Ensighten.evaluateEvent(this, "notifySetupComplete", new Object[]{source});

        // Startup callbacks can outlive the activity; after onDestroy their completions are
        // ignored, so no fragment transaction or dialog is attempted on a dead activity.
        if (!isDestroyed) {
            // This method is called when certain build up steps are completed.
            // Only fully display UI when all required tasks have completed
            setupCnt += 1;

            // Equality rather than >= means the final setup runs exactly once, on the fourth
            // report. For example, splash, profile and auth bring the count to 3, and the sections
            // chain makes it 4 and triggers the branch; any later report takes the count to 5 and
            // does nothing.
            if (setupCnt == setupMax) {
                // The forced upgrade takes priority: the activity finishes without ever building
                // the front page, so none of the later steps run.
                if (checkForceUpgrade()) {
                    // Start Force Upgrade activity
                    Intent intent = new Intent(getApplicationContext(), ForceUpgradeActivity.class);
                    // CLEAR_TOP together with NEW_TASK, followed by finish(), leaves the upgrade
                    // screen on its own, with this activity gone behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Restores the user's subscriptions in the background with its dialog turned
                    // off, so it does not compete with the legal and notification dialogs shown
                    // next.
                    checkInAppPurchases(this);

                    // Load Front Fragment
                    mContentFrontPagerFragment = FrontPagerFragment.newInstance();
                    // Swaps out the startup busy fragment that onCreate placed in the same
                    // container.
                    UIUtilities.replaceFragment(R.id.container, mContentFrontPagerFragment, mActivity, false);

                    // Undoes disableNavigationWidgets from the splash by showing the status bar
                    // and unlocking the drawer. When coming from onboarding the splash never
                    // locked them, and the calls are simply repeated.
                    enableNavigationWidgets();

                    // Load Launch Ad
                    fetchLaunchAd();

                    // Show legal accept dialog
                    showLegalAccept();
                }
            }
        }
    }

    /**
     * Reads the "Min Version Android" global preference and returns true only when it parses to a
     * positive number that is greater than the installed versionCode. For example, a minimum of 42
     * with version 40 installed forces an upgrade, while 40 with 42 installed, "0", or an empty
     * value do not.
     */
    private boolean checkForceUpgrade() {
        Ensighten.evaluateEvent(this, "checkForceUpgrade", null);

        boolean shouldForceUpgrade = false;

        String minVersionCodeString = DSCacheAccessHelper.getGlobalPrefValue(this, "Min Version Android");

        // An empty or missing preference means no minimum is set, and startup goes on normally.
        if (!TextUtils.isEmpty(minVersionCodeString)) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int currentVersionCode = pInfo.versionCode;
                int minVersionCode = Integer.parseInt(minVersionCodeString);

                // A minimum of zero or below is treated as switched off, whatever the installed
                // version is.
                if (minVersionCode > 0) {
                    if (currentVersionCode < minVersionCode) {
                        // The current app's version code is lower than the one set on the production environment.
                        // Need to send the user to an activity to request an upgrade for Android.
                        shouldForceUpgrade = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, shouldForceUpgrade stays false, so the app is not
                // locked out.
                e.printStackTrace();
            }
        }

        return shouldForceUpgrade;
    }

    /**
     * Runs RestoreSubscriptions with its dialog disabled, so the restore happens silently against
     * the given activity.
     */
    private void checkInAppPurchases(Activity activity) {
        Ensighten.evaluateEvent(this, "checkInAppPurchases", new Object[]{activity});

        new RestoreSubscriptions(activity)
                .setDialogEnabled(false)
                .start();
    }

    /**
     * Shows the status bar and unlocks the navigation drawer. It is called once startup completes
     * and again when the launch ad begins sliding away.
     */
    private void enableNavigationWidgets() {
        Ensighten.evaluateEvent(this, "enableNavigationWidgets", null);

        // Enable Nav Bar
        if (Build.VERSION.SDK_INT < 16) {
            // View.SYSTEM_UI_FLAG_FULLSCREEN and its counterparts exist only from API 16, so older
            // devices toggle fullscreen through window flags instead.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // FLAG_FORCE_NOT_FULLSCREEN is added and FLAG_FULLSCREEN is cleared so that the
            // fullscreen state set by disableNavigationWidgets is removed on these devices.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Resets the system UI visibility flags set by disableNavigationWidgets; the window
            // flags are also adjusted below, in case fullscreen was requested through them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Unlock Nav Drawer
        mNavigationDrawerFragment.unlockNavigationDrawer();
    }

    /**
     * Hides the status bar and locks the drawer while the splash is showing, so the user cannot
     * open navigation before startup has finished.
     */
    private void disableNavigationWidgets() {
        Ensighten.evaluateEvent(this, "disableNavigationWidgets", null);

        // Disable Nav Bar
        if (Build.VERSION.SDK_INT < 16) {
            // The pre-16 path uses the window's fullscreen flag, which enableNavigationWidgets
            // later clears on the same path.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Lock Nav Drawer
        mNavigationDrawerFragment.lockNavigationDrawer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the already-read set on every start; onPause writes it back, so marks added by
        // onMarkContentItemRead in between are saved.
        AlreadyReadManager.getSingleInstance().readAlreadyRead(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that any callback racing the teardown already sees the
        // activity as gone.
        isDestroyed = true;

        super.onDestroy();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onNewIntent(Intent intent) {
        Ensighten.evaluateEvent(this, "onNewIntent", new Object[]{intent});

        // Handles deep links that reach an existing instance; onCreate handles the intent that
        // started the activity.
        handleDeepLinkIntent(intent);

        super.onNewIntent(intent);
    }

    /**
     * Turns an incoming intent into an ArticleActivity launch. An ACTION_VIEW intent with a data
     * URI is forwarded with the same action and data. Otherwise the "p2pid-key" extra is forwarded
     * along with "source-key", which defaults to "src-unknown". An intent with neither, such as a
     * plain launcher intent, starts nothing.
     */
    private void handleDeepLinkIntent(Intent intent) {
        Ensighten.evaluateEvent(this, "handleDeepLinkIntent", new Object[]{intent});

        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();

            // Get p2p-id if it exists within the intents extras
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // getDataString can be non-null but empty; only a non-empty URI is forwarded.
                if (!TextUtils.isEmpty(data)) {
                    // Uses the static mActivity; both callers run after onCreate has set it.
                    Intent i = new Intent(mActivity.getApplicationContext(), ArticleActivity.class);
                    i.setAction(action);
                    i.setData(intent.getData());
                    mActivity.startActivity(i);
                }
            } else {
                String slug = intent.getStringExtra("p2pid-key");
                String source = intent.getStringExtra("source-key");

                // Notification sources that give no source still reach ArticleActivity, with the
                // placeholder "src-unknown".
                if (source == null) {
                    source = "src-unknown";
                }

                // TextUtils.isEmpty covers both a missing extra and an empty one; in either case
                // no article screen is opened.
                if (!TextUtils.isEmpty(slug)) {
                    Intent i = new Intent(mActivity.getApplicationContext(), ArticleActivity.class);
                    i.putExtra("p2pid-key", slug);
                    i.putExtra("source-key", source);

                    mActivity.startActivity(i);
                }
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);

        return R.layout.activity_main;
    }

    /**
     * Shows the terms update dialog when the server's legal update stamp is positive and later
     * than the stamp stored at the last acceptance. For example, an update stamp of 1000 against a
     * stored 500 shows the dialog, and accepting stores the current time. The notification dialog
     * comes next either way: at once when no dialog is needed, or after Accept.
     */
    private void showLegalAccept() {
        Ensighten.evaluateEvent(this, "showLegalAccept", null);

        final long lastUpdateTimeSegment = AuthManager.Instance.getLegalLastUpdate(mActivity);

        // Check if we should remind the user for the new TOS / Privacy policy.
        if (!mAlreadyShowingLegalDialog && lastUpdateTimeSegment > 0L
                && lastUpdateTimeSegment > mSharedPreferences.getLong("did_show_legal", 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);

            // The message resource must contain these lower-case phrases exactly, because indexOf
            // is case-sensitive and its results set where the clickable spans start and end.
            String message = getString(R.string.tos_update_message);
            String privacyPolicy = "privacy policy";
            String termsOfService = "terms of service";

            // When the "updated since" condition holds, the "last updated" suffix is added to the
            // message and to the search phrase, so the terms link covers the phrase and its suffix
            // together.
            if (com.ixrovex.subscription.util.UIUtilities.showUpdatedSinceTOS(this)){
                // Keeps the original phrase to search for, because termsOfService is reassigned to
                // the longer text on the next lines.
                String tosToReplace = String.copyValueOf(termsOfService.toCharArray());

                String lastUpdateString = getString(R.string.tos_update_last);
                // Formats the append template with the "last updated" text; the result follows
                // "terms of service" directly in the message.
                String tosLastUpdateKey = getString(R.string.tos_update_last_append, lastUpdateString);
                termsOfService = termsOfService + tosLastUpdateKey;

                // Only the phrase itself is replaced, so the rest of the message text stays as the
                // resource gives it.
                message = message.replace(tosToReplace, termsOfService);
            }

            // A SpannableString lets the colour and the two link spans be attached to parts of the
            // same text.
            final SpannableString messageSpannable = new SpannableString(message);

            ClickableSpan clickPrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Ensighten.evaluateEvent(this, "onClick", new Object[]{widget});

                    // Opens the privacy policy URL from resources in whatever app handles
                    // ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacy_policy_url))));
                }
            };

            ClickableSpan clickTerms = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Ensighten.evaluateEvent(this, "onClick", new Object[]{widget});

                    // Opens the terms of use URL from resources in whatever app handles
                    // ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.terms_of_use_url))));
                }
            };

            // The colour span covers the whole message first; the link spans then sit over their
            // two phrases.
            messageSpannable.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(mActivity,
                                    R.color.legal_accept_message)),
                    0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Overwrite "Privacy Policy" and "Term of Service" with ClickableSpan
            messageSpannable.setSpan(clickPrivacy,
                    message.indexOf(privacyPolicy),
                    message.indexOf(privacyPolicy) + privacyPolicy.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Uses the possibly extended termsOfService, so its span ends after the appended "last
            // updated" text.
            messageSpannable.setSpan(clickTerms,
                    message.indexOf(termsOfService),
                    message.indexOf(termsOfService) + termsOfService.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            builder.setMessage(messageSpannable).setTitle(R.string.tos_update_title);
            // Accepting stores the current time as the acceptance stamp, so the check above fails
            // until the server reports a later update. It then moves on to the notification
            // dialog.
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, id});

                    mSharedPreferences.edit().putLong("did_show_legal", System.currentTimeMillis()).apply();
                    dialog.dismiss();
                    mAlreadyShowingLegalDialog = false;

                    showPersonalizedNotificationsDialog();
                }
            });

            // The dialog cannot be cancelled, so Accept is the only way out and the acceptance is
            // always recorded.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
            // Set only after show(), so a second call in the meantime takes the else branch and
            // goes straight to the notification dialog.
            mAlreadyShowingLegalDialog = true;

            // The message TextView can be looked up only after show(). LinkMovementMethod is
            // needed so that taps reach the ClickableSpans; without it, the links look right but
            // do nothing.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            showPersonalizedNotificationsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up shared fields and the drawer, shows the splash, prepares the launch ad,
        // configures tracking and ad defaults, places the busy fragment and starts the async
        // startup steps that report to notifySetupComplete. It then handles the launch deep link
        // and the advertising id.
        super.onCreate(savedInstanceState);

        // Set first, because handleDeepLinkIntent, the dialogs and several callbacks use the
        // static reference.
        mActivity = this;
        App = (UniversalNewsApplication)getApplication();
        wrActivity = new WeakReference<>(this);
        // Must be opened before showSplashScreen, because when coming from onboarding the splash
        // step can already report to notifySetupComplete.
        mSharedPreferences = getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        // Setup Navigation Drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer toggle is wired up before showSplashScreen, which may lock it through
        // disableNavigationWidgets.
        mNavigationDrawerFragment.setupDrawerToggle((DrawerLayout) findViewById(R.id.drawer_layout));

        // Show splash screen
        showSplashScreen();

        // Check if Launch ad was shown within last 12 hours
        didShowAdLast12Hours = didShowAdLast12Hours(mSharedPreferences.getLong("prefs_last_show_date", 0));

        // With the default stored time of 0 the difference is huge, so a first launch always
        // prepares and later shows the launch ad.
        if (!didShowAdLast12Hours) {
            // Consume long clicks on the ad container
            mLaunchAdContainerView = (ViewGroup) findViewById(R.id.launch_ad_container);
            // The listener returns true so long presses on the ad container are consumed and do
            // not reach anything behind it.
            mLaunchAdContainerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Ensighten.evaluateEvent(this, "onLongClick", new Object[]{v});

                    return true;
                }
            });

            // Log that user was shown the ad because we should only show the ad once within 12 hours
            SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
            // The 12-hour window starts now, at launch, whether or not the ad later loads.
            prefsEditor.putLong("prefs_last_show_date", new Date().getTime());
            prefsEditor.apply();
        }

        // Init Adobe config
        Config.setContext(getApplicationContext());
        // Turns on debug logging in the Adobe Mobile SDK configuration.
        Config.setDebugLogging(true);

        // Set default ads info
        AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper.getGlobalPrefValue(this, "Default Ad Zone"));
        // The ad defaults come from cached global preferences; GetProfile sets them again after
        // pulling a fresh profile.
        AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(this, "Ad Unit ID"));

        // Krux tracking of app launches
        KruxAnalytics.getSingleInstance().trackAppLaunch(getApplicationContext());

        // The busy fragment fills the container until notifySetupComplete replaces it with the
        // front pager.
        mStartupBusyFragment = new BusyFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mStartupBusyFragment)
                .commit();

        // Get Profile
        new GetProfile().executeOnExecutor(GlobalExecutor.getInstance(getApplicationContext()).getExecutor(), (Void) null);

        // Init sections
        App.getDataManager().getSections(DataManager.DataSource.NETWORK, new SectionsCompletionListener() {
            @Override
            public void onCompletion(ArrayList<SectionItem> sectionItems) {
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{sectionItems});

                // Front pages are requested only after the sections have been loaded from the
                // network.
                App.getDataManager().getFrontPageItems(true, new CompletionListener() {
                    @Override
                    public void onCompletion(boolean success, Object result) {
                        Ensighten.evaluateEvent(this, "onCompletion", new Object[]{success, result});

                        // On failure mFrontPages keeps its previous value, which is the empty list
                        // on a fresh start.
                        if (success) {
                            mFrontPages = (ArrayList<FrontPageItem>) result;
                        }

                        // Reports completion whether or not the load succeeded, so a failed load
                        // does not hold up startup.
                        notifySetupComplete("App.getDataManager().getSections()");
                    }
                });
            }
        });

        // init Auth manager
        AuthManager.Instance.init(getApplicationContext(), new AuthManager.CompletionListener() {
            @Override
            public void onCompletion(AuthManager.AuthResponse responseCode, final String msg) {
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{responseCode, msg});

                // Counts toward startup before the rate prompt and the paywall exclusions. If this
                // is the fourth report, the front pager is created before the exclusions are
                // added.
                notifySetupComplete("AuthManager.Instance.init()");

                // Handle Rate this app prompt
                handleRateThisApp();

                // Exclude paywall from certain domains
                AuthManager.Instance.addPaywallExclusion("photogallery");
                // Each call adds one more name to the paywall exclusions; the four calls run every
                // time this completion fires.
                AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideo");
                AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");
            }
        });

        ViewServer.get(this).addWindow(this);

        // savedInstanceState may carry the "resolving_error" flag written in onSaveInstanceState.
        WearManager.getInstance(this).setRetryActivity(this, savedInstanceState);

        // Handle deeplinks
        handleDeepLinkIntent(getIntent());

        // Controlled by a resource flag; when it is false, the advertising id is never fetched or
        // stored.
        if (mActivity.getResources().getBoolean(R.bool.is_cart_abandon_enabled)) {
            // The advertising id lookup blocks, and Google Play services refuses it on the main
            // thread, so it runs in an AsyncTask.
            AsyncTask<Void, Void, String> taskAdvertisingId = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

                    AdvertisingIdClient.Info adInfo = null;

                    // Each lookup failure is only logged and leaves adInfo null.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String id = null;

                    // A null adInfo makes getId throw NullPointerException, which is caught so
                    // that id stays null.
                    try {
                        id = adInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return id;
                }

                @Override
                protected void onPostExecute(String advertId) {
                    Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{advertId});

                    // Stored in the default shared preferences, not in "secure_preferences". A
                    // null id removes the key, because putString with null acts like remove.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(mActivity.getResources().getString(R.string.advertising_id_key), advertId);
                    editor.commit();
                }

            };

            // execute runs the task on AsyncTask's default serial executor, not on the global
            // executor used by GetProfile.
            taskAdvertisingId.execute();
        }
    }

    /**
     * Set only while the notification dialog is being shown. buttonManageNotifications dismisses
     * it directly, and onConfigurationChanged dismisses it if it is showing.
     */
    private AlertDialog mNotificationDialog;

    /**
     * Shows the notification dialog at most once per install, and only when the auth manager has
     * at least one notification segment. With no segments the flag stays false, so a later launch
     * checks again.
     */
    private void showPersonalizedNotificationsDialog() {
        Ensighten.evaluateEvent(this, "showPersonalizedNotificationsDialog", null);

        // Cleared on every call so that a dialog from an earlier call is not mistaken for the
        // current one.
        mNotificationDialog = null;

        if (!mSharedPreferences.getBoolean("did_show_personalized_notifications", false)) {
            final List<JSONObject> segments = AuthManager.Instance.getNotificationSegments(this);

            if (segments != null && segments.size() != 0) {
                // The inflated layout supplies the "Manage Now" action, which
                // buttonManageNotifications handles; Close is the dialog's own negative button.
                View view = getLayoutInflater().inflate(R.layout.personalize_notifications_dialog, null);
                mNotificationDialog = new AlertDialog.Builder(this)
                        .setView(view)
                        // Set up the buttons
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Close only records the choice with Answers and the analytics
                                // tracker; the dialog dismisses itself.
                                Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, whichButton});

                                // Fabric
                                Answers.getInstance().logCustom(new CustomEvent("What's New Modal")
                                        .putCustomAttribute("User Action", "Close"));

                                // GA
                                Tracker t = UniversalNewsApplication.getGoogleAnalyticsTracker();
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("Notifications Setup")
                                        .setAction("What's New Modal")
                                        .setLabel("Close")
                                        .build());
                            }
                        })
                        .create();
                mNotificationDialog.show();

                // The shown flag is written as soon as the dialog appears, so it is not shown
                // again even if it is closed by rotation or by leaving the app.
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.putBoolean("did_show_personalized_notifications", true);
                prefsEditor.apply();
            }
        }
    }

    /**
     * The public (View) signature fits an XML onClick handler. It may be called only while
     * mNotificationDialog is set, because it dismisses it without a null check. It logs the
     * choice, opens EditNotificationsActivity with source "prompt" and reports the panel opening.
     */
    public void buttonManageNotifications(View v) {
        Ensighten.evaluateEvent(this, "buttonManageNotifications", new Object[]{v});

        mNotificationDialog.dismiss();

        // Fabric
        Answers.getInstance().logCustom(new CustomEvent("What's New Modal")
                .putCustomAttribute("User Action", "Manage Now"));

        // GA
        Tracker t = UniversalNewsApplication.getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Notifications Setup")
                .setAction("What's New Modal")
                .setLabel("Manage Now")
                .build());

        Intent intent = new Intent(this, EditNotificationsActivity.class);
        Bundle b = new Bundle();
        b.putString("source", "prompt");
        intent.putExtras(b);
        startActivity(intent);

        // Adobe Onboarding Tracking
        OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(
                mActivity.getApplication(),
                "prompt",
                AuthManager.Instance.isLoggedIn(),
                AuthManager.Instance.getMasterId(mActivity));
    }

    /**
     * Reports the "Splash" startup step exactly once on either path. Coming back from onboarding,
     * it reports at once and leaves navigation alone. Otherwise it locks navigation, shows the
     * splash view and, after 3000 ms, removes the view and reports.
     */
    private void showSplashScreen() {
        Ensighten.evaluateEvent(this, "showSplashScreen", null);

        final Intent myIntent = getIntent(); // gets the previously created intent

        // if this is true then we are returning from onboarding so we should not handle the splash screen
        if (myIntent.getBooleanExtra("fromOnboarding", false)) {
            // No splash is shown and no navigation is locked when returning from onboarding; only
            // the step count moves forward.
            notifySetupComplete("Splash");
        } else {
            disableNavigationWidgets();

            // The splash view must be in the layout; once removed in the Runnable, updateSplash
            // finds nothing and does nothing.
            final View splashView = findViewById(R.id.splash);
            splashView.setVisibility(View.VISIBLE);
            // The Handler is created in onCreate, so the Runnable runs on the main thread. It
            // fires even if the activity is destroyed, in which case notifySetupComplete ignores
            // the report.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Ensighten.evaluateEvent(this, "run", null);

                            ((ViewGroup) splashView.getParent()).removeView(splashView);
                            notifySetupComplete("Splash");
                        }
                    },
                    3000L
            );
        }
    }


    /**
     * Shows the Rate This App prompt to users with an active subscription when it is due.
     */
    private void handleRateThisApp() {
        // Runs from the auth manager completion, once subscription data is present.
        Ensighten.evaluateEvent(this, "handleRateThisApp", null);

        // The auth callback can arrive after teardown, and no dialog is built then.
        if (mActivity != null && !isDestroyed) {
            boolean showRateThisAppPopup = false;
            boolean hasActiveSubscription = doesUserHaveActiveSubscription();
            if (hasActiveSubscription) {
                // Reached only for subscribers. With the stored date and count defaults of 0, the
                // first four checks after 30 days only increase the count, from 0 to 4, and the
                // fifth shows the prompt.
                boolean didShowRateMeLast30Days = didShowRateMeLast30DaysOrNot3Times(mSharedPreferences.getLong("prefs_last_prompt_rate_date", 0));
                if (!didShowRateMeLast30Days) {
                    showRateThisAppPopup = true;
                }
            }

            if (showRateThisAppPopup) {
                // Show rate this app popup
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The rating choice stores -1 as the date, which makes the check return true from
                // then on, so the prompt never comes back.
                builder.setPositiveButton(R.string.rate_us_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, id});

                        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                        prefsEditor.putLong("prefs_last_prompt_rate_date", -1);
                        prefsEditor.apply();

                        // Tries the Play Store app link first and falls back to the web store page
                        // if no app handles the market scheme.
                        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                        }
                    }
                });
                // Declining stores the current time and resets the count to 0. That restarts the
                // cycle: 30 days, then four more qualifying launches. Dismissing without a button
                // changes nothing, so the prompt comes back on the next qualifying launch.
                builder.setNegativeButton(R.string.rate_us_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Ensighten.evaluateEvent(this, "onClick", new Object[]{dialog, id});

                        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                        prefsEditor.putLong("prefs_last_prompt_rate_date", new Date().getTime());
                        prefsEditor.putInt("prefs_last_prompt_rate_count", 0);
                        prefsEditor.apply();
                    }
                });

                builder.setTitle(mActivity.getResources().getString(R.string.rate_us_title));

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * True only for a logged-in user with at least one subscription level that equals some offer's
     * subscription level. For example, levels A and B against an offer for B give true; a
     * logged-out user always gets false.
     */
    private boolean doesUserHaveActiveSubscription() {
        Ensighten.evaluateEvent(this, "doesUserHaveActiveSubscription", null);

        boolean hasActiveSubscription = false;

        if (AuthManager.Instance.isLoggedIn()) {
            AuthManager manager = AuthManager.Instance;
            Subscription userSubs = manager.getSubscription();

            // get user levels
            List<String> userSubscriptions = userSubs.getSubscriptionLevels();

            // get offer details, compare levels
            List<OfferDetail> offerDetails = manager.getOfferDetails();

            // Validate: check if user subscription-level matches one of the offers
            for (String level : userSubscriptions) {
                // break leaves only the inner loop; the outer loop goes on, but the result is
                // already true and cannot change back.
                for (OfferDetail offerDetail : offerDetails) {
                    if(offerDetail.getSubscription_level().equals(level)) {
                        hasActiveSubscription = true;
                        break;
                    }
                }
            }
        }

        return hasActiveSubscription;
    }

    /**
     * Static so it can be called without an instance; it goes through the static mActivity and
     * does nothing if there is none or it is finishing.
     */
    public static void checkTTSPromptInstall() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.MainActivity",
                "checkTTSPromptInstall", null);

        if (mActivity != null && !mActivity.isFinishing()) {
            WearManager.getInstance(mActivity).checkTTSPromptInstall(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts Adobe lifecycle collection and asks the application to initialise the auth
        // manager on every resume.
        Config.collectLifecycleData();
        ((UniversalNewsApplication)getApplication()).initAuthManager();
    }

    /**
     * True when fewer than 12 hours (43,200,000 ms) have passed since lastShowDateMillis. For
     * example, a stamp from 11 hours ago gives true and one from 13 hours ago gives false; the
     * default 0 always gives false.
     */
    private boolean didShowAdLast12Hours(long lastShowDateMillis) {
        Ensighten.evaluateEvent(this, "didShowAdLast12Hours", new Object[]{lastShowDateMillis});

        Date now = new Date();
        long millisMinimumTimeBetweenAdTriggers = 12L * 60 * 60 * 1000;
        return (now.getTime() - lastShowDateMillis) < millisMinimumTimeBetweenAdTriggers;
    }


    /**
     * Returns false only when the last prompt is at least 30 days old and the try count
     * has passed 3; otherwise the try count is increased (once 30 days have passed) and true is returned.
     * A last show date of -1 means the user already chose to rate the app.
     */
    private boolean didShowRateMeLast30DaysOrNot3Times(long lastShowDateMillis) {
        Ensighten.evaluateEvent(this, "didShowRateMeLast30DaysOrNot3Times", new Object[]{lastShowDateMillis});

        // The -1 stamp written by the rating choice makes every later check return true, so no
        // prompt is shown.
        if (lastShowDateMillis == -1) {
            return true;
        }
        Date now = new Date();
        // 30L makes the product a long; 30 days is 2,592,000,000 ms, which would overflow an int
        // multiplication.
        long millisMinimumTimeBetweenAdTriggers = 30L * 24 * 60 * 60 * 1000;
        boolean didShowRateMe30Days = (now.getTime() - lastShowDateMillis) < millisMinimumTimeBetweenAdTriggers;
        // The count goes up only on checks made at least 30 days after the stored date, and the
        // date itself does not change, so each such launch counts.
        if (!didShowRateMe30Days) {
            int tryCount = mSharedPreferences.getInt("prefs_last_prompt_rate_count", 0);
            // Counts 0 to 3 are raised by one and return true; only a count of 4 or more returns
            // false and lets the prompt show.
            if (tryCount <= 3) {
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.putInt("prefs_last_prompt_rate_count", tryCount + 1);
                prefsEditor.apply();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Saves the already-read set that onStart loaded and onMarkContentItemRead added to.
        AlreadyReadManager.getSingleInstance().writeAlreadyRead(this);

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});

        // Reapplies the splash drawables for the new configuration, but only while the splash view
        // is still in the layout.
        updateSplash();
        super.onConfigurationChanged(newConfig);

        // The notification dialog is dismissed on any configuration change; its shown flag was
        // already stored, so it will not come back.
        if (mNotificationDialog != null && mNotificationDialog.isShowing()) {
            mNotificationDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Ensighten.evaluateEvent(this, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults});

        switch (requestCode) {
            // Request code 13 is handled here as the location permission: a grant is forwarded to
            // the front pager if it exists, and a denial or a cancellation (empty results) is
            // ignored.
            case 13: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && mContentFrontPagerFragment != null) {
                    mContentFrontPagerFragment.handleLocationPermissionGranted();
                }
                break;
            }
        }
    }

    /**
     * Reloads the splash background and logo and applies them; it does nothing once the splash
     * view has been removed.
     */
    private void updateSplash() {
        Ensighten.evaluateEvent(this, "updateSplash", null);

        View splashView = findViewById(R.id.splash);
        if (splashView != null) {
            ImageView splashLogoImageView = (ImageView) findViewById(R.id.splashLogo);
            Drawable splashBg = ResourcesCompat.getDrawable(getResources(), R.drawable.splash_bg, null);
            Drawable splashLogo = ResourcesCompat.getDrawable(getResources(), R.drawable.splash, null);

            // setBackground exists only from Jelly Bean, so older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                splashView.setBackgroundDrawable(splashBg);
            } else  {
                splashView.setBackground(splashBg);
            }

            splashLogoImageView.setImageDrawable(splashLogo);
        }
    }

    @Override
    protected void onResumeFragments() {
        Ensighten.evaluateEvent(this, "onResumeFragments", null);

        super.onResumeFragments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs first for every result; the billing branch may call it a second time when the
        // helper does not take the result.
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case IAB_REQUEST_CODE:
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
                // Returning here also skips the WearManager forwarding after the switch for this
                // request code.
                if (iabHelper == null) return;

                // Pass on the activity result to the helper for handling
                if (iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }

                break;

            // 2020 is the text-to-speech voice data check: on a pass the engine is initialised;
            // otherwise the data installer is started.
            case 2020:
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // success, create the TTS instance
                    WearManager.getInstance(mActivity).initTextToSpeech();
                } else {
                    // missing data, install it
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
                break;
        }

        // Every other result, including text-to-speech and unknown codes, is also passed to
        // WearManager for its Google API client handling.
        WearManager.getInstance(mActivity)
                .handleGoogleApiClientActivityResult(requestCode, resultCode);
    }

    /*--------------------------------------------------*/
    /*----------------- MainFragment -------------------*/
    /*--------------------------------------------------*/

    @Override
    public void onContentItemSelected(String parentId, String parentName, ArrayList<ContentItem> contentItems, String contentItemId) {
        Ensighten.evaluateEvent(this, "onContentItemSelected", new Object[]{parentId, parentName, contentItems, contentItemId});

        // parentName is dropped; both overloads end in the same fragment swap.
        onContentItemSelected(parentId, contentItems, contentItemId);
    }

    @Override
    public void onContentItemSelected(String parentId, ArrayList<ContentItem> contentItems, String contentItemId) {
        Ensighten.evaluateEvent(this, "onContentItemSelected", new Object[]{parentId, contentItems, contentItemId});

        if (this != null && !isFinishing()) {
            // Looks the parent up among the loaded front pages and falls back to a blank section
            // if it is not found.
            FrontPageItem frontPageItem = findOrGenerateSection(parentId);

            Fragment frag = ContentPagerFragment.newInstance(frontPageItem, contentItemId, contentItems);

            // Replaces the container content through the weak reference, so the content pager
            // takes the place of the current screen.
            UIUtilities.replaceFragment(R.id.container, frag, wrActivity);
        }
    }

    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> specialSectionItems, String selectedItemName) {
        Ensighten.evaluateEvent(this, "onSpecialSectionItemSelected", new Object[]{specialSectionItems, selectedItemName});

        if (this != null && !isFinishing()) {
            // The special section pager gets the full list and the selected item's name.
            Fragment frag = SpecialSectionItemPagerFragment.newInstance(specialSectionItems, selectedItemName);

            UIUtilities.replaceFragment(R.id.container, frag, wrActivity);
        }
    }

    /**
     * Linear search of mFrontPages by id. When nothing matches, it returns a FrontPageItem
     * wrapping an empty SectionItem. For example, parentId "123" with no matching page gives that
     * blank item, not null, so callers always get an item.
     */
    private FrontPageItem findOrGenerateSection(String parentId) {
        Ensighten.evaluateEvent(this, "findOrGenerateSection", new Object[]{parentId});

        for(FrontPageItem item : mFrontPages) {
            if (item.getId().equals(parentId)) {
                return item;
            }
        }

        SectionItem section = new SectionItem();
        FrontPageItem item = new FrontPageItem(section);

        return item;
    }

    private String getSectionAdZone(String parentId) {
        Ensighten.evaluateEvent(this, "getSectionAdZone", new Object[]{parentId});

        String adZone = "";

        try {
            Integer.parseInt(parentId);
        } catch (NumberFormatException e) {
        }

        return adZone;
    }

    @Override
    public void onShowOfflineMessage() {
        Ensighten.evaluateEvent(this, "onShowOfflineMessage", null);

        NetworkUtilities.showOfflineToast(this);
    }

    @Override
    public ArrayList<FrontPageItem> getFrontPageItems() {
        Ensighten.evaluateEvent(this, "getFrontPageItems", null);

        // Returns the list itself, not a copy, so fragments see later replacements only if they
        // ask again.
        return mFrontPages;
    }

    /**
     * Takes the reordered, visible pages as the new list and asks the front pager to refresh. Only
     * call this after startup, because the fragment is used without a null check.
     */
    @Override
    public void onFrontPagesUpdated(ArrayList<FrontPageItem> orderedVisibleFrontPageItems) {
        Ensighten.evaluateEvent(this, "onFrontPagesUpdated", new Object[]{orderedVisibleFrontPageItems});

        mFrontPages = null;
        mFrontPages = orderedVisibleFrontPageItems;

        mContentFrontPagerFragment.updateFrontPagesPostReorderHide();
    }

    /**
     * Reloads the front pages from the data manager and passes them, with the taxonomy item that
     * changed, to the front pager. A failed reload leaves the current list and screen as they are.
     */
    @Override
    public void onFrontPagesChanged(final TaxonomyItem item) {
        Ensighten.evaluateEvent(this, "onFrontPagesChanged", new Object[]{item});

        App.getDataManager().getFrontPageItems(true, new CompletionListener() {
            @Override
            public void onCompletion(boolean success, Object result) {
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{success, result});

                if (success) {
                    mFrontPages = (ArrayList<FrontPageItem>) result;

                    if (mContentFrontPagerFragment != null) {
                        mContentFrontPagerFragment.updateFrontPages(mFrontPages, item);
                    }
                }
            }
        });
    }

    @Override
    public void onMarkContentItemRead(String contentItemId) {
        Ensighten.evaluateEvent(this, "onMarkContentItemRead", new Object[]{contentItemId});

        AlreadyReadManager.getSingleInstance().add(contentItemId);
    }

    /**
     * Starts the followed-topic request with this activity as DSCallbacks and the listener as the
     * request argument. The results come back through onContentItemsReceived or
     * onContentItemNotReceived, which cast that argument back to ContentItemListener.
     */
    @Override
    public void onFetchTopicContentItems(String followedTopicId, int count, ContentItemListener listener) {
        Ensighten.evaluateEvent(this, "onFetchTopicContentItems", new Object[]{followedTopicId, count, listener});
        new DSWebCacheInterface.GetContentForFollowedTopicItem()
                .executeOnExecutor(GlobalExecutor.getInstance(getApplicationContext()).getExecutor(),
                        this, followedTopicId, true, count, listener);
    }

    /**
     * Routes a tapped link. Offline, it only shows a toast. A site URL with a slug is loaded as an
     * article, Play Store links open externally, and anything else opens in a web fragment.
     */
    @Override
    public void onWebLinkClicked(final String url) {
        Ensighten.evaluateEvent(this, "onWebLinkClicked", new Object[]{url});

        if (!NetworkUtilities.isOnline(mActivity)) {
            NetworkUtilities.showOfflineToast(mActivity);
        }
        else {
            // Links whose slug is empty, or that are not on the site's base URL, fall through to
            // the Play Store check or the web fragment.
            String baseName = ContentUtilities.getSlug(url);
            if (!TextUtils.isEmpty(baseName) && url.contains(getString(R.string.base_url))) {
                LoadAndDisplayOrphanContentItem loadOrphan = new LoadAndDisplayOrphanContentItem();
                // Parameters are content id, section id and URL, in the order
                // LoadAndDisplayOrphanContentItem reads them. For example, slug "abc-story"
                // becomes "p2p-abc-story" here and "p2p-abc" after the "-story" strip.
                loadOrphan.execute("p2p-" + baseName, String.valueOf(1000001), url);
            }
            else if (url.contains("https://play.google.com/store/apps/details")) {
                Uri uri = Uri.parse(url);
                startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
            }
            else {
                addWebFragment(url);
            }
        }
    }

    /**
     * Shows one article outside any section, under a synthetic parent section with id 1000001, the
     * same id passed when orphan items are loaded.
     */
    public void addSingleContentFragment(final ContentItem contentItem) {
        Ensighten.evaluateEvent(this, "addSingleContentFragment", new Object[]{contentItem});

        if (this != null && !isFinishing()) {
            SectionItem independentItemParent = new SectionItem();
            independentItemParent.setId(1000001);
            independentItemParent.setAdzone(getSectionAdZone(""));

            FrontPageItem frontPageItem = new FrontPageItem(independentItemParent);
            Fragment frag = ArticleDetailFragment.newInstance(frontPageItem, contentItem, "");

            // The fragment is added on top of the current one and put on the back stack, so Back
            // returns to the previous screen. commitAllowingStateLoss allows the commit when this
            // is reached from onPostExecute after the state has been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, frag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public void addWebFragment(String url) {
        Ensighten.evaluateEvent(this, "addWebFragment", new Object[]{url});

        if (this != null && !isFinishing()) {
            // Unlike addSingleContentFragment, this replaces the current fragment.
            Fragment frag = GenericWebFragment.newInstance(url);
            UIUtilities.replaceFragment(R.id.container, frag, wrActivity);
        }
    }

    /*---------------------------------------------*/
    /*----------------- DSCallbacks ---------------*/
    /*---------------------------------------------*/

    @Override
    public void onContentItemReceived(ContentItem contentItem, String url, Object arg) {
        Ensighten.evaluateEvent(this, "onContentItemReceived", new Object[]{contentItem, url, arg});

        // arg must be the ContentItemListener given with the request; unlike the other relays
        // there is no null check.
        ContentItemListener listener = (ContentItemListener)arg;
        listener.onContentItemReceived(contentItem, url);
    }

    @Override
    public void onContentItemNotReceived(String url, Object arg) {
        Ensighten.evaluateEvent(this, "onContentItemNotReceived", new Object[]{url, arg});

        // Requests made without a listener end here without any effect.
        if (arg != null) {
            ContentItemListener listener = (ContentItemListener)arg;
            listener.onContentItemNotReceived(url);
        }
    }

    @Override
    public void onContentItemComplete(ContentItem contentItem, String url, Object arg) {
        Ensighten.evaluateEvent(this, "onContentItemComplete", new Object[]{contentItem, url, arg});
    }

    @Override
    public void onContentItemsReceived(ArrayList<ContentItem> contentItems, String url, Object arg) {
        Ensighten.evaluateEvent(this, "onContentItemsReceived", new Object[]{contentItems, url, arg});

        // Relays a list result to the listener passed as the request argument, if there is one.
        if (arg != null) {
            ContentItemListener listener = (ContentItemListener)arg;
            listener.onContentItemsReceived(contentItems, url);
        }
    }

    @Override
    public void onContentItemsComplete(ArrayList<ContentItem> contentItems, String url, Object arg) {
        Ensighten.evaluateEvent(this, "onContentItemsComplete", new Object[]{contentItems, url, arg});
    }


    /**
     * Requests the launch ad only when none was shown in the past 12 hours, using the zone from
     * the "Launch Ad Zone" preference. A failure hides the container and stops it from consuming
     * long presses; a received ad view slides the container up.
     */
    private void fetchLaunchAd() {
        Ensighten.evaluateEvent(this, "fetchLaunchAd", null);

        if (!didShowAdLast12Hours) {
            String adZone = DSCacheAccessHelper.getGlobalPrefValue(this, "Launch Ad Zone");

            AdMobDFP.Ad.INSTANCE.initFrontAd(mActivity, R.id.dfp_ad_container, adZone, true, true, mLaunchAdContainerView, new AdResponseCallbacks() {

                @Override
                public void onReceiveAd(Bitmap adBitmap) {
                    // A bitmap result changes nothing here; only the View result starts the
                    // slide-up animation.
                    Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{adBitmap});
                    // Do nothing
                }

                @Override
                public void onFailedReceivingAd(String message) {
                    Ensighten.evaluateEvent(this, "onFailedReceivingAd", new Object[]{message});

                    // Hiding the container and removing its long-click consumer leaves the screen
                    // as if no ad had been requested.
                    mLaunchAdContainerView.setVisibility(View.GONE);
                    mLaunchAdContainerView.setOnLongClickListener(null);
                }

                @Override
                public void onReceiveAd(View adView) {
                    Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{adView});

                    animateUpLaunchAd(adView);
                }
            });
        }
    }

    /**
     * Slides the ad container up from 2000 px below to its place over 1000 ms. When it ends, a
     * placeholder is shown if the ad view failed its check, and only then is the close button
     * wired up.
     */
    private void animateUpLaunchAd(final View adView) {
        Ensighten.evaluateEvent(this, "animateUpLaunchAd", new Object[]{adView});

        mLaunchAdContainerView.setVisibility(View.VISIBLE);

        // The TranslateAnimation values are absolute pixels, so the start is 2000 px below the
        // final position whatever the screen size.
        Animation newAnimation = new TranslateAnimation(0, 0, 2000, 0);
        newAnimation.setDuration(1000);

        newAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});

                // Show place holder when failed request
                if (!AdMobDFP.isAdViewOK(adView)){
                    AdMobDFP.showPlaceholderView(mActivity, adView);
                }

                //Enable the close button only after the ad slides up all the way
                MainActivity.this.findViewById(R.id.launch_ad_close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                        animateDownLaunchAd();
                    }
                });
            }
        });

        // Clears any earlier animation before attaching and starting the new one, so two slides
        // never run at once.
        mLaunchAdContainerView.clearAnimation();
        mLaunchAdContainerView.setAnimation(newAnimation);
        newAnimation.start();
    }

    /**
     * Reverse of the slide-up: it moves the container 2000 px down over 1000 ms. Navigation is
     * unlocked as the slide starts, and the container is hidden when it ends.
     */
    private void animateDownLaunchAd() {
        Ensighten.evaluateEvent(this, "animateDownLaunchAd", null);

        Animation newAnimation = new TranslateAnimation(0, 0, 0, 2000);
        newAnimation.setDuration(1000);
        newAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});

                // Navigation is unlocked when the ad begins to leave, not after it has gone.
                enableNavigationWidgets();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});

                // Clearing the animation before GONE stops the finished animation from keeping the
                // view drawn in its final place.
                mLaunchAdContainerView.clearAnimation();
                mLaunchAdContainerView.setVisibility(View.GONE);
            }
        });

        mLaunchAdContainerView.clearAnimation();
        mLaunchAdContainerView.setAnimation(newAnimation);
        newAnimation.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        Ensighten.evaluateEvent(this, "onSaveInstanceState", new Object[]{outState});

        super.onSaveInstanceState(outState);
        // Saves WearManager's error-resolution state; onCreate passes the restored bundle back to
        // WearManager.
        outState.putBoolean("resolving_error", WearManager.getInstance(mActivity).isResolvingError());
    }

    /**
     * Works as both getter and setter. An empty id returns the stored one, and a non-empty id is
     * stored and returned. For example, storing "42" and then asking with "" returns "42".
     */
    @Override
    public String onRecentlyViewedArticleId(String articleId) {
        Ensighten.evaluateEvent(this, "onRecentlyViewedArticleId", new Object[]{articleId});

        if (TextUtils.isEmpty(articleId)) {
            articleId = mRecentlyViewedArticleId;
        }
        else {
            mRecentlyViewedArticleId = articleId;
        }
        return articleId;
    }

    /**
     * Pulls the profile on the global executor, then reloads the ad unit settings from the cache,
     * which the pull may have refreshed, and reports one startup step.
     */
    private class GetProfile extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

            DSWebCacheInterface.PullProfileAndCache(MainActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{result});

            super.onPostExecute(result);

            // Reload the ad unit settings now that the profile has been pulled
            AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper.getGlobalPrefValue(MainActivity.this, "Default Ad Zone"));
            AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(MainActivity.this, "Ad Unit ID"));

            // Reports completion after the ad settings are reloaded, so the launch ad fetched at
            // the end of setup uses the new values.
            notifySetupComplete("GetProfile()");
        }
    }

    /**
     * Increments and returns a per-section counter kept under "number_of_articles_per_section"
     * followed by the parent id. For example, parentId "7" uses key
     * "number_of_articles_per_section7", and its first call stores and returns 1.
     */
    @Override
    public int onTickStoryViewedInSection(String parentId, String sectionIndex) {
        Ensighten.evaluateEvent(this, "onTickStoryViewedInSection", new Object[]{parentId, sectionIndex});

        int currentSectionVisited = mSharedPreferences.getInt("number_of_articles_per_section" + parentId, 0);
        currentSectionVisited = currentSectionVisited + 1;

        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt("number_of_articles_per_section" + parentId, currentSectionVisited);
        prefsEditor.apply();

        return currentSectionVisited;
    }


    /*----------------------------------------------*/
    /*----------------- LoadAndDisplayOrphanContentItem ------------------*/
    /*----------------------------------------------*/

    private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, ContentItem> {
        /**
         * Loads one article by content id in the background and shows it; a null result falls back
         * to showing the URL in a web fragment. The fields keep the parameters for onPostExecute.
         */
        String contentId;
        String sectionId;
        String url;

        @Override
        protected ContentItem doInBackground(String... params) {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

            contentId = params[0];
            sectionId = params[1];
            url = params[2];
            // Strips "-story" so a slug such as "p2p-abc-story" is looked up as "p2p-abc".
            contentId = contentId.replace("-story", "");

            ContentItem orphanItem = DSWebCacheInterface.PullSingleContentItem(MainActivity.this,
                    contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", false, null, true);

            return orphanItem;
        }

        @Override
        protected void onPostExecute(ContentItem contentItem) {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{contentItem});

            // A null result opens the original link in a web fragment, so the tap still shows
            // something.
            if (contentItem != null) {
                addSingleContentFragment(contentItem);
            }
            else {
                // If content item load was unsuccessful, just load the web link
                addWebFragment(url);
            }
        }
    }

    /*----------------------------------------------*/
    /*----------------- IabHelperCallbacks --------------------*/
    /*----------------------------------------------*/

    @Override
    public void onIabHelperInitialized(IabHelper iabHelper) {
        // Keeps the helper so that onActivityResult can pass billing results to it.
        Ensighten.evaluateEvent(this, "onIabHelperInitialized", new Object[]{iabHelper});

        this.iabHelper = iabHelper;
    }
}
