/*
 * Shows one front page (a section, a taxonomy topic or the saved-articles page) as a staggered
 * grid in a RecyclerView, with an ad configuration view and pull-to-refresh. The page item arrives
 * in the fragment arguments and is read in onCreate. onCreateView then builds the adapter, layout
 * manager and swipe layout, and starts the first load: taxonomy pages go through
 * MainCallbacks.onFetchTopicContentItems, and the other pages go through DataManager.getSection.
 * Every result lands in notifyDataChanged, which refills the item list the adapter shares and
 * passes on the ad flag. A broadcast receiver, registered in onResume and unregistered in onPause,
 * reacts to article saves.
 */
package com.ixrovex.universalnews.frontpages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.google.android.gms.ads.AdSize;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.ContentItemListener;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.UIUtilities;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;

public class FrontPageFragment extends Fragment {
    private static final String TAG = FrontPageFragment.class.getName();

    /**
     * Set in onCreateView; onConfigurationChanged and notifyDataChanged dereference these views,
     * so they assume the view has been created.
     */
    protected RecyclerView mRecyclerView;
    protected FrontPageContentItemAdapter mContentItemAdapter;

    protected MainCallbacks mCallbacks;
    protected View mRootView;
    protected FrontPageItem mFrontPageItem;
    /**
     * The adapter holds this same list instance, so notifyDataChanged must clear and refill it in
     * place rather than assign a new list.
     */
    protected ArrayList<ContentItem> mContentItems;
    private ViewGroup mContainer;

    /**
     * Only the pull-to-refresh section request is stored here, so it can be cancelled in
     * onDestroyView; the initial loads are not kept.
     */
    private DataManager.Cancellable mCancellableTask;
    private UniversalNewsApplication App;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    /**
     * Set true when each load starts and cleared in notifyDataChanged; onRefresh checks it so a
     * pull during a running load starts no second request.
     */
    private boolean mIsDataLoading;
    /**
     * Always equals this once onCreate has run; the anonymous listeners use it to reach the
     * fragment.
     */
    private FrontPageFragment mFragment;
    /**
     * Recomputed by setSupportAds and pushed to the adapter on each notifyDataChanged.
     */
    private boolean mSupportsAds = false;
    private BroadcastReceiver mSaveBroadcastReceiver;

