package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.Response;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.FlowTextView;
import com.ixrovex.universalnews.util.BitlyClient;
import com.ixrovex.universalnews.util.GlobalExecutor;
import com.ixrovex.universalnews.util.UIUtilities;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Displays the contents of a specified ContentItem object as a fragment.
 */
public class ArticleDetailContentFragment extends Fragment {

    /**
     * Custom view that holds the article body. It also hosts the inline ad view that
     * injectSecondParagraphView hands it at paragraph index 2, so it is cleared and refilled on
     * each redisplay.
     */
    private FlowTextView mBodyTextView;
    /**
     * Placement view built in injectSecondParagraphView when that SDK path is enabled. Its failure
     * listener reads this field to switch placement, so the listener acts on whichever view was
     * built last.
     */
    private YMPlacementView mYMView;
    private YMConfigurationView mInfoView;
    /**
     * Default shared preferences, read for the text-size settings in both displayArticleData and
     * displayArticleBody.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Title shown on the next-article card. A null or empty value hides the card.
     */
    private String mNextArticleTitle;
    /**
     * Ad zone passed to every ad request. It is set only for SECTION pages, so on other pages the
     * ad calls receive null.
     */
    private String mSectionAdZone;
    /**
     * Placement id for the inline ad. It is set from section metadata in onCreate, and
     * injectSecondParagraphView replaces it with the default placement id when it is still null.
     */
    private String mLanvaLorArticleKey;
    /**
     * Article being displayed, read from the arguments in onCreate. When it is null,
     * displayArticleData and displayArticleBody draw nothing.
     */
    private ContentItem mContentItem;
    /**
     * Layout inflated in onCreateView. Every findViewById in this class goes through it, so
     * display code can only run after onCreateView.
     */
    private View mRootView;
    /**
     * Host activity cast in onAttach. It receives every body link click that is not a mail link.
     */
    private MainCallbacks mCallbacks;
    String TAG = ArticleDetailContentFragment.class.getSimpleName();
    /**
     * Activity kept from onAttach. It is used for resources, the display size and the executor
     * context, including from the background share task.
     */
    private Activity mActivity;
    /**
     * Created in onCreate, which runs on the main thread. Runnables that the background share task
     * posts to it therefore change view visibility on the main thread.
     */
    private Handler mHandler;
    /**
     * The inflater and container are kept from onCreateView and used for the single inflate there.
     */
    LayoutInflater mInflater;
    ViewGroup mContainer;
    private Fragment mFragment; //store this fragment for later reference in inner fragments

    // Static args
    private static final String k_content_item = "k_content_item";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String k_front_page_item = "k_front_page_item";
    private static final String k_next_article_title = "k_next_article_title";

    /**
     * Empty constructor
     */
    public ArticleDetailContentFragment(){
    }

