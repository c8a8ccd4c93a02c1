/*
 * Shows a swipeable pager of articles built from the content items in the fragment arguments,
 * opening on the item whose id was selected. onCreateView wires the pager, marks the opening
 * article read and reports each page change to the host activity through MainCallbacks and to the
 * analytics trackers. A swipe counter and a one-hour window decide when an interstitial ad is
 * fetched and slid up over the pager; both are saved to shared preferences in onStop and restored
 * in onCreateView. The ad's close button slides it down and tears it down. Lifecycle order
 * matters: onAttach sets the callbacks, onCreate reads the arguments, and onDestroy clears the
 * adapter that deferred callbacks check.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.KruxAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.FlowTextView;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.GenericCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContentPagerFragment extends Fragment {

    private ViewPager mContentItemViewPager;
    private RelativeLayout mInterstitialAdContainer;
    private ArrayList<ContentItem> mContentItems;
    private String mSelectedContentId;
    private ContentItemPagerAdapter mContentItemPagerAdapter;
    private MainCallbacks mCallbacks;
    private FrontPageItem mFrontPageItem;
    private InterstitialAd mInterstitialAd;
    /**
     * Start of the current one-hour ad window in epoch milliseconds. showInterstitialAd resets it
     * once an hour has passed, and onStop saves it so the next instance continues the same window.
     */
    private long mStartTime;
    /**
     * Read from a boolean resource in onCreate. When true, a configuration change tears down any
     * interstitial that is showing.
     */
    private boolean isFullScreenAd;
    /**
     * Stays false until onCreateView finishes, so onPageSelected calls fired by the initial
     * setCurrentItem do not mark or track the opening article a second time.
     */
    private boolean mInitialCreate = false;
    /**
     * Meter state of the last selected article page. It is read when the page is selected and used
     * again when a deferred trackStory callback runs later.
     */
    private boolean isMeterShown;

    /**
     * Counts page selections in the current hour window. The constructor starts it at 1, so the
     * pre-decrement default in onCreateView gives 0 when nothing has been saved.
     */
    private int mArticleSwipeCount;
    private SharedPreferences preferences;
    private BaseActivity mBaseActivity;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the full-screen flag is set, any showing interstitial is removed on rotation or any
        // other configuration change.
        if (isFullScreenAd) {
            destroyInterstitialAdView();
        }
    }

    public ContentPagerFragment() {
        mArticleSwipeCount = 1;
        mStartTime = System.currentTimeMillis();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        try {
            mContentItems = args.getParcelableArrayList("k_content_items");
            mFrontPageItem = args.getParcelable("k_front_page_item");
            mSelectedContentId = args.getString("k_content_item_id");
        } catch (BadParcelableException e) {
            // If the parcelled items cannot be read, the fragment removes itself. mContentItems
            // then stays null, so onCreateView builds no view and onDestroyView records nothing.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        // Ad window start time and swipe count are written to and read from this same preferences
        // file.
        preferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        isFullScreenAd = getActivity().getResources().getBoolean(R.bool.is_full_screen_interstitial_ad);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        resetFowTextViewBackgroundThread();
        super.onPause();
    }

    /**
     * Calls clearBackgroundThread on a new FlowTextView built from this fragment's context each
     * time the fragment pauses.
     */
    private void resetFowTextViewBackgroundThread() {
        FlowTextView flowTextView = new FlowTextView(getContext());
        flowTextView.clearBackgroundThread();
    }



    @Override
    public void onDestroy() {

        // Deferred pending-load callbacks, trackStory and animateUpInterstitialAd all test the
        // adapter for null, so clearing it here stops them from working on a dead pager.
        mContentItemPagerAdapter = null;

        // Brings back the toolbar in case the interstitial slide-up hid it.
        mBaseActivity.showToolbar(R.id.container);

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        mBaseActivity.hideToolbarLogo();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a pager over the given list. The id picks the starting page, matched
     * case-insensitively in getIndexForContentId, and an id not in the list opens page 0.
     */
    public static ContentPagerFragment newInstance(FrontPageItem sectionItem, String contentItemId, ArrayList<ContentItem> contentItems) {
        ContentPagerFragment fragment = new ContentPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", sectionItem);
        args.putString("k_content_item_id", contentItemId);
        args.putParcelableArrayList("k_content_items", contentItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps a single item in a one-element list and uses that item's own id as the selected id, so
     * the pager opens on page 0 with no other page to swipe to.
     */
    public static ContentPagerFragment newInstance(SectionItem sectionItem, ContentItem contentItem) {
        ContentPagerFragment fragment = new ContentPagerFragment();
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        contentItems.add(contentItem);
        Bundle args = new Bundle();
        args.putParcelable("k_section_item", sectionItem);
        args.putString("k_content_item_id", contentItem.get_content_id());
        args.putParcelableArrayList("k_content_items", contentItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Received only between onStart and onStop, while registered with EventBus. It moves to the
     * page after the current one, setting the link-in index first in the same order onCreateView
     * uses.
     */
    @Subscribe
    public void handleAdvanceArticleEvent(AdvanceArticleEvent event) {
        int index = mContentItemViewPager.getCurrentItem() + 1;

        // Set link back in index
        mContentItemPagerAdapter.setLinkInIndex(index);
        // Set up content to be the next index
        mContentItemViewPager.setCurrentItem(index);
        // Set up fragment with new content at next index
        mContentItemPagerAdapter.setCurrentItem(index);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This registration pairs with the unregister in onStop, so advance events do not reach a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving the window start and the swipe count lets a later instance of this fragment
        // continue counting toward the next ad instead of starting over.
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putLong("prefs_interstitial_ad_start_time", this.mStartTime);
        prefsEditor.putInt("prefs_interstital_ad_swipe_count", this.mArticleSwipeCount);
        prefsEditor.apply();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Requires the host activity to be both a MainCallbacks and a BaseActivity. A host that fails
     * either cast raises ClassCastException here rather than at the first callback.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (MainCallbacks) activity;
            mBaseActivity = (BaseActivity)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without content items the fragment is being removed, so no view is built.
        if (mContentItems == null) return null;

        // Restores the saved ad window. With no saved count the default is the pre-decremented
        // value, 1 - 1 = 0, so the first page selection brings the count to 1.
        mStartTime = preferences.getLong("prefs_interstitial_ad_start_time", mStartTime);
        mArticleSwipeCount = preferences.getInt("prefs_interstital_ad_swipe_count", --mArticleSwipeCount);

        View rootView = inflater.inflate(R.layout.fragment_content_pager, container, false);

        // The close button inside the ad container starts the slide-down animation.
        mInterstitialAdContainer = (RelativeLayout) rootView.findViewById(R.id.interstitial_ad_container);
        ImageView adCloseButton = (ImageView) mInterstitialAdContainer.findViewById(R.id.ad_close_btn);
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDownInterstitialAd();
            }
        });

        mContentItemViewPager = (ViewPager) rootView.findViewById(R.id.vpPager);
        mContentItemPagerAdapter = new ContentItemPagerAdapter(
                getChildFragmentManager(), mContentItems
                , (FrontPageItem) getArguments().getParcelable("k_front_page_item")
                , mCallbacks
                , this.getActivity());
        mContentItemViewPager.setAdapter(mContentItemPagerAdapter);

        mContentItemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each selection counts a swipe, may trigger an ad, and records the article as
            // recently viewed in the form frontPageId/contentId. Marking and tracking run only
            // after initial setup, and only for article detail pages. If the item's data is still
            // incomplete, tracking is queued as a pending task keyed by content id and runs once
            // the item loads.
            @Override public void onPageSelected(final int index) {
                mArticleSwipeCount++;
                showInterstitialAd();

                mCallbacks.onRecentlyViewedArticleId(mFrontPageItem.getId() + "/" + mContentItemPagerAdapter.getItemData(index).get_content_id());

                Fragment pageFragment = mContentItemPagerAdapter.getItem(index);
                if (mInitialCreate && pageFragment instanceof ArticleDetailFragment) {
                    ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) pageFragment;
                    markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));

                    isMeterShown = articleDetailPageFragment.isIsMeterShown();

                    if (!mContentItemPagerAdapter.getItemData(index).isIncomplete()) {
                        trackStory(index, isMeterShown ? OmnitureAnalytics.ArticleViewType.ArticlePreviewThroughSwipe : OmnitureAnalytics.ArticleViewType.ArticleViewThroughSwipe);
                    } else {
                        mContentItemPagerAdapter.addPendingLoadedTask(mContentItemPagerAdapter.getItemData(index).get_content_id(), new GenericCallback() {
                            @Override
                            public void run() {
                                trackStory(index, isMeterShown ? OmnitureAnalytics.ArticleViewType.ArticlePreviewThroughSwipe : OmnitureAnalytics.ArticleViewType.ArticleViewThroughSwipe);
                            }
                        });
                    }
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        // The link-in index is set before the current item changes, so the adapter already knows
        // the entry page when the pager selects it.
        final int index = getIndexForContentId(mSelectedContentId);
        // Set up content to be the selected index.
        // Set the link-in index before changing the current item.
        mContentItemPagerAdapter.setLinkInIndex(index);
        mContentItemViewPager.setCurrentItem(index);
        mContentItemPagerAdapter.setCurrentItem(index);

        // If the page fragment already exists, it is flagged for its first meter track and marked
        // read at once. Otherwise the same work is queued until the item with this content id
        // finishes loading.
        Fragment pageFragment = mContentItemPagerAdapter.getItem(index);
        if (pageFragment instanceof ArticleDetailFragment) {
            ((ArticleDetailFragment)mContentItemPagerAdapter.getItem(index)).setPendingFirstLoadedMeterTrack(true);
            ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) pageFragment;
            markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));
        } else {
            mContentItemPagerAdapter.addPendingLoadedTask(
                    mContentItemPagerAdapter.getItemData(index).get_content_id(), new GenericCallback() {
                @Override
                public void run() {
                    // This task may run after onDestroy has cleared the adapter, and in that case
                    // it does nothing.
                    if (mContentItemPagerAdapter != null) {
                        Fragment pageFragment = mContentItemPagerAdapter.getItem(index);
                        if (pageFragment instanceof ArticleDetailFragment) {
                            ArticleDetailFragment articleDetailPageFragment = (ArticleDetailFragment) pageFragment;
                            articleDetailPageFragment.setPendingFirstLoadedMeterTrack(true);
                            markContentItemRead(articleDetailPageFragment.getArguments().getInt("page"), articleDetailPageFragment.getArguments().getBoolean("isAuth", false));
                        }
                    }
                }
            });
        }
        mInitialCreate = true;

        return rootView;
    }

    /**
     * Reports the item as read only when its position is still the pager's current page and the
     * page's isAuth argument is true. A page the user swiped away from before it loaded is
     * therefore not marked.
     */
    protected void markContentItemRead(int position, boolean isAuth) {
        if (position == mContentItemViewPager.getCurrentItem() && isAuth) {
            mCallbacks.onMarkContentItemRead(mContentItems.get(position).get_content_id());
        }
    }

    /**
     * True when the given hash code equals that of the adapter's fragment at the current page.
     * False when the adapter is gone or has no fragment at that page.
     */
    public boolean isSelectedFragment(int hashCode) {
        return (mContentItemPagerAdapter != null) && (mContentItemPagerAdapter.getItem(mContentItemViewPager.getCurrentItem()) != null) && (hashCode == mContentItemPagerAdapter.getItem(mContentItemViewPager.getCurrentItem()).hashCode());
    }

    /**
     * Substitutes a default zone when the given one is empty and makes sure it starts with a
     * slash. It then creates the InterstitialAd and sets a fixed ad unit id on it.
     */
    private void initAd(String adZone) {

        mInterstitialAd = new InterstitialAd(getActivity());
        if (TextUtils.isEmpty(adZone)) {
            adZone = "4011";
        }
        if (adZone.charAt(0) != '/') {
            adZone = "/" + adZone;
        }

        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
    }

    /**
     * Starts loading the ad, and the listener shows it as soon as it reports the ad loaded.
     */
    private void displayAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
    }

    /**
     * Example: the count reaches 5 twenty minutes into the window, so an ad is fetched. Swipes
     * continue to count 30, where (30 - 5) % 25 is 0, and another ad is fetched. A swipe made an
     * hour or more after the window start resets the count to 1 first, so the next ad again comes
     * at the fifth swipe.
     */
    private void showInterstitialAd() {

        // First reset count if an hour has gone by
        if (System.currentTimeMillis() - mStartTime >= 3600000L) {
            mStartTime = System.currentTimeMillis();
            mArticleSwipeCount = 1;
        }
        // Show an ad on the fifth swipe and then every 25 swipes after that
        if (mArticleSwipeCount == 5 || (mArticleSwipeCount - 5) % 25 == 0) {
            fetchInterstitialAd();
        }
    }

    /**
     * Asks the AdMobDFP singleton to load an ad for the front page's zone into the container. A
     * bitmap result is ignored, a failure hides the container, and a view result slides it up.
     */
    private void fetchInterstitialAd(){
        AdMobDFP.Ad.INSTANCE.initInterstitialAd(getActivity(), true, mFrontPageItem.getAdZone(), mInterstitialAdContainer, new AdResponseCallbacks() {
            @Override
            public void onReceiveAd(Bitmap adBitmap) {

            }

            @Override
            public void onFailedReceivingAd(String message) {
                mInterstitialAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onReceiveAd(View view) {
                animateUpInterstitialAd(view);
            }
        });

    }

    /**
     * Runs only while the adapter exists and no slide is in progress on the container, so an ad
     * arriving mid-animation does not restart it. The container slides up over one second from one
     * of its own heights below to its resting place. The toolbar hides as the slide starts, and
     * the pager is hidden when it ends, leaving the ad in front.
     */
    private void animateUpInterstitialAd(View view) {

        if (mContentItemPagerAdapter != null && (mInterstitialAdContainer == null || mInterstitialAdContainer.getAnimation() == null || mInterstitialAdContainer.getAnimation().hasEnded())) {

            mInterstitialAdContainer.setVisibility(View.VISIBLE);

            TranslateAnimation translateAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
            );

            translateAnim.setDuration(1000);
            translateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBaseActivity.hideToolbar(R.id.container, 800);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mContentItemViewPager.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mInterstitialAdContainer.clearAnimation();
            mInterstitialAdContainer.setAnimation(translateAnim);
            translateAnim.start();
        }
    }

    /**
     * Slides the container down by its current height in pixels over one second. The toolbar and
     * pager are shown as the slide starts, so content is visible behind the falling ad, and the ad
     * view is destroyed when the slide ends.
     */
    private void animateDownInterstitialAd() {

        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, mInterstitialAdContainer.getHeight());
        translateAnim.setDuration(1000);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBaseActivity.showToolbar(R.id.container);
                mContentItemViewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                destroyInterstitialAdView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mInterstitialAdContainer.clearAnimation();
        mInterstitialAdContainer.setAnimation(translateAnim);
        translateAnim.start();
    }
    
    /**
     * Can be called with no ad showing. The ad view tagged "adView" is destroyed only if found,
     * and the pager, container and toolbar return to their normal state either way.
     */
    private void destroyInterstitialAdView() {

        mContentItemViewPager.setVisibility(View.VISIBLE);
        PublisherAdView adView = (PublisherAdView) mInterstitialAdContainer.findViewWithTag("adView");
        if (adView != null) {
            adView.destroy();
        }
        mInterstitialAdContainer.setVisibility(View.GONE);
        mBaseActivity.showToolbar(R.id.container);
    }

    /**
     * Also returns when the index is past the adapter's end, which matters for queued callbacks
     * that run after a page loads. Otherwise it counts the view for the section, then reports the
     * same item to OmnitureAnalytics with login, already-read and subscription details, to
     * KruxAnalytics, and to Answers as a content view.
     */
    private void trackStory(int index, OmnitureAnalytics.ArticleViewType viewType) {
        // Update analytics
        // Make sure fragment adapter is not null as this will throw a null pointer exception.
        // If so then quit function.
        if (mContentItemPagerAdapter == null || index >= mContentItemPagerAdapter.getCount()) return;

        // Count articles read in this section.
        tickStoryForSection(index);

        String ssorId = AuthManager.Instance.getMasterId(getActivity());
        String premStatus = mContentItemPagerAdapter.getItemData(index).getSubscription_type();
        // Items with no subscription type are reported as free.
        if (premStatus == null) {
            premStatus = "free";
        }

        OmnitureAnalytics.getSingleInstance().trackStoryView(
                getActivity(), mContentItems.get(index), 1000000, AuthManager.Instance.isLoggedIn(),
                AlreadyReadManager.getSingleInstance().isAlreadyRead(mContentItems.get(index).get_content_id()),
                ssorId, premStatus, viewType);

        // Kruxify it.
        KruxAnalytics.getSingleInstance().trackPageView(getActivity(), mContentItems.get(index));

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(mContentItems.get(index).get_title())
                .putContentType(ContentItem.getStringForType(mContentItems.get(index).get_type()))
                .putContentId(mContentItems.get(index).get_content_id()));
    }

    /**
     * Takes the section name from the section item, or else from the taxonomy item. It does
     * nothing when neither exists or there is no front page item. The host counts the view under
     * the front page name, and tagging happens only when the returned count is exactly 10, so
     * views 11 and later do not tag again.
     */
    private void tickStoryForSection(int index) {
        if (mFrontPageItem != null) {
            String sectionName;
            if (mFrontPageItem.getSectionItem() != null) {
                sectionName = mFrontPageItem.getSectionItem().getName();
            } else if (mFrontPageItem.getTaxonomyItem() != null){
                sectionName = mFrontPageItem.getTaxonomyItem().getName();
            } else {
                return;
            }

            int articleClick = mCallbacks.onTickStoryViewedInSection(mFrontPageItem.getName(), mContentItems.get(index).get_content_id());
            if (articleClick == 10) {
                // Tag the user for auto-enrolment after reading 10 articles in a section.
                UAUtils.addTag(UAUtils.AUTO_ENROL_PREFIX + sectionName, sectionName);
                ((UniversalNewsApplication) getActivity().getApplication()).setNotificationTrackingState();
            }
        }
    }

    // Utility functions.
    private int getIndexForContentId(String contentId) {
        // Compares ids case-insensitively under Locale.US. With items [x, abc, y] and id "ABC" it
        // returns 1; an id not in the list returns 0, the first page.
        int index = 0;
        for (ContentItem item : mContentItems) {
            if (item.get_content_id().toLowerCase(Locale.US).equals(contentId.toLowerCase(Locale.US)))
                return index;
            index++;
        }

        return 0;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Skipped when onCreate removed the fragment and no pager was built.
        if (mContentItems == null) return;

        int index = mContentItemViewPager.getCurrentItem();

        if (mFrontPageItem == null || index >= mContentItems.size()) return;

        // Records the page the user left on as recently viewed, in the same frontPageId/contentId
        // form that onPageSelected uses.
        mCallbacks.onRecentlyViewedArticleId(mFrontPageItem.getId() + "/" + mContentItems.get(index).get_content_id());
    }
}