    /**
     * Return a new instance of {@link com.ixrovex.universalnews.frontpages.FrontPageFragment},
     * given a {@link com.cyvarix.next.data.dataobjects.FrontPageItem} object.
     *
     * @param frontPageItem the front page Item to which this fragment corresponds.
     * @return Fragment of class {@link com.ixrovex.universalnews.frontpages.FrontPageFragment}
     */
    public static FrontPageFragment newInstance(FrontPageItem frontPageItem) {
        FrontPageFragment fragment = new FrontPageFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("k_front_page_item", frontPageItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting application must be a UniversalNewsApplication, or this cast throws.
        App = (UniversalNewsApplication) activity.getApplication();

        try {
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the activity lacks.
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;

        mContentItems = new ArrayList<>();

        Bundle args = getArguments();
        try {
            mFrontPageItem = args.getParcelable("k_front_page_item");
        } catch (BadParcelableException e) {
            // This happens when the app has been killed in the background and Android
            // hands these Bundles back to us; remove the fragment from the FragmentManager.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            // Returning here leaves mFrontPageItem null, and onCreateView checks for that;
            // setSupportAds must not run, because it dereferences the page item.
            return;
        }

        setSupportAds(getResources().getConfiguration());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mContainer is only assigned in onCreateView, so this needs the view to exist.
        ViewTreeObserver observer = mContainer.getViewTreeObserver();
        // The work is deferred to the next global layout pass after the change, and the listener
        // removes itself so it runs once per change.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The fragment may have been detached before the layout pass fires, and
                // getResources would then fail.
                if (isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // From JELLY_BEAN on the correctly named removal method exists; older
                        // versions need the deprecated spelling.
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    setSupportAds(newConfig);
                    // The column count is a resource, so it can differ by configuration; the span
                    // count is updated and every cell rebound under the new grid.
                    int columnCount = getResources().getInteger(R.integer.front_page_column_count);
                    mStaggeredGridLayoutManager.setSpanCount(columnCount);
                    mContentItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts from the width test and only ever turns ads off: when the section metadata has
     * IsPhotoSection "1", ads are dropped; any other value, or no value, keeps the width result.
     */
    private void setSupportAds(Configuration newConfig) {
        mSupportsAds = supportsAds(newConfig);

        if (mFrontPageItem.getSectionItem() != null) {
            String isPhotoValue = OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem()
                    .getMetadata(), "IsPhotoSection");
            if (isPhotoValue != null && mSupportsAds) {
                mSupportsAds = !isPhotoValue.equals("1"); // if isPhotoValue is 1, don't support ads.
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for an article saving to refresh the saved section
        mSaveBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the saved page a reload happens only for a save (extra "saved" true); both
                // saves and unsaves re-check the empty view against the current list.
                if (mFrontPageItem.getPageType() == FrontPageItem.PageType.SAVED) {
                    boolean saved = intent.getBooleanExtra("saved", false);
                    if (saved) {
                        loadAndShowSection();
                    }
                    showHideEmptyScreen();
                } else if (!mFragment.getUserVisibleHint()) {
                    // Maybe an article got saved, refresh because the save star is different.
                    mContentItemAdapter.notifyDataSetChanged();
                }
            }
        };
        // A new receiver is built on every resume, and onPause unregisters that same instance, so
        // each resume and pause pair handles exactly one receiver.
        getActivity().registerReceiver(mSaveBroadcastReceiver, new IntentFilter(getResources()
                .getString(R.string.deep_link_save_article_action)));
    }

    @Override
    public void onDestroy() {
        // cancelPendingInputEvents is only called on versions above KITKAT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.cancelPendingInputEvents();
            }

        }
        try {
            // The receiver may already have been unregistered in onPause.
            getActivity().unregisterReceiver(mSaveBroadcastReceiver);
        } catch (IllegalArgumentException ignore) {
        }

        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        // unregister save receiver
        if (mSaveBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mSaveBroadcastReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no front page item the fragment is being removed (see onCreate).
        if (mFrontPageItem == null) {
            return null;
        }

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_content_front_page, container, false);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.sectionRecyclerView);

        // Kept for the layout listener that onConfigurationChanged installs.
        mContainer = container;

        YMConfigurationView.Builder builder = new YMConfigurationView.Builder(getActivity());

        // The placement id comes from the section metadata key when present; otherwise the default
        // placement string resource is used.
        if (mFrontPageItem.getSectionItem() != null && mFrontPageItem.getSectionItem().getMetadata() != null) {
            String ymPlacementKey = OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(), "android_lanvalor_section_key");
            builder.addPlacementId(ymPlacementKey != null ? ymPlacementKey : getString(R.string.lanvalor_default_section_placement_id));
        } else {
            builder.addPlacementId(getString(R.string.lanvalor_default_section_placement_id));
        }

        YMConfigurationView infoView = builder.build();

        RelativeLayout layout = (RelativeLayout) mRootView;

        // The same info view is added to the root layout and handed to the adapter.
        layout.addView(infoView);

        mContentItemAdapter = new FrontPageContentItemAdapter(getActivity(), mContentItems, mFrontPageItem);
        mContentItemAdapter.setYMConfigurationView(infoView);
        mRecyclerView.setAdapter(mContentItemAdapter);

        int columnCount = getResources().getInteger(R.integer.front_page_column_count);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        // The swipe layout must exist before the first load, because notifyDataChanged only clears
        // mIsDataLoading when mSwipeRefreshLayout is non-null.
        setupSwipeRefreshLayout();
        loadAndShowSection();

