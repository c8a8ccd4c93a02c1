/*
 * Shows one article in a scroll view that sits over a parallax header made of an ad banner and a
 * media gallery, with the article body added below as a child fragment. The lifecycle drives the
 * flow: onCreate reads the parcelled items and registers the save receiver, and onCreateView wires
 * the parallax, touch routing, ad and follow card. onActivityCreated then adds the gallery and
 * body fragments and asks AuthManager whether the article may be read. The auth callbacks clear or
 * show a meterwall child fragment, and the touch listener reads mIsMeterShown to take every touch
 * while the wall is up. The gallery switches between a proportional header and full screen height
 * through resize animations, and the share intent is rebuilt after each switch or page change so
 * it follows the item on screen.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.Response;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.managers.TopicManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.animations.ResizeHeightAnimation;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.ProportionalAutoScaledMaskView;
import com.ixrovex.universalnews.customviews.ScrollChangedScrollView;
import com.ixrovex.universalnews.customviews.ScrollViewListener;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.BitlyClient;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the AuthListener passed to AuthManager.isAuthorized, so the outcome of the
 * access check comes back through onAuthSuccess, onAuthFailure or onAuthDismiss.
 */
public class ArticleDetailFragment extends Fragment implements AuthListener {
    private String TAG = ArticleDetailFragment.class.getSimpleName();

    private UniversalNewsApplication App;
    private MainCallbacks mCallbacks;
    private View mRootView;
    private LayoutInflater mInflater;
    private FrontPageItem mFrontPageItem;
    private ContentItem mContentItem;
    private ArticleDetailContentFragment mArticleDetailContentFragment;
    private MediaGalleryFragment mMediaGalleryFragment;
    private View mAdContainerView, mAdContainerViewFiller;
    private ProportionalAutoScaledMaskView mGalleryContainer, mTransparentSpacePassthrough;
    private ScrollChangedScrollView mScrollView;
    /**
     * Height of the display in pixels, refreshed by getDisplayMetrics; the full-screen gallery and
     * spacer are sized to this value.
     */
    private float mScreenHeight;
    private ShareActionProvider mShareActionProvider;
    private MenuItem mSaveMenuItem;
    /**
     * mIsAtive is true only between onResume and onPause, and resetScrollPosition clears a stored
     * scroll position only while it is set. isSaving blocks a second save toggle while one is
     * running.
     */
    private boolean isSaving = false, mIsMeterShown = false, mIsAtive = false;
    /**
     * Set by startGalleryFull before the view exists; onCreateView and injectGalleryFragment read
     * it to open the gallery at full height.
     */
    private boolean mStartGalleryFull = false;
    /**
     * One-shot flag: when set, the next onAuthFailure records a preview view and then clears it.
     */
    private boolean mPendingFirstLoadedMeterTrack = false;
    private SharedPreferences mSharedPreferences;
    private Activity mActivity;
    private AuthManager.AuthType mAuthFailType;
    private View mFollowCard;
    private BroadcastReceiver mSaveBroadcastReceiver, mFollowBroadcastReceiver;
    private GoogleApiClient mGoogleApiClient;
    private String mGoogleApiPageTitle;
    private Uri mGoogleApiPageWebURL, mGoogleApiPageAppURI;
    /**
     * Holds this fragment so onAuthFailure can check isDetached before it adds the meterwall.
     */
    private Fragment mFragment;
    /**
     * Set in onDestroy and cleared in onResume; the delayed gallery adapter setup checks it so it
     * does not touch a destroyed fragment.
     */
    private boolean mIsDestroyed;
    /**
     * Created in onCreate on the main thread's looper; it runs the delayed gallery adapter setup.
     */
    private Handler mHandler;

    public ArticleDetailFragment() {

    }