    /**
     * Returns a new instance of this fragment for the given section, content item and next article title.
     */
    public static ArticleDetailContentFragment newInstance(FrontPageItem sectionItem,ContentItem contentItem, String nextArticleTitle) {
        // Arguments travel in a Bundle rather than in constructor fields, so a fragment the
        // framework recreates through the empty constructor gets the same article, section and
        // next title back.
        ArticleDetailContentFragment fragment = new ArticleDetailContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(k_front_page_item, sectionItem);
        args.putParcelable(k_content_item, contentItem);
        args.putString(k_next_article_title, nextArticleTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // Activities containing this fragment must implement its callbacks.
        try {
            // The cast fails at attach time if the activity lacks MainCallbacks, so the error
            // surfaces before any link can be clicked.
            mCallbacks = (MainCallbacks) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new Handler() binds to the looper of the calling thread, and onCreate runs on the main
        // thread.
        mHandler = new Handler();
        mFragment = this;
        mContentItem = getArguments().getParcelable(k_content_item);
        // A missing next title yields null, which later hides the next-article card.
        mNextArticleTitle = getArguments().getString(k_next_article_title, null);
        FrontPageItem frontPageItem = getArguments().getParcelable(k_front_page_item);
        YMConfigurationView.Builder builder = new YMConfigurationView.Builder(getActivity());


        // The Lanvalor article key is read only for SECTION pages. For other pages it stays null
        // until injectSecondParagraphView supplies the default.
        if (getArguments().containsKey(k_front_page_item) && frontPageItem != null) {
            // Non-section pages leave both mSectionAdZone and the builder's placement list empty.
            if (frontPageItem.getPageType() == FrontPageItem.PageType.SECTION) {
                mSectionAdZone = frontPageItem.getAdZone();
                mLanvaLorArticleKey = OmnitureAnalytics.getMetadataValue(frontPageItem.getSectionItem().getMetadata(), "android_lanvalor_article_key");
                builder.addPlacementId(mLanvaLorArticleKey);
            }
        }

        mInfoView = builder.build();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole page, including ad requests and share-button lookups, is rebuilt on every
        // resume, not only the first.
        displayArticle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
         // attachToRoot is false because the framework adds the returned view to the container
         // itself.
         mRootView = mInflater.inflate(R.layout.fragment_article_content, mContainer, false);
        mBodyTextView = (FlowTextView) mRootView.findViewById(R.id.article_body);
        return mRootView;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views injected into the body are dropped first, so the old inline ad view is not kept
        // alongside the one the redisplay below adds.
        mBodyTextView.removeAllViews();
        // The detach/attach pair makes the framework rebuild this fragment's view for the new
        // configuration. commit can throw IllegalStateException once the activity state is saved;
        // that is ignored so the redisplay still runs.
        if(this!=null && getActivity()!=null && !isDetached())
            try {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }catch (IllegalStateException e){
                //Do Nothing.
            }
        // The body view's background thread is cleared before displayArticle sets the body text
        // again.
        mBodyTextView.clearBackgroundThread();
        displayArticle();

    }

    private void displayArticle() {
        // Order matters for the body. setupBodyAds hands the body view its inline ad view before
        // displayArticleData, through displayArticleBody, sets the body text. The share buttons
        // come last and are set up on a background thread.
        setupBodyAds();
        setupBottomAd();
        displayArticleData();
        setupCustomShareButtons();

    }

    private void displayArticleData() {

        // isAdded guards the getResources and getActivity calls below, which need an attached
        // fragment. With a null article the layout keeps its default contents.
        if(isAdded() && mContentItem != null){
        /*
         * Title
		 */
            String titleText = UIUtilities.removeHtmlTags(mContentItem.get_title());
            TextView titleTextView = (TextView) mRootView.findViewById(R.id.article_title);
            if (titleText != null)
                titleTextView.setText(Html.fromHtml(titleText));

        /*
         * Author
		 */
            String authorText = mContentItem.get_credit();
            TextView authorTextView = (TextView) mRootView.findViewById(R.id.article_author);
            if (authorText != null) {
                // The US locale keeps upper-casing the same on every device, and the literal BY
                // inside the upper-cased credit is tinted gray.
                authorTextView.setText(Html.fromHtml(authorText.toUpperCase(Locale.US)));
                UIUtilities.setSpanTextColor(authorTextView, authorText.toUpperCase(Locale.US), "BY", getResources().getColor(R.color.material_gray));
            }

        /*
         * Timestamp
		 */
            TextView timestampTextView = (TextView) mRootView.findViewById(R.id.article_timestamp);
            long timeToDisplay = mContentItem.get_last_modified();

            // Fall back to the creation time when there is no last modified time
            if (timeToDisplay == 0L) {
                timeToDisplay = mContentItem.get_created_on();
            }

            // Append the dateline, if any, after the timestamp
            String timestampText = UIUtilities.articleateFormatted(timeToDisplay).toUpperCase(Locale.getDefault());
            // The result is the formatted time, two spaces, a bar, two spaces, then the dateline.
            // A null or empty dateline leaves the time on its own.
            String dateline = mContentItem.get_dateline();
            if (!TextUtils.isEmpty(dateline)) {
                timestampText = timestampText + "  |  " + dateline;
            }
            // A boolean resource, not a preference, decides whether the timestamp is shown. When
            // hidden the view is GONE, so it takes no space.
            if(mActivity.getResources().getBoolean(R.bool.showTimestamps)){
                timestampTextView.setVisibility(View.VISIBLE);
                timestampTextView.setText(Html.fromHtml(timestampText.toUpperCase(Locale.US)));
            }else{
                timestampTextView.setVisibility(View.GONE);
            }



            displayArticleBody("onResume:displayArticle:displayArticleData");

            boolean is_system_sizing = mSharedPreferences.getBoolean(getResources().getString(R.string.pref_key_text_size), true);
            int bodyTextSize = (int) getActivity().getResources().getDimension(R.dimen.body_text_size);

            if (!is_system_sizing) {
                bodyTextSize = mSharedPreferences.getInt("prefernece_article_text_size", Math.round(bodyTextSize / Resources.getSystem().getDisplayMetrics().scaledDensity));
            } else {
                bodyTextSize /= Resources.getSystem().getDisplayMetrics().scaledDensity;
            }

            final TextView copyright = (TextView) mRootView.findViewById(R.id.tv_copyright);
            copyright.setTextSize(bodyTextSize);
            String year = UIUtilities.dateYearFormatted(timeToDisplay);
            copyright.setText(getActivity().getResources().getString(R.string.article_detail_copyright, year, mContentItem.getPublication()));

            // The card is shown and wired only for a non-empty next title. A click posts an event
            // on the default EventBus and leaves the actual advance to whatever subscribes.
            if (!TextUtils.isEmpty(mNextArticleTitle)) {
                mRootView.findViewById(R.id.article_next_title_card).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.article_next_title_card).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Advance to the next article
                                EventBus.getDefault().post(new AdvanceArticleEvent());
                            }
                        }
                );
                TextView nextArticleTitle = (TextView) mRootView.findViewById(R.id.article_next_title);
                nextArticleTitle.setText(mNextArticleTitle);
            } else {
                mRootView.findViewById(R.id.article_next_title_card).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Sets the parsed HTML body on the FlowTextView and installs its link handler. A null or empty
     * body sets neither the text nor the listener.
     */
    private void displayArticleBody(String tagToin) {
         if (mContentItem == null) {
            return;
        }

        // Captured here so the link listener can use it as the mail subject.
        String titleText = mContentItem.get_title();
        // Body text size: system sizing or the saved preference
        boolean is_system_sizing = mSharedPreferences.getBoolean(getResources().getString(R.string.pref_key_text_size), true);
        int bodyTextSize = (int) getActivity().getResources().getDimension(R.dimen.body_text_size);

        if(!is_system_sizing) {
            bodyTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSharedPreferences.getInt("prefernece_article_text_size", Math.round(bodyTextSize / Resources.getSystem().getDisplayMetrics().scaledDensity)), Resources.getSystem().getDisplayMetrics());
        }

        String bodyText = mContentItem.get_body();

        if (bodyText != null && !TextUtils.isEmpty(bodyText)) {

            CharSequence txt =  Html.fromHtml(bodyText.trim());
            Typeface bodyTypeFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            int bodyTextColor = getActivity().getResources().getColor(R.color.black);
            int linkColor = getActivity().getResources().getColor(R.color.link);
            mBodyTextView.setTextWithAttributes(txt, bodyTextSize, bodyTextColor, linkColor, bodyTypeFace, 9f, 1f);

            mBodyTextView.setOnLinkClickListener(new FlowTextView.OnLinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    if (NetworkUtilities.isOnline(getActivity())) {
                        // Before following a link, the parent asks itself to save its scroll
                        // position, but only when it is an ArticleDetailFragment.
                        Fragment parent = mFragment.getParentFragment();
                        // Remember for back navigation
                        if (parent instanceof ArticleDetailFragment) {
                            ArticleDetailFragment articleDetailFragment = (ArticleDetailFragment) parent;
                            articleDetailFragment.saveScrollPosition();
                        }

                        // Right and left curly double quotes are removed from the link. Neither is
                        // a regex metacharacter, so replaceAll matches them literally.
                        url = url.replaceAll(String.valueOf('\u201d'), "")
                                .replaceAll(String.valueOf('\u201c'), "");
                        // A link counts as mail only when it has both mailto: and @. The recipient
                        // is what remains after deleting mailto: and trimming.
                        if (isEmailAddress(url)) {
                            String emailTo = url.replace("mailto:", "").trim();

                            // Launch email
                            Intent i = new Intent(Intent.ACTION_SEND);
                            // ACTION_SEND wrapped in a chooser lets the user pick the app, with
                            // the article title as the subject.
                            i.setType("plain/text");
                            i.putExtra(Intent.EXTRA_SUBJECT, titleText);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                            startActivity(Intent.createChooser(i, "Send an email using..."));
                        } else {
                            handleURLClick(url);
                        }
                    } else {
                        // An offline click opens nothing and only shows the offline toast.
                        NetworkUtilities.showOfflineToast(getActivity());
                    }

                }
            });
        }
    }

    /**
     * Builds the inline ad view, gives it to the body view at paragraph index 2, then requests its
     * content. When offline it does nothing at all, so the body gets no inline slot.
     */
    private void injectSecondParagraphView(final FlowTextView flowTextView) {
        if(NetworkUtilities.isOnline(mActivity)) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean lanvaLorEnabled = mActivity.getResources().getBoolean(R.bool.is_lanvalor_enabled);

            // The flag passed to setParagraphInjectView below is always true when Lanvalor is
            // enabled. Otherwise it is true only on non-tablets.
            View injectView = inflater.inflate(lanvaLorEnabled ? R.layout.ad_lanvalor_inject : R.layout.ad_cube_inject, null);
            // Only 10-inch tablets in portrait get a top padding: the display height times the
            // parent's scale ratio, truncated to an int. For example, a 2560 px height and a ratio
            // of 0.1 give 256 px. Here the parent is cast directly, so it must be an
            // ArticleDetailFragment.
            if(mActivity.getResources().getBoolean(R.bool.isTablet)){
                if(isPortrait()) {
                    if(mActivity.getResources().getBoolean(R.bool.is10InchTablet)){
                        Display display = mActivity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int height = size.y;
                        ArticleDetailFragment parent = (ArticleDetailFragment) getParentFragment();
                        float scaleRatio = parent.getScaleRatio();
                        float topPadding = scaleRatio * height;
                        flowTextView.setParagraphInjectView(injectView, 2, lanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet), (int) topPadding);

                    }else{
                        flowTextView.setParagraphInjectView(injectView, 2, lanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet));
                    }
                }else {
                    flowTextView.setParagraphInjectView(injectView, 2, lanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet));
                }
            }else{
                flowTextView.setParagraphInjectView(injectView, 2, lanvaLorEnabled ? true : !mActivity.getResources().getBoolean(R.bool.isTablet));
            }

            // The inject view is registered before the ad is requested. The request is skipped if
            // the fragment is no longer added or the device is offline.
            if(isAdded()){
                if ( NetworkUtilities.isOnline(getActivity())) {
                    if (lanvaLorEnabled) {
                        ViewGroup ymContainer = (ViewGroup) injectView.findViewById(R.id.cube_ad_container);
                        String lanvaLorArticlePlacementId = mActivity.getString(R.string.lanvalor_default_article_placement_id);
                        // A page without a section key falls back to the default placement. The
                        // value stays in the field for later redisplays.
                        if (mLanvaLorArticleKey == null) {
                            mLanvaLorArticleKey = lanvaLorArticlePlacementId;
                        }

                        // This is a one-element array because the anonymous listener needs to flip
                        // the flag, and captured locals must be effectively final. It limits the
                        // fallback to one placement switch for each built view.
                        boolean didTryDefault[] = {false};
                        mYMView = new YMPlacementView.Builder(getActivity())
                                .placementId(mLanvaLorArticleKey)
                                .listener(new YMPlacementListener() {
                                    @Override
                                    public void adDisplayed() {
                                        Log.v(TAG, "Lanvalor Ad Displayed");
                                    }

                                    @Override
                                    public void adDisplayFailed(YMException ymException){
                                        Log.e(TAG, "Lanvalor Ad Failed");
                                        // Retry once with the default placement
                                        if (!didTryDefault[0]) {
                                            // On the first failure the same view is pointed at the
                                            // default placement, and later failures are only
                                            // logged. If the key already was the default, the
                                            // retry uses the same id.
                                            mYMView.setPlacementId(lanvaLorArticlePlacementId);
                                            didTryDefault[0] = true;
                                        }
                                    }

                                    @Override
                                    public void adLeavesApp(){
                                    }
                                }).build();


                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Old children are removed before adding, so repeated redisplays leave one
                        // placement view in the container.
                        ymContainer.removeAllViews();
                        ymContainer.addView(mYMView, params);

                    } else {
                        // Without that SDK, a cube ad is loaded into cube_ad_container inside the
                        // inject view. If it fails, the body view's paragraph trail view is
                        // removed.
                        AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.cube_ad_container, mSectionAdZone, injectView, new AdResponseCallbacks() {

                            @Override
                            public void onReceiveAd(Bitmap bitmap) {
                            }

                            @Override
                            public void onFailedReceivingAd(String message) {
                                mBodyTextView.removeParagraphTrailView();
                            }

                            @Override
                            public void onReceiveAd(View view){
                            }
                        });
                    }


                }
            }
        }

    }

    private boolean isPortrait(){
        return mActivity.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * @param URL
     * @return boolean of whether URL represents an email address
     */
    private boolean isEmailAddress(String URL) {
        // Both substrings must appear, anywhere in the string. A mailto: link with no @, or a web
        // link containing @ but no mailto:, is not treated as mail.
        if (URL.contains("mailto:") && URL.contains("@")) return true;
        return false;
    }

    /**
     * Handle a user clicking URL.
     *
     * @param url The target URL
     */
    private void handleURLClick(String url) {

        // Delegated to the host activity through the MainCallbacks cast in onAttach.
        mCallbacks.onWebLinkClicked(url);
    }

    /**
     * The previous paragraph trail view is removed before a fresh one is injected, so redisplays
     * on resume or rotation do not stack inline ads.
     */
    private void setupBodyAds() {
        if(mBodyTextView != null){
            mBodyTextView.removeParagraphTrailView();
        }

        injectSecondParagraphView(mBodyTextView);
    }

    /**
     * Tablets get a banner in dfp_adbottom_banner_container; other devices get a cube ad in
     * bottom_cube_ad_container inside its wrapper. The container is made visible first and hidden
     * again if the ad fails. When offline or not added, both are hidden.
     */
    private void setupBottomAd() {
        if (NetworkUtilities.isOnline(mActivity)&&isAdded()) {

            if (mActivity.getResources().getBoolean(R.bool.isTablet)) {
                mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.VISIBLE);
                AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(getActivity(), R.id.dfp_adbottom_banner_container, mSectionAdZone, mRootView, new AdResponseCallbacks() {
                            @Override
                            public void onReceiveAd(Bitmap bitmap) {}
                            @Override
                            public void onReceiveAd(View view) {}
                            @Override
                            public void onFailedReceivingAd(String message) {
                                mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
                            }
                });
            } else {
                mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.VISIBLE);
            AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.bottom_cube_ad_container, mSectionAdZone, mRootView, new AdResponseCallbacks() {

                @Override
                public void onReceiveAd(Bitmap bitmap) {
                }

                @Override
                public void onFailedReceivingAd(String message) {
                        mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
                }

                @Override
                public void onReceiveAd(View view) {
                }
            });
            }
        } else {
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
            mRootView.findViewById(R.id.dfp_adbottom_banner_container).setVisibility(View.GONE);
        }
    }

    /** Set up our individual share buttons. */
    private void setupCustomShareButtons() {
        // Package lookups run on the shared executor, off the main thread. Visibility changes are
        // posted back through mHandler, while the click listeners are set directly from this
        // thread.
        GlobalExecutor.getInstance(mActivity.getApplicationContext()).getExecutor().execute(new Runnable() {
        @Override
        public void run() {
            if ((mActivity == null) || (mRootView == null) || (mHandler == null) ) {
                return;
            }

            PackageManager packageManager = mActivity.getPackageManager();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND, null);
            sharingIntent.setType("text/plain");
            // facebook
            final Intent facebookSendIntent = new Intent().setComponent (new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
            // A non-null resolveActivity means an installed app handles this exact component, and
            // only then is the button shown and wired. The default-alias component is tried first;
            // the other composer class is tried only if that one does not resolve.
            boolean inner = packageManager.resolveActivity(facebookSendIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
            if (inner) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.findViewById(R.id.share_facebook_container).setVisibility(View.VISIBLE);
                    }
                });

                mRootView.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!NetworkUtilities.isOnline(getActivity())) {
                            NetworkUtilities.showOfflineToast(getActivity());
                        } else {
                           startActivityForShareIntent(facebookSendIntent);
                        }
                    }
                });

            } else {
                final Intent sendIntent2 = new Intent().setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"));
                inner = packageManager.resolveActivity(sendIntent2, PackageManager.MATCH_DEFAULT_ONLY) != null;
                if (inner) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRootView.findViewById(R.id.share_facebook_container).setVisibility(View.VISIBLE);
                        }
                    });
                    mRootView.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!NetworkUtilities.isOnline(getActivity())) {
                                NetworkUtilities.showOfflineToast(getActivity());
                            } else {
                                startActivityForShareIntent(sendIntent2);
                            }
                        }
                    });
                }
            }

            //twitter
            Intent twitterSendIntent = new Intent().setComponent(new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"));
            inner = packageManager.resolveActivity(twitterSendIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
            // The final local lets the click listener capture the intent.
            final Intent sendIntent3 = twitterSendIntent;
            if (inner) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.findViewById(R.id.share_twitter_container).setVisibility(View.VISIBLE);
                    }
                });
                mRootView.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!NetworkUtilities.isOnline(getActivity())) {
                            NetworkUtilities.showOfflineToast(getActivity());
                        } else {
                            try {
                                // A SecurityException thrown here is reported with the
                                // share-failed snackbar instead of propagating.
                                startActivityForShareIntent(sendIntent3);
                            } catch (SecurityException e){
                                showShareFailedSnackBar();
                            }
                        }
                    }
                });
            }
            // gmail
            final Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // This target is matched by package plus the rfc822 MIME type rather than by a
            // component, so any matching activity in that package resolves.
            gmailIntent.setType("message/rfc822");
            gmailIntent.setPackage("com.google.android.gm");
            inner = packageManager.resolveActivity(gmailIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
            if (inner) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.findViewById(R.id.share_gmail_container).setVisibility(View.VISIBLE);
                    }
                });
                mRootView.findViewById(R.id.share_gmail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!NetworkUtilities.isOnline(getActivity())) {
                            NetworkUtilities.showOfflineToast(getActivity());
                        } else {
                            try {
                                startActivityForShareIntent(gmailIntent);
                            } catch (SecurityException e){
                                showShareFailedSnackBar();
                            }
                        }
                    }
                });
            }
        }
        });

    }

    /**
     * The context is checked before a snackbar is built on the root view; its text is then
     * centred.
     */
    private void showShareFailedSnackBar() {
        if(mRootView.getContext()!=null) {
            Snackbar snackbar = Snackbar.make(mRootView, "Share failed", Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
        }
    }

    /**
     * Shortens the article's web URL first and starts the share only from the response listener,
     * so nothing opens until the shortening request answers.
     */
    private void startActivityForShareIntent(final Intent sendIntent) {
        new BitlyClient.Builder(mActivity, "shorten", mContentItem.getWeb_url())
                .withDomain("bit.ly")
                .build(new Response.Listener<JSONObject>() {
                    @Override
                     public void onResponse(JSONObject jsonObject) {
                        // The response can arrive after the fragment has left, so isAdded guards
                        // the startActivity call and the resource use below.
                        if((mActivity != null) && isAdded()) {
                            String shareUrl = mContentItem.getWeb_url();
                            JSONObject statusCodeJSONObject;
                            try {
                                statusCodeJSONObject = (JSONObject) jsonObject;
                                int statusCode = statusCodeJSONObject.getInt("status_code");
                                // Only a status_code of 200 swaps in data.url. Any other code, or
                                // a JSON error, keeps the full web URL.
                                if (statusCode == 200) {
                                    JSONObject dataJSONObject = statusCodeJSONObject.getJSONObject("data");
                                    shareUrl = String.valueOf(dataJSONObject.get("url"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only intents whose component package contains that text get the
                            // title prepended within 140 characters. The mail intent sets a
                            // package but no component, so getComponent is null and it skips this
                            // step.
                            if (sendIntent.getComponent() != null && sendIntent.getComponent().getPackageName().contains("twitter")) {
                                shareUrl = buildUrl(mContentItem.get_title(), shareUrl, 140);
                            }
                            // The intent is completed here rather than where it was built:
                            // NEW_TASK flag, SEND action, the title as subject, the link text as
                            // body, and a text/plain type that replaces any MIME type set earlier.
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContentItem.get_title());
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            sendIntent.setType("text/plain");
                            try {
                                startActivity(sendIntent);
                            } catch (SecurityException e) {
                                showShareFailedSnackBar();

                            }
                        }
                    }
                });

    }

    /**
     * Prepends the title to the link when the result fits within MAX characters, shortening the
     * title with an ellipsis when needed. With MAX 140 and a 22-character link, a 100-character
     * title fits and gives title, newline, link. A 130-character title overflows by 12, so it
     * keeps 130-12-4 = 114 characters and adds the ellipsis and newline, 140 in total. If the
     * shortened title would keep 15 or fewer characters, or the link alone has 140 or more, the
     * link is returned unchanged.
     */
    private String buildUrl(String title, String url, int MAX) {

        if(url.length() < MAX) {
            //check if there is room for title text
            if((title.trim().length() + url.length()) <= MAX) {
                url = title.trim() + "\n" + url;
            } else {
                int charDiff = Math.abs(MAX-(title.trim().length() + url.length()));
                //only add title text if it doesn't get truncated to something ridiculous
                if((title.trim().length()-charDiff)>15) {
                    //recreate url with truncated title
                    url = title.substring(0, title.trim().length()-charDiff-4)+"...\n"+ url;
                }
            }
        }
        return url;
    }

}