        return mRootView;
    }

    /**
     * Only SECTION and TAXONOMY pages get a refresh listener; SAVED is explicitly disabled, and
     * any other page type keeps the layout's default with no listener.
     */
    private void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color1, R.color.refresh_color2, R.color.refresh_color3, R.color.refresh_color4);

        final FrontPageItem.PageType pageType = mFrontPageItem.getPageType();
        if (pageType == FrontPageItem.PageType.SECTION || pageType == FrontPageItem.PageType.TAXONOMY) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // When offline, the spinner is stopped and the activity shows its message;
                    // when online with a load already running, the spinner stays until that load's
                    // notifyDataChanged stops it.
                    boolean isOnline = NetworkUtilities.isOnline(getActivity());
                    if (isOnline) {
                        if (!mIsDataLoading) {
                            refreshContent(mFrontPageItem);
                        }
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mCallbacks.onShowOfflineMessage();
                    }
                }
            });
        }

        if (pageType == FrontPageItem.PageType.SAVED) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Forces fresh data for the current page and passes resetPosition false, so the user's scroll
     * position is kept after a pull-to-refresh.
     */
    private void refreshContent(final FrontPageItem frontPageItem) {
        mIsDataLoading = true;

        FrontPageItem.PageType pageType = frontPageItem.getPageType();
        switch (pageType) {
            case SECTION:
                String id = frontPageItem.getId();
                // Sections go straight to the network rather than the cached source that
                // loadSection uses.
                mCancellableTask = App.getDataManager().getSection(DataManager.DataSource.NETWORK, id, new ContentCompletionListener() {
                    @Override
                    public void onCompletion(ArrayList<ContentItem> contentItems) {
                        notifyDataChanged(contentItems, false);
                    }
                });
                break;
            case TAXONOMY:
                TaxonomyItem taxonomyItem = frontPageItem.getTaxonomyItem();
                mCallbacks.onFetchTopicContentItems(taxonomyItem.getId(), 28, new ContentItemListener() {
                    @Override
                    public void onContentItemsReceived(ArrayList<ContentItem> contentItems, String parentId) {
                        notifyDataChanged(contentItems, false);

                    }

                    @Override
                    public void onContentItemReceived(ContentItem contentItem, String parentId) {
                    }

                    @Override
                    public void onContentItemNotReceived(String parentId) {
                        // A failed topic fetch passes null, which keeps the current items but
                        // still stops the spinner.
                        notifyDataChanged(null, false);
                    }
                });
                break;

            default:
                break;
        }
    }

    public FrontPageItem getFrontPageItem() {
        return mFrontPageItem;
    }

    private void loadAndShowSection() {
        // Taxonomy pages load through the activity callbacks; every other type, saved included,
        // goes through loadSection.
        switch (mFrontPageItem.getPageType()) {
            case TAXONOMY:
                loadFollowing(mFrontPageItem);
                break;
            default:
                loadSection(mFrontPageItem);
                break;
        }
    }

    /**
     * Initial loads use this overload, which scrolls to the recently viewed article.
     */
    private void notifyDataChanged(ArrayList<ContentItem> contentItems) {
        notifyDataChanged(contentItems, true);
    }

    private void notifyDataChanged(ArrayList<ContentItem> contentItems, boolean resetPosition) {
        //unset loading flag
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mIsDataLoading = false;
        }

        // A null list keeps the current items, while an empty list clears them.
        if (contentItems != null) {
            mContentItems.clear();
            mContentItems.addAll(contentItems);
        }

        mContentItemAdapter.setSupportsAds(mSupportsAds);
        mContentItemAdapter.notifyDataSetChanged();
        if (resetPosition) {
            int position = getScrollOffset();
            mStaggeredGridLayoutManager.scrollToPosition(position);
        }
        // Both the busy indicator and the centered logo are hidden as soon as any result arrives.
        mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
        mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
    }

    private void showOffline() {
        mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
        mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
        mRootView.findViewById(R.id.offline).setVisibility(View.VISIBLE);
    }

    private void hideOffline() {
        mRootView.findViewById(R.id.offline).setVisibility(View.GONE);
    }

    /**
     * Expects the recently viewed value as "sectionId/contentId". For example, "news/123" on a
     * page with id "NEWS" matches case-insensitively and returns the adapter position of "123";
     * "news/" splits to one part (Java drops trailing empty strings), so the result is 0.
     */
    private int getScrollOffset() {
        int position = 0;

        // Get recently viewed section/id.
        String recentArticle = mCallbacks.onRecentlyViewedArticleId("");
        String[] split = recentArticle.split("/");
        if (split.length >= 2) {
            String lastSelectedSectionId = split[0];
            String lastSelectedContentId = split[1];
            if (lastSelectedContentId.length() != 0) {
                if (mFrontPageItem.getId().equalsIgnoreCase(lastSelectedSectionId)) {
                    position = mContentItemAdapter.getAdapterPositionOfContentId(lastSelectedContentId);
                }
            }
        }
        return position;
    }

    private void showHideEmptyScreen() {
        // Shows the saved-empty view only when the shared list has no items.
        mRootView.findViewById(R.id.saved_empty).setVisibility(mContentItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    int prevPosition = -1;

    /**
     * Initial topic load. Only a successful result is handled; the not-received callback leaves
     * the view as it is.
     */
    private void loadFollowing(FrontPageItem frontPageItem) {
        mIsDataLoading = true;
        TaxonomyItem taxonomyItem = frontPageItem.getTaxonomyItem();
        mCallbacks.onFetchTopicContentItems(taxonomyItem.getId(), 100, new ContentItemListener() {
            @Override
            public void onContentItemsReceived(ArrayList<ContentItem> contentItems, String parentId) {
                notifyDataChanged(contentItems);
            }

            @Override
            public void onContentItemReceived(ContentItem contentItem, String parentId) {
            }

            @Override
            public void onContentItemNotReceived(String parentId) {
            }
        });
    }

    /**
     * The saved page reads from DISK and other pages from CACHED_NETWORK. An empty result on a
     * non-saved page shows the offline view and asks UIUtilities to call loadSection again with
     * the same item once a connection is available.
     */
    public void loadSection(final FrontPageItem frontPageItem) {
        mIsDataLoading = true;
        boolean isSavedSection = frontPageItem.getPageType() == FrontPageItem.PageType.SAVED;
        DataManager.DataSource source = isSavedSection ? DataManager.DataSource.DISK : DataManager.DataSource.CACHED_NETWORK;
        final boolean isSaved = isSavedSection;
        App.getDataManager().getSection(source, frontPageItem.getId(), new ContentCompletionListener() {
            @Override
            public void onCompletion(ArrayList<ContentItem> contentItems) {
                notifyDataChanged(contentItems);
                // The offline view is hidden first, so a retry that succeeds clears the earlier
                // offline state.
                hideOffline();
                if (isSaved) {
                    showHideEmptyScreen();
                } else {
                    if (contentItems.size() <= 0) {
                        showOffline();
                        UIUtilities.listenForConnection(mFragment.getContext(), new Callback() {
                            @Override
                            public void run() {
                                loadSection(frontPageItem);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Ads fit only when a medium rectangle is strictly narrower than one column. For example,
     * 800dp over 2 columns gives 400dp cells, which pass against the 300dp ad width, while 600dp
     * over 2 columns gives 300dp and fails.
     */
    private boolean supportsAds(Configuration newConfig) {
        int columnCount = getResources().getInteger(R.integer.front_page_column_count);
        int screenWidth = newConfig.screenWidthDp;
        int adWidth = AdSize.MEDIUM_RECTANGLE.getWidth();
        int cellWidth = screenWidth / columnCount;
        return adWidth < cellWidth;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending network refresh so its callback does not update views that are being
        // destroyed.
        if (mCancellableTask != null) {
            mCancellableTask.cancel();
        }
    }
}