    /**
     * Packs both items and the next article title into the arguments under the keys that onCreate,
     * injectGalleryFragment and injectContentFragment read back, so the fragment can be rebuilt
     * from its arguments alone.
     */
    public static ArticleDetailFragment newInstance(FrontPageItem frontPageItem, ContentItem contentItem, String nextArticleTitle) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("k_front_page_item", frontPageItem);
        arguments.putParcelable("k_content_item", contentItem);
        arguments.putString("k_next_article_title", nextArticleTitle);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because later callbacks, broadcast receivers and analytics calls use the activity
        // directly, some of them outside the attached lifecycle methods.
        mActivity = activity;
        App = (UniversalNewsApplication) mActivity.getApplication();
        try {
            // The hosting activity must implement MainCallbacks; handleFollowClick and the share
            // listener call into it, so a wrong host fails here at attach time rather than later.
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu and onPrepareOptionsMenu add the save and share items for this
        // article.
        setHasOptionsMenu(true);
        getDisplayMetrics();
        // Scroll positions are stored in this private preferences file, one int per content id.
        mSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mFragment = this;
        mHandler = new Handler();
        // The content item must be in the arguments: the App Indexing data below and most later
        // methods call it without a null check.
        mContentItem = getArguments().getParcelable("k_content_item");
        mFrontPageItem = getArguments().getParcelable("k_front_page_item");
        //listen for saved articles; refresh menu options to reflect this on a save
        mSaveBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mActivity.invalidateOptionsMenu();
            }
        };
        // The action string comes from resources; onDestroy unregisters this receiver and ignores
        // the error thrown if it was never registered.
        getActivity().registerReceiver(mSaveBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_save_article_action)));

        // App Indexing client and page data for this article
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(AppIndex.API).build();
        mGoogleApiPageTitle = mContentItem.get_title();
        mGoogleApiPageWebURL = Uri.parse(mContentItem.getWeb_url());
        mGoogleApiPageAppURI = Uri.parse("android-app://" + mActivity.getApplicationContext().getPackageName()
                + "/" + mContentItem.getWeb_url().replaceAll("://", "/"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        // The fields found below are reused by the scroll, touch and animation code, so this
        // inflation must happen before any of them run.
        mRootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        mGalleryContainer = (ProportionalAutoScaledMaskView) mRootView.findViewById(R.id.gallery_container_container);
        mTransparentSpacePassthrough = (ProportionalAutoScaledMaskView) mRootView.findViewById(R.id.transparent_spacer_passthrough);
        mAdContainerView = mRootView.findViewById(R.id.dfp_adtop_container);
        mAdContainerViewFiller = mRootView.findViewById(R.id.dfp_adtop_container_filler);
        mScrollView = (ScrollChangedScrollView) mRootView.findViewById(R.id.article_content_scroll_container);

        // Overscroll is turned off, so y passed to the listener below never goes below zero and
        // the header never moves past its resting position.
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(final ScrollChangedScrollView scrollView,
                                        final int x, final int y, final int oldx, final int oldy) {
                // Parallax: the header moves up at half the scroll speed. For y = 200 the ad sits
                // at -100 and the gallery at -100 plus the ad height, so the gallery stays right
                // under the ad; integer division makes y = 201 give -100 too.
                if (mGalleryContainer != null) {
                    mAdContainerView.setY(-y / 2);
                    mGalleryContainer.setY((-y / 2) + mAdContainerView.getHeight());
                }
                // Any scroll while resumed clears the stored position for this article, so the
                // saved offset is only applied once.
                resetScrollPosition();
            }
        });
        handleGalleryTouchPassThrough(mTransparentSpacePassthrough);
        // Opens straight into the full-screen layout, without animation, when startGalleryFull was
        // called before the view was made.
        if (mStartGalleryFull) {
            setGalleryFull();
        }
        // Stays empty when the front page item or its section is missing, and that empty zone is
        // what the ad request receives.
        String adZone = "";
        if (mFrontPageItem != null && mFrontPageItem.getSectionItem() != null) {
            adZone = mFrontPageItem.getSectionItem().getAdzone();
        }
        // No ad is requested while offline; the callbacks are left empty, so nothing here reacts
        // to a loaded or failed banner.
        if (NetworkUtilities.isOnline(mActivity)) {
            AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(getActivity(), R.id.dfp_adtop_container, adZone, mRootView, new AdResponseCallbacks() {
                @Override
                public void onReceiveAd(Bitmap banner) {

                }

                @Override
                public void onFailedReceivingAd(String error) {

                }

                @Override
                public void onReceiveAd(View adView) {

                }

            });
        }

        //Handle displaying follow card
        mFollowCard = mRootView.findViewById(R.id.follow_card);
        final TextView followText = (TextView) mRootView.findViewById(R.id.follow_text);
        final ImageView followIcon = (ImageView) mRootView.findViewById(R.id.follow_icon);
        // The card shows the first topic of the article that the user does not follow yet; when
        // every topic is followed or none exists it is hidden.
        final TaxonomyItem topic = getFirstTopicItem(mContentItem);
        if (topic != null) {
            mFollowCard.setVisibility(View.VISIBLE);
            followText.setText(topic.getName());
            // The topic and article are stored as view tags because handleFollowClick reads them
            // back from the clicked view.
            mFollowCard.setTag(R.id.taxonomy_item, topic);
            mFollowCard.setTag(R.id.content_item, mContentItem);
            // Image level 1 draws the followed state and 0 the unfollowed state; the same
            // convention is used in handleFollowClick.
            followIcon.setImageLevel(App.getTopicManager().isFollowed(topic) ? 1 : 0);
            mActivity.registerReceiver(mFollowBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Follow changes made anywhere in the app arrive here. Only a broadcast whose
                    // topic name matches both this topic (ignoring case) and the exact text on the
                    // card updates the selected state, and it reads the current state from
                    // TopicManager.
                    String incommingTopicName = intent.getStringExtra("topic_name");
                    if (topic.getName().equalsIgnoreCase(incommingTopicName) &&
                            followText.getText().equals(incommingTopicName)) {
                        followText.setSelected(App.getTopicManager().isFollowed(incommingTopicName));
                    }
                }
            }, new IntentFilter(mActivity.getApplicationContext().getPackageName() +
                    mActivity.getResources().getString(R.string.follow_intent)));
            mFollowCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFollowClick(v);
                }
            });
        } else {
            mFollowCard.setVisibility(View.GONE);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The follow receiver belongs to the view it updates.
        if (mFollowBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mFollowBroadcastReceiver);
            mFollowBroadcastReceiver = null;
        }
    }

    /**
     * This method retrieves the first child topic item that we can follow as in it is not yet
     * followed by the user
     *
     * @param contentItem the article whose topics are checked
     * @return TaxonomyItem The Topic that we can follow yet (if any)
     */
    private TaxonomyItem getFirstTopicItem(ContentItem contentItem) {
        // Precondition: getTaxonomy must not return null. An empty list skips the loop and returns
        // null.
        if (contentItem.getTaxonomy().getAllTaxonomyItems().size() > 0) {
            TaxonomyItem item;
            for (int index = 0; index < contentItem.getTaxonomy().getAllTaxonomyItems().size(); index++) {
                item = contentItem.getTaxonomy().getAllTaxonomyItems().get(index);
                if (item != null) {
                    boolean notFollowed = true;
                    // The followed list is fetched again for each candidate topic, so a follow
                    // made during the loop is still seen.
                    ArrayList<TaxonomyItem> followed = TopicManager.getInstance(mActivity).getFollowedTopics();
                    for (int i = 0; i < followed.size(); i++) {
                        String alreadyFollowedTopicName = followed.get(i).getName();

                        // Names are compared ignoring case, so a followed "Sports" counts as
                        // following "sports".
                        if (alreadyFollowedTopicName.equalsIgnoreCase(item.getName())) {
                            notFollowed = false;
                            break;
                        }
                    }
                    // Returns the first non-null item that matched no followed name; list order
                    // decides which topic is offered.
                    if (notFollowed) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private void handleFollowClick(View v) {
        // The tag is set only when a topic was found in onCreateView, so a click without one does
        // nothing.
        TaxonomyItem item = (TaxonomyItem) v.getTag(R.id.taxonomy_item);
        if (item != null) {
            Intent intent = new Intent(mActivity.getApplicationContext().getPackageName() + mActivity.getResources().getString(R.string.follow_intent));
            intent.putExtra("topic_name", item.getName());
            // The broadcast goes out before the follow state changes; since delivery is
            // asynchronous, receivers query TopicManager when they run instead of taking the state
            // from the extra.
            mActivity.sendBroadcast(intent);
            boolean isFollowed = App.getTopicManager().isFollowed(item);
            if (!isFollowed) {
                // A new follow is stamped with the current time in milliseconds before it is
                // handed to TopicManager.follow, whose boolean result becomes the new state.
                item.setTopic_date_followed(System.currentTimeMillis());
                isFollowed = App.getTopicManager().follow(item);

                String ssorId = AuthManager.Instance.getMasterId(mActivity);
                ContentItem contentItem = (ContentItem) v.getTag(R.id.content_item);
                OmnitureAnalytics.getSingleInstance().trackTopicFollowAction(mActivity, item.getName(), contentItem, AuthManager.Instance.isLoggedIn(), ssorId);
            } else {
                // unfollow returns true on success, so the state is its negation: a successful
                // unfollow leaves isFollowed false, a failed one leaves it true.
                isFollowed = !App.getTopicManager().unfollow(item);
            }
            ((MainCallbacks) mActivity).onFrontPagesChanged(item);
            Snackbar snackbar = Snackbar.make(v, item.getName() + " " + (isFollowed ? "Followed" : "Unfollowed"), Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
            // The text selection uses the tracked result, while the icon below asks TopicManager
            // again, so the two can differ only if follow or unfollow reported something else than
            // the stored state.
            v.findViewById(R.id.follow_text).setSelected(isFollowed);
            ImageView icon = (ImageView) mRootView.findViewById(R.id.follow_icon);
            icon.setImageLevel(!App.getTopicManager().isFollowed(item) ? 0 : 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).hideToolbarLogo();
        // The gallery and body fragments are added here, after the view exists, because they go
        // into containers inside mRootView.
        displayArticle();
        try {
            // The access check runs after the article is shown; its result arrives later through
            // the AuthListener callbacks.
            checkAuthorization();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before mIsAtive is set, so restoring the pending scroll does not count as the user
        // scrolling while active.
        setToSavedScrollPosition(mScrollView, mContentItem, mSharedPreferences);
        mIsDestroyed = false;
        mIsAtive = true;
        // Recomputes the header proportion on every resume, since orientation or screen height may
        // have changed while paused.
        setLayoutProportion();

        View view = getView();
        if (view != null) {
            // Connects the App Indexing client and starts the view action for this article;
            // onDestroy ends it and disconnects.
            mGoogleApiClient.connect();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    mGoogleApiPageTitle,
                    mGoogleApiPageWebURL,
                    mGoogleApiPageAppURI
            );
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);

            // The root view must hold focus to get key events, which is how the back key reaches
            // the listener below.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back on key up only closes a full-screen gallery; in any other case
                            // false lets the activity handle back as usual.
                            if (mMediaGalleryFragment != null && mMediaGalleryFragment.isFullScreen()) {
                                handleFeaturedMediaToggle(true);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        mIsAtive = false;
        super.onPause();
    }

    /**
     * Stores the current scroll offset of this article so setToSavedScrollPosition can bring it
     * back on the next resume.
     */
    public void saveScrollPosition() {
        saveScrollPosiiton(mScrollView, mContentItem, mSharedPreferences);
    }

    public void resetScrollPosition() {
        // Same key format as the save and restore methods: a fixed prefix plus the content id.
        String key = "prefs_last_scroll_position_" + mContentItem.get_content_id();
        int scrollPos = mSharedPreferences.getInt(key, 0);
        // Nothing is written when no position is stored, so ordinary scrolling does not rewrite
        // preferences each time.
        if (scrollPos != 0) {
            if (mIsAtive) {
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.putInt(key, 0);
                prefsEditor.apply();
                // Also drops any restore still waiting in the scroll view, so the view stays where
                // the user scrolled.
                mScrollView.setPendingScroll(0);
            }
        }
    }

    public void saveScrollPosiiton(ScrollChangedScrollView scrollView, ContentItem contentItem, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        String key = "prefs_last_scroll_position_" + contentItem.get_content_id();
        // apply writes in the background, so saving on each call does not block the UI thread.
        int pos = scrollView.getScrollY();
        prefsEditor.putInt(key, pos);
        prefsEditor.apply();
    }

    public void setToSavedScrollPosition(ScrollChangedScrollView scrollView, ContentItem contentItem, SharedPreferences sharedPreferences) {
        // A null scroll view means the view is not made yet, and the restore is skipped.
        if (scrollView != null) {
            String key = "prefs_last_scroll_position_" + contentItem.get_content_id();
            int pos = sharedPreferences.getInt(key, 0);
            // Zero or a missing key means no restore; only a positive offset is passed on as a
            // pending scroll.
            if (pos > 0) {
                scrollView.setPendingScroll(pos);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting the client invalidates it.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                mGoogleApiPageTitle,
                mGoogleApiPageWebURL,
                mGoogleApiPageAppURI
        );
        // The view action ends before disconnecting, since a disconnected client can no longer
        // send it.
        AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
        mGoogleApiClient.disconnect();
        mIsDestroyed = true;
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, and that case is ignored here.
            getActivity().unregisterReceiver(mSaveBroadcastReceiver);
        } catch (IllegalArgumentException iae) {
            // do nothing
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the scale ratio and screen height, so the header is resized and the
        // content scroller is shown again.
        setLayoutProportion();
        showContentScroller();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, including after the save broadcast calls
        // invalidateOptionsMenu, so the icon follows the stored save state.
        boolean isSaved = App.getSaveManager().isSaved(mContentItem.get_content_id());
        mSaveMenuItem = menu.findItem(R.id.action_save);
        if (mSaveMenuItem != null) {
            // Level 1 draws the saved icon and 0 the unsaved one; the item may be missing, for
            // example when another menu was inflated.
            mSaveMenuItem.getIcon().setLevel(!isSaved ? 0 : 1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host or other fragments so only this article's menu remains.
        menu.clear();

        inflater.inflate(R.menu.content_displayed, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        // The provider must be taken before setShareIntent, whose async callback checks that it is
        // set.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        setShareIntent();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setShareIntent() {
        // In full-screen gallery mode this is the item on the current page, so sharing follows the
        // visible media.
        final ContentItem contentItem = getCurrentItem();
        final String ssorId = AuthManager.Instance.getMasterId(mActivity);

        // The article URL is sent to the Bitly shorten API; the share intent is built only once
        // its response arrives.
        new BitlyClient.Builder(getActivity().getBaseContext(), "shorten", contentItem.getWeb_url())
                .withDomain("bit.ly")
                .build(new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // Falls back to the full web URL unless the response reports status_code
                        // 200; a parse error also keeps the full URL.
                        String shortUrl = contentItem.getWeb_url();
                        try {
                            if (response.getInt("status_code") == 200) {
                                shortUrl = String.valueOf(response.getJSONObject("data").get("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, contentItem.get_title());
                        // The shared text is the title, a newline and the link, for example
                        // "Title\n" followed by the short or full URL.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(contentItem.get_title() + "\n" + shortUrl));

                        // The response may come after the fragment left its activity or before the
                        // menu exists, so the intent is set only when both are present.
                        if (getActivity() != null && isAdded() && mShareActionProvider != null) {
                            mShareActionProvider.setShareIntent(shareIntent);
                            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

                                @Override
                                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                                    // Tracking only happens online; offline the user sees the
                                    // offline message and the share still goes ahead, since the
                                    // listener returns false.
                                    if (NetworkUtilities.isOnline(mActivity)) {
                                        OmnitureAnalytics.getSingleInstance().trackStoryShareAction(mActivity, contentItem, AuthManager.Instance.isLoggedIn(), ssorId);
                                        Answers.getInstance().logCustom(new CustomEvent("Shared")
                                                .putCustomAttribute("Share Channel", getShareChannelAlias(intent.getComponent().getPackageName()))
                                                .putCustomAttribute("What was shared", ContentItem.getStringForType(contentItem.get_type()))
                                                .putCustomAttribute("Content ID", contentItem.get_content_id()));
                                    } else {
                                        mCallbacks.onShowOfflineMessage();
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });
    }

    private String getShareChannelAlias(String channel) {
        // Checks are in order, so a package name containing both "google" and another key maps to
        // GOOGLE. Any other name is returned unchanged, for example "com.twitter.android" gives
        // TWITTER while a mail app keeps its package name.
        if (channel.contains("google")) {
            channel = "GOOGLE";
        } else if (channel.contains("twitter")) {
            channel = "TWITTER";
        } else if (channel.contains("facebook")) {
            channel = "FACEBOOK";
        }
        return channel;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent must be a ContentPagerFragment or null, or the cast fails.
        ContentPagerFragment parent = (ContentPagerFragment) getParentFragment();
        // Every page in the pager gets menu clicks, so only the selected page, matched by
        // hashCode, or a fragment with no parent acts on them; other pages return false.
        if (parent == null || parent != null && parent.isSelectedFragment(this.hashCode())) {
            switch (item.getItemId()) {
                case R.id.action_save:
                    // Guards against a second toggle while a save or unsave is still running.
                    if (!isSaving) {
                        isSaving = true;
                        boolean isSaved = App.getSaveManager().isSaved(mContentItem.get_content_id());
                        if (!isSaved) {
                            // save returns whether the article is now stored, and that value
                            // chooses the icon level and snackbar text.
                            isSaved = App.getSaveManager().save(mContentItem);
                            final String ssorId = AuthManager.Instance.getMasterId(mActivity);
                            OmnitureAnalytics.getSingleInstance().trackStorySaveAction(mActivity, mContentItem, AuthManager.Instance.isLoggedIn(), ssorId);
                        } else {
                            // unsave returns true on success, so a successful unsave leaves
                            // isSaved false.
                            isSaved = !App.getSaveManager().unsave(mContentItem.get_content_id());
                        }

                        // mSaveMenuItem is set in onPrepareOptionsMenu, which must have run before
                        // a save click reaches this line.
                        final Drawable savedIcon = mSaveMenuItem.getIcon();
                        if (savedIcon != null) {
                            savedIcon.setLevel(!isSaved ? 0 : 1);
                        }

                        // Tells the rest of the app the saved list changed, before the snackbar
                        // reports the new state.
                        UIUtilities.sendSavedRefreshIntent(mActivity, null);
                        Snackbar snackbar = Snackbar.make(mRootView, (isSaved ? "Article Saved" : "Article Unsaved"), Snackbar.LENGTH_LONG);
                        UIUtilities.centerSnackBarText(snackbar);
                        snackbar.show();
                        isSaving = false;
                    }
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    public ContentItem getCurrentItem() {
        ContentItem itemData = null;
        // Outside full-screen gallery mode the article itself is the current item.
        if (mMediaGalleryFragment != null && mMediaGalleryFragment.isFullScreen()) {
            // The adapter may not exist yet while the gallery is still loading, and then the
            // article is used.
            if (mMediaGalleryFragment.getMixedMediaPagerAdapter() == null) {

                return mContentItem;
            }
            itemData = mMediaGalleryFragment.getMixedMediaPagerAdapter().getItemData(
                    mMediaGalleryFragment.getMixedMediaPager().getCurrentItem());
            // A page with no item data also falls back to the article.
            if (itemData == null) {
                itemData = mContentItem;
            }
        } else {
            itemData = mContentItem;
        }
        return itemData;
    }

    private void setLayoutProportion() {
        // Screen height is read again first, so a full-screen gallery below is sized to the
        // current orientation.
        getDisplayMetrics();

        // The spacer and the gallery container share one ratio, so the touch zones follow the
        // visible gallery.
        mTransparentSpacePassthrough.setScaleRatio(getScaleRatio());
        mGalleryContainer.setScaleRatio(getScaleRatio());
        if (mMediaGalleryFragment != null && mMediaGalleryFragment.isFullScreen()) {
            // A full-screen gallery is resized again at once, with no animation and no caption
            // fade.
            enlargeGallery(true, false);
        }
    }

    public float getScaleRatio() {
        // Landscape returns a larger ratio than portrait; both values go straight to
        // setScaleRatio.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            return 0.43333334f;
        } else {
            return 0.33333334f;
        }
    }

    @SuppressLint("NewApi")
    private void initChildren() {
        // Some article types show themselves in the gallery; for the rest the first child item, if
        // any, decides whether a gallery is shown.
        ContentItem childItem = ContentUtilities.getFirstChildItem(mContentItem);
        // these content types are shown in the gallery themselves
        if (mContentItem.get_type() == 3
                || mContentItem.get_type() == 6
                || mContentItem.get_type() == 5
                || mContentItem.get_type() == 4) {
            injectGalleryFragment(mContentItem);
        } else {
            // With no child, or a child of type 0, there is no gallery and the follow card is
            // hidden too.
            if (childItem == null || childItem.get_type() == 0) {
                mFollowCard.setVisibility(View.GONE);
            } else {
                injectGalleryFragment(childItem);
            }
        }
    }

    private void injectGalleryFragment(ContentItem childItem) {
        // offline, only cached gallery types can still be shown
        if (!NetworkUtilities.isOnline(getActivity())
                && (!(childItem.get_type() == 5 || childItem.get_type() == 6)
                || !VolleySingleton.getInstance(mActivity).getImageLoader().isCached(childItem.getPhotoservice_url(), 0, 0))) {
            mFollowCard.setVisibility(View.GONE);
        } else {
            mMediaGalleryFragment = MediaGalleryFragment.newInstance(
                    (FrontPageItem) getArguments().getParcelable("k_front_page_item"),
                    childItem, mContentItem);
            mMediaGalleryFragment.setContentLoadListener(new ContentLoadListener() {
                @Override
                public void onLoadCompleted(final ArrayList<ContentItem> result) {
                    // The load may finish after the fragment is destroyed, so nothing is touched
                    // in that case.
                    if (!mIsDestroyed) {
                        BusyFragment.fadeOutProgressBar(mRootView);
                        // The adapter is applied 1000 ms after the progress bar starts fading, and
                        // mIsDestroyed is checked again because the fragment can be destroyed
                        // during the wait.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsDestroyed) {
                                    mMediaGalleryFragment.setupAndApplyAdapterWithChildItems(result);
                                }
                            }
                        }, 1000);


                    }
                }

                @Override
                public void onLoadFailed() {
                    // On failure the spacer is hidden, so touches in the header no longer go to a
                    // gallery, and the follow card is hidden too.
                    mRootView.findViewById(R.id.transparent_spacer_passthrough).setVisibility(View.GONE);
                    mFollowCard.setVisibility(View.GONE);
                }

                @Override
                public void onPageChanged() {
                    // Paging through the gallery changes getCurrentItem, so the share intent is
                    // rebuilt.
                    setShareIntent();
                }

            });

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.gallery_container, mMediaGalleryFragment)
                    .commitAllowingStateLoss();
            // The spacer becomes visible only after a gallery is added, since it is the touch area
            // that forwards to that gallery.
            mRootView.findViewById(R.id.transparent_spacer_passthrough).setVisibility(View.VISIBLE);
            if (mStartGalleryFull) {
                // Passes the full-screen request on so the gallery starts in its full-screen mode
                // as well.
                mMediaGalleryFragment.setLoadFullScreen(true);
            }
        }
    }

    private void injectContentFragment() {
        mArticleDetailContentFragment = ArticleDetailContentFragment.newInstance((FrontPageItem) getArguments().getParcelable("k_front_page_item"),
                (ContentItem) getArguments().getParcelable("k_content_item"),
                getArguments().getString("k_next_article_title"));
        // The body fragment is kept across configuration changes, since its instance is retained.
        mArticleDetailContentFragment.setRetainInstance(true);
        getChildFragmentManager().beginTransaction().replace(R.id.body_container, mArticleDetailContentFragment).commit();
    }

    private void getDisplayMetrics() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Only the height is kept, in pixels; it is the target height for full-screen resizes.
        mScreenHeight = metrics.heightPixels;
    }

    public void checkAuthorization() {
        // The content id, URL, subscription type and source type decide the result, which comes
        // back through this fragment's AuthListener methods.
        AuthManager.Instance.isAuthorized(getActivity(), mContentItem.get_content_id(), mContentItem.getWeb_url(), mContentItem.getSubscription_type(), mContentItem.getSource_type(), this);
    }

    private void displayArticle() {
        // The gallery is set up before the body, and the scroller is made visible last.
        initChildren();
        injectContentFragment();
        showContentScroller();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleGalleryTouchPassThrough(final View transparentSpacePassthrough) {
        // The scroll view lies over the gallery, so this listener routes each touch by its height.
        // Touches above the ad's height go to the ad. Touches over the transparent spacer go to
        // the gallery. Touches below the spacer cancel any gallery gesture and return false so the
        // scroll view scrolls. While the meterwall is up every touch is taken here, so the body stays
        // under the wall.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Tap tolerance is 50 pixels on each axis. The edges and screen positions are worked
            // out again on every touch, since scrolling and resizing move them.
            private int tolerance = 50, bottomEdge, topEdge, galleryPositionOnScreen,
                    svPositionOnScreen;
            int location[] = {0, 0};
            int svlocation[] = {0, 0};
            private float pointX, pointY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processedOnce = true;
                // Only the vertical screen positions of the spacer and the scroll view are used.
                transparentSpacePassthrough.getLocationOnScreen(location);
                galleryPositionOnScreen = location[1];
                mScrollView.getLocationOnScreen(svlocation);
                svPositionOnScreen = svlocation[1];

                topEdge = mAdContainerView.getHeight();
                // For a spacer 600 high whose top is at 150 on screen while the scroll view starts
                // at 200, bottomEdge is 600 - 200 + 150 = 550, so touches below 550 in scroll view
                // coordinates leave the gallery.
                bottomEdge = transparentSpacePassthrough.getHeight() - svPositionOnScreen + galleryPositionOnScreen;

                if (event.getY() < topEdge) {
                    // The ad's result decides whether the touch counts as handled.
                    processedOnce = mAdContainerView.dispatchTouchEvent(event);
                } else if (event.getY() < bottomEdge) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The down point is kept so the matching up can tell a tap from a
                            // drag.
                            pointX = event.getX();
                            pointY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // a tap (not a drag) on a non-video item toggles the gallery size
                            boolean sameX = (pointX + tolerance > event.getX()) && (pointX - tolerance < event.getX());
                            boolean sameY = (pointY + tolerance > event.getY()) && (pointY - tolerance < event.getY());
                            if (mMediaGalleryFragment != null && mMediaGalleryFragment.getMixedMediaPagerAdapter() != null) {
                                ContentItem itemData = mMediaGalleryFragment.getMixedMediaPagerAdapter().getItemData(
                                        mMediaGalleryFragment.getMixedMediaPager().getCurrentItem());
                                if (null != itemData) {
                                    if (sameX && sameY) {
                                        // A tap on an item of type 3 does not toggle the gallery
                                        // size; any other type toggles it.
                                        if (itemData != null && itemData.get_type() != 3) {
                                            handleFeaturedMediaToggle();
                                        }
                                    }
                                }
                            }
                            break;
                    }

                    // The coordinates are set to their own values, so the event goes on to the
                    // gallery unchanged; this happens for every action, tap or not.
                    event.setLocation(event.getX(), event.getY());
                    if (mMediaGalleryFragment != null && mMediaGalleryFragment.getGalleryContainer() != null) {
                        mMediaGalleryFragment.getGalleryContainer().dispatchTouchEvent(event);
                    }
                } else {
                    // A copy is sent as ACTION_CANCEL so a gesture that began in the gallery ends
                    // there; it is recycled after dispatch.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    if (mMediaGalleryFragment != null && mMediaGalleryFragment.getGalleryContainer() != null) {
                        mMediaGalleryFragment.getGalleryContainer().dispatchTouchEvent(cancel);
                    }
                    cancel.recycle();
                    processedOnce = false;
                }
                // While the meterwall is shown every touch is reported as handled, so the scroll
                // view cannot scroll the body out from under it.
                return processedOnce || mIsMeterShown;
            }
        });
    }

    private void handleFeaturedMediaToggle() {
        handleFeaturedMediaToggle(false);
    }

    /**
     * isBack true shrinks a full-screen gallery; isBack false shows its caption instead. A gallery
     * that is not full screen is enlarged either way, and nothing happens without a gallery.
     */
    private void handleFeaturedMediaToggle(boolean isBack) {
        if (mMediaGalleryFragment != null) {
            if (mMediaGalleryFragment.isFullScreen()) {
                if (isBack) {
                    shrinkGallery();
                } else {
                    mMediaGalleryFragment.showCaptionIfNotAlreadyShown();
                }

            } else {
                enlargeGallery();
            }
        }
    }

    private void enlargeGallery() {
        enlargeGallery(false);
    }

    /**
     * Must be called before onCreateView to have an effect, since the flag is read there and when
     * the gallery is added.
     */
    public void startGalleryFull() {
        mStartGalleryFull = true;
    }

    private void setGalleryFull() {
        // Overriding the proportion lets the fixed heights below win over the scale ratio.
        mTransparentSpacePassthrough.setOverrideProportion(true);
        mGalleryContainer.setOverrideProportion(true);
        // Uses mScreenHeight from onCreate; the layout params change without animation, and
        // invalidate asks for a redraw.
        mTransparentSpacePassthrough.getLayoutParams().height = (int) mScreenHeight;
        mGalleryContainer.getLayoutParams().height = (int) mScreenHeight;
        mRootView.invalidate();
    }

    /**
     * Enlarges with the caption fading in; force true skips the animation.
     */
    public void enlargeGallery(boolean force) {
        enlargeGallery(force, true);
    }

    public void enlargeGallery(boolean force, boolean showCaption) {
        // Precondition: mMediaGalleryFragment must not be null, since it is used without a check
        // below. Scroll goes to the top at once and is animated to 0 over 1000 ms as well.
        mScrollView.setScrollY(0);
        Log.i("zl", "enlargeGallery");
        int timeToResize = getResources().getInteger(R.integer.gallery_transition_time);
        ObjectAnimator animScrollToTop = ObjectAnimator.ofInt(mScrollView, "scrollY", 0);
        animScrollToTop.setDuration(1000);
        animScrollToTop.start();

        if (showCaption) {
            mMediaGalleryFragment.fadeInCaption();
        }
        // force sets the resize duration to 0, which setLayoutProportion uses to resize at once
        // after a rotation.
        if (force) {
            timeToResize = 0;
        }
        mTransparentSpacePassthrough.setOverrideProportion(true);
        ResizeHeightAnimation animation = new ResizeHeightAnimation(mTransparentSpacePassthrough, (int)mScreenHeight);
        animation.setDuration(timeToResize);
        // fillAfter keeps the end height after the animation ends.
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        mGalleryContainer.setOverrideProportion(true);
        ResizeHeightAnimation animationGalleryContainer = new ResizeHeightAnimation(mGalleryContainer, (int)mScreenHeight);
        animationGalleryContainer.setDuration(timeToResize);
        animationGalleryContainer.setFillAfter(true);
        animationGalleryContainer.setInterpolator(new AccelerateDecelerateInterpolator());

        animationGalleryContainer.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The ad and its filler are hidden as soon as the resize starts, so the gallery
                // takes the whole screen.
                mAdContainerView.setVisibility(View.GONE);
                mAdContainerViewFiller.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mTransparentSpacePassthrough.startAnimation(animation);
        mGalleryContainer.startAnimation(animationGalleryContainer);
        // The full-screen flag is set before setShareIntent, so getCurrentItem picks up the
        // current gallery page.
        mMediaGalleryFragment.setFullScreen(true);
        setShareIntent();
    }

    private void shrinkGallery() {
        mTransparentSpacePassthrough.setOverrideProportion(true);
        // Both views shrink to the spacer's collapsed height, so the gallery and the touch area
        // stay the same size.
        ResizeHeightAnimation animationTSP = new ResizeHeightAnimation(mTransparentSpacePassthrough, (int)mTransparentSpacePassthrough.getCollapsedHeight());
        animationTSP.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        animationTSP.setFillAfter(true);
        animationTSP.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTSP.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the shrink ends, the spacer goes back to its proportional height from the
                // scale ratio.
                mTransparentSpacePassthrough.setOverrideProportion(false);
            }
        });
        mGalleryContainer.setOverrideProportion(true);

        ResizeHeightAnimation animationGalleryContainer = new ResizeHeightAnimation(mGalleryContainer, (int)mTransparentSpacePassthrough.getCollapsedHeight());
        animationGalleryContainer.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        animationGalleryContainer.setFillAfter(true);
        animationGalleryContainer.setInterpolator(new AccelerateDecelerateInterpolator());
        animationGalleryContainer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMediaGalleryFragment.hideCaption();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGalleryContainer.setOverrideProportion(false);
                mMediaGalleryFragment.hideCaption();
                // The ad and filler come back only when the gallery has finished shrinking.
                mAdContainerView.setVisibility(View.VISIBLE);
                mAdContainerViewFiller.setVisibility(View.VISIBLE);
            }
        });
        // Slides the ad in from one ad height above its place to its normal position.
        TranslateAnimation animTrans = new TranslateAnimation(0, 0, -mAdContainerView.getHeight(), 0);
        animTrans.setInterpolator(new AccelerateDecelerateInterpolator());
        animTrans.setDuration(getResources().getInteger(R.integer.gallery_transition_time));
        animTrans.setFillAfter(true);

        mTransparentSpacePassthrough.startAnimation(animationTSP);
        mGalleryContainer.startAnimation(animationGalleryContainer);
        mAdContainerView.startAnimation(animTrans);
        mTransparentSpacePassthrough.startAnimation(animTrans);
        mGalleryContainer.startAnimation(animTrans);
        mTransparentSpacePassthrough.startAnimation(animationTSP);
        mGalleryContainer.startAnimation(animationGalleryContainer);
        // With the flag cleared, getCurrentItem returns the article again, so the rebuilt share
        // intent points at it.
        mMediaGalleryFragment.setFullScreen(false);
        setShareIntent();
    }

    private void showContentScroller() {
        mRootView.findViewById(R.id.article_content_scroll_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthSuccess() {
        // Access was granted, so touches are no longer held for a meterwall.
        mIsMeterShown = false;
        // A full view is tracked only when this page is visible to the user and the host is not an
        // ArticleActivity.
        if (this.getUserVisibleHint()
                && !(getActivity() instanceof ArticleActivity)) {
            final String ssorId = AuthManager.Instance.getMasterId(getActivity());

            // A null subscription type is reported as "free".
            final String premStatus = mContentItem.getSubscription_type() == null ? "free" : mContentItem.getSubscription_type();
            OmnitureAnalytics.getSingleInstance().trackStoryView(getActivity(), mContentItem,
                    1000000,
                    AuthManager.Instance.isLoggedIn(),
                    AlreadyReadManager.getSingleInstance().isAlreadyRead(mContentItem.get_content_id()),
                    ssorId,
                    premStatus,
                    OmnitureAnalytics.ArticleViewType.ArticleViewFromHome);
        }
        // Tells the pager this page was read with access granted.
        notifyParentAuthContentDataChanged("onAuthSuccess()", true);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onAuthFailure(AuthManager.AuthType type, Fragment fragment) {
        // The failure type is stored first so getAuthFailType can return it.
        setAuthFailType(type);
        // Tracks a preview view once, then clears the flag so later failures do not count again.
        if (mPendingFirstLoadedMeterTrack) {
            mPendingFirstLoadedMeterTrack = false;
            final String ssorId = AuthManager.Instance.getMasterId(getActivity());

            final String premStatus = mContentItem.getSubscription_type() == null ? "free" : mContentItem.getSubscription_type();
            OmnitureAnalytics.getSingleInstance().trackStoryView(getActivity(), mContentItem,
                    1000000,
                    AuthManager.Instance.isLoggedIn(),
                    AlreadyReadManager.getSingleInstance().isAlreadyRead(mContentItem.get_content_id()),
                    ssorId,
                    premStatus,
                    OmnitureAnalytics.ArticleViewType.ArticlePreviewFromHome);
        }
        // The meterwall is shown only when a wall fragment was given, this fragment is not
        // detached, and the layout has the meterwall container.
        if (fragment != null && mFragment != null && !mFragment.isDetached() && mRootView.findViewById(R.id.article_detail_meterwall_container) != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.article_detail_meterwall_container, fragment);
            ft.commitAllowingStateLoss();
            mRootView.findViewById(R.id.article_detail_meterwall_container).setVisibility(View.VISIBLE);
            // From here the touch listener takes every touch, so the body cannot be scrolled under
            // the wall.
            mIsMeterShown = true;
        }
    }

    @Override
    public void onAuthDismiss() {
        // A dismiss is tracked only when a wall was actually shown and this page is visible.
        if (mIsMeterShown
        && this.getUserVisibleHint()) {
            final String ssorId = AuthManager.Instance.getMasterId(getActivity());
            final String premStatus = mContentItem.getSubscription_type() == null ? "free" : mContentItem.getSubscription_type();
            OmnitureAnalytics.getSingleInstance().trackArticlePreviewDismissAction(getActivity(), mContentItem,
                    1000000,
                    AuthManager.Instance.isLoggedIn(),
                    AlreadyReadManager.getSingleInstance().isAlreadyRead(mContentItem.get_content_id()),
                    ssorId,
                    premStatus);
        }
        // Cleared before the container is hidden, so scrolling works again right away.
        mIsMeterShown = false;
        RelativeLayout view = (RelativeLayout) mRootView.findViewById(R.id.article_detail_meterwall_container);
        view.setVisibility(View.GONE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.article_detail_meterwall_container);
        // The wall fragment is removed, and the pager told, only when one was found in the
        // container.
        if (fragment != null && mRootView.findViewById(R.id.article_detail_meterwall_container) != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            notifyParentAuthContentDataChanged("onAuthDismiss()", true);
        }
    }

    private void notifyParentAuthContentDataChanged(final String caller, final boolean isAuth) {
        // Only a ContentPagerFragment parent is told; the flag is also stored in the arguments
        // under "isAuth".
        if (getParentFragment() instanceof ContentPagerFragment) {
            // The page index is read from the "page" argument, which getInt returns as 0 when it
            // is absent.
            getArguments().putBoolean("isAuth", isAuth);
            ((ContentPagerFragment) getParentFragment()).markContentItemRead(getArguments().getInt("page"), isAuth);
        }
    }

    public boolean isIsMeterShown() {
        return mIsMeterShown;
    }

    /**
     * Lets other code mark the meterwall state; the touch listener and onAuthDismiss read the same
     * field.
     */
    public void setIsMeterShown(boolean isMetered) {
        mIsMeterShown = isMetered;
    }

    public AuthManager.AuthType getAuthFailType() {
        return mAuthFailType;
    }

    public void setAuthFailType(AuthManager.AuthType authFailType) {
        this.mAuthFailType = authFailType;
    }

    public boolean isPendingFirstLoadedMeterTrack() {
        return mPendingFirstLoadedMeterTrack;
    }

    /**
     * Set before checkAuthorization runs so that the next failure is tracked as a preview view.
     */
    public void setPendingFirstLoadedMeterTrack(boolean pendingFirstLoadedMeterTrack) {
        this.mPendingFirstLoadedMeterTrack = pendingFirstLoadedMeterTrack;
    }
}
