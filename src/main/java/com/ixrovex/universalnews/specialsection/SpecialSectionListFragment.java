/*
 * Shows a scrollable staggered grid of special-section items for the one front-page item passed in
 * the fragment arguments. The owner pushes item lists through notifyDataChanged, which copies them
 * into the list the adapter was built on, refreshes the grid and scrolls to the item whose name
 * was last stored in shared preferences. On a configuration change it records the topmost visible
 * item, waits for the container's next layout pass, rebuilds the layout manager with the new
 * column count and scrolls back to that item. The host activity must implement MainCallbacks, and
 * the parent fragment must be a SpecialSectionPageFragment, because scrolling hides or shows its
 * navigation.
 */
package com.ixrovex.universalnews.specialsection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;

public class SpecialSectionListFragment extends Fragment {

	private final static String TAG = SpecialSectionListFragment.class
			.getName();

    /**
     * Static, so it is shared by every instance; each onCreate reloads it, and it is applied to
     * the empty-screen title.
     */
    private static Typeface mTypeFaceTitle;

	/**
	 * Hosting activity.
	 */
	protected MainCallbacks mCallbacks;

	/**
	 * Handle to this Fragment
	 */
	private SpecialSectionListFragment mFragment;

	/**
	 * Handle to the root view of the fragment
	 */
	protected View mRootView;

	/**
	 * Recycler View of List items
	 */
	protected RecyclerView mRecyclerView;

	/**
	 * Adapter for the recycler view
	 */
	protected SpecialSectionContentItemAdapter mSpecialSectionItemAdapter;

	/**
	 * Data for list items
	 */
	protected ArrayList<SpecialSectionItem> mSpecialSectionItems;

	/**
	 * Temporary list for saving data until view is fully created
	 */
	protected ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;

	/**
	 * Stays null when the arguments cannot be unparcelled; the adapter and the no-ads check both
	 * accept that.
	 */
	protected FrontPageItem mFrontPageItem;

	/**
	 * Shared prefs for reading the last clicked item
	 */
	private SharedPreferences mSharedPreferences;

	//Need to save off the grid layout manager so the scroll to function works on orientation change
	private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

	/**
	 * Reference to this container, observed for layout on orientation change
	 */
	private ViewGroup mContainer;

	/**
	 * Returns a new instance of this fragment for the given front page item.
	 */
	public static SpecialSectionListFragment newInstance(
			FrontPageItem frontPageItem) {
		SpecialSectionListFragment fragment = new SpecialSectionListFragment();
		Bundle args = new Bundle();
		// This key must match the one read back in onCreate.
		args.putParcelable("k_front_page_item", frontPageItem);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallbacks = (MainCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MainCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragment = this;

		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = mFragment.getActivity().getSharedPreferences(
				"secure_preferences", 0);

		// The adapter made in onCreateView keeps this same list instance, so later data is copied
		// into it rather than replacing it.
		mSpecialSectionItems = new ArrayList<SpecialSectionItem>();

        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity()
                .getAssets(), mFragment.getResources().getString(R.string.font_special_title));


		Bundle args = getArguments();
		try{
            mFrontPageItem = args.getParcelable("k_front_page_item");
        }catch(BadParcelableException e){
            //Remove self if unparcelable
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

	}

	@TargetApi(16)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// findFirstVisibleItemPositions fills one slot per column; any exception leaves both rows
		// at -1.
		int[] firstVisibleItems = new int[2];
		int firstRow = -1;
		int secondRow = -1;
		try {
			mStaggeredGridLayoutManager
					.findFirstVisibleItemPositions(firstVisibleItems);
			firstRow = firstVisibleItems[0];
			secondRow = firstVisibleItems[1];
		} catch (Exception ex) {
		}

		SpecialSectionItem firstData = null;
		if (mSpecialSectionItemAdapter.getItemData(firstRow) != null) {
			firstData = mSpecialSectionItemAdapter.getItemData(firstRow);
		}

		SpecialSectionItem secondData = null;
		if (mSpecialSectionItemAdapter.getItemData(secondRow) != null) {
			secondData = mSpecialSectionItemAdapter.getItemData(secondRow);
		}
		
		SpecialSectionItem finItem = null;

		// now see which of these items has the lowest rank. the one with the lowest rank is the one higher on the screen.
		if (firstData != null && secondData == null) {
			finItem = firstData;
		} else if (firstData == null && secondData != null) {
			finItem = secondData;
		} else if (firstData != null && secondData != null) {
			if (firstData.getRank() < secondData.getRank()) {
				// let's use the lowest of the two
				finItem = firstData;
			} else {
				finItem = secondData;
			}
		}
		
		// Steps back one position unless that slot is an ad, so index 4 becomes the item at 3.
		int itemIndex = mSpecialSectionItemAdapter.getAdapterIndex(finItem);
		// we want the row above this one in case it was cut off half way
		if (itemIndex > 0) {
			if (!mSpecialSectionItemAdapter.isAd(itemIndex - 1)) {
				finItem = mSpecialSectionItemAdapter.getItemData(itemIndex - 1);
			}
		}
		final SpecialSectionItem fItem = finItem;

		// The positions are read first, while the layout manager still has the old column layout.
		super.onConfigurationChanged(newConfig);

		final ViewTreeObserver observer = mContainer.getViewTreeObserver();
		// The layout manager is rebuilt only after the container lays out again, so the
		// column-count resource reflects the new configuration.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mFragment.isAdded()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mContainer.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						mContainer.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}

					int columnCount = getResources().getInteger(
							R.integer.front_page_column_count);
					mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(
							columnCount, StaggeredGridLayoutManager.VERTICAL);
					mSpecialSectionItemAdapter.setColumnCount(columnCount);
					mSpecialSectionItemAdapter.setInitialAdOffset(mFragment
							.getResources()
							.getInteger(R.integer.below_fold_offset));
					// apply the layout manager.
					mRecyclerView
							.setLayoutManager(mStaggeredGridLayoutManager);

					if (fItem != null) {
						int adapterPostion = mSpecialSectionItemAdapter
								.getAdapterIndex(fItem);

						// now scroll to the appropriate spot.
						if (adapterPostion > 0
								&& adapterPostion < mSpecialSectionItemAdapter
										.getItemCount()) {
							mStaggeredGridLayoutManager
									.scrollToPosition(adapterPostion);
						}
					}

					observer.removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		mRootView = inflater.inflate(
				R.layout.fragment_content_front_page_special_section,
				container, false);

		mRecyclerView = (RecyclerView) mRootView
				.findViewById(R.id.sectionRecyclerView);

		// Kept so onConfigurationChanged can wait for this container's layout pass.
		mContainer = container;

		mSpecialSectionItemAdapter = new SpecialSectionContentItemAdapter(
				SpecialSectionListFragment.this, mSpecialSectionItems, mFrontPageItem);

		mRecyclerView.setAdapter(mSpecialSectionItemAdapter);

		int columnCount = getResources().getInteger(
				R.integer.front_page_column_count);

		// Ads are turned off for the front-page item with this id.
		if (mFrontPageItem != null
				&& mFrontPageItem.getId().equals(String.valueOf(1000004))) {
			mSpecialSectionItemAdapter.setSupportsAds(false);
		}

		mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(
				columnCount, StaggeredGridLayoutManager.VERTICAL);
		mSpecialSectionItemAdapter.setColumnCount(columnCount);
		mSpecialSectionItemAdapter.setInitialAdOffset(mFragment.getResources()
				.getInteger(R.integer.below_fold_offset));
		mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

		// Items that arrived before the view existed are applied now; otherwise only the empty
		// screen state is set.
		if (mPendingSpecialSectionItems != null
				&& mPendingSpecialSectionItems.size() > 0) {
			applyDataChanges(mPendingSpecialSectionItems);
		} else {
			showHideEmptyScreen();
		}

		mRecyclerView
				.setOnScrollListener(new HidingScrollListener() {

					@Override
					public void onHide() {
						((SpecialSectionPageFragment) mFragment
								.getParentFragment()).hideNavigation();
					}

					@Override
					public void onShow() {
						((SpecialSectionPageFragment) mFragment
								.getParentFragment()).showNavigation();
					}
				});

		return mRootView;
	}

	public FrontPageItem getFrontPageItem() {
		return mFrontPageItem;
	}

	public void notifyDataChanged(
            ArrayList<SpecialSectionItem> specialSectionItems) {
		// Without a list yet, hold the items until the view is created.
		if (mSpecialSectionItems != null) {
			applyDataChanges(specialSectionItems);
		} else {
			mPendingSpecialSectionItems = new ArrayList<SpecialSectionItem>();
			mPendingSpecialSectionItems.addAll(specialSectionItems);
		}

		showHideEmptyScreen();
	}

	/**
	 * Refreshes without changing the data; does nothing before the view and adapter exist.
	 */
	public void notifyAdapterDataChanged() {
		if (mSpecialSectionItemAdapter != null) {
			mSpecialSectionItemAdapter.notifyDataSetChanged();
			showHideEmptyScreen();
		}
	}

	private void applyDataChanges(
            ArrayList<SpecialSectionItem> specialSectionItems) {
		// Copied in place because the adapter reads from this very list.
		mSpecialSectionItems.clear();
		mSpecialSectionItems.addAll(specialSectionItems);

		mSpecialSectionItemAdapter.notifyDataSetChanged();

		// Once data is present, the loading spinner and centered logo are hidden.
		mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
		mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);

		showHideEmptyScreen();
		scrollToLast();
	}

	/**
	 * Picks the year-specific preference key from the stored data year; the first branch doubles
	 * as the default when no year is stored.
	 */
	public void scrollToLast() {
		String name = null;
		if (mSharedPreferences != null) {
			String curYear = mSharedPreferences.getString(
					"prefs_special_section_data_year", "2016");
			if (curYear.equals("2016")) {
				name = mSharedPreferences.getString(
						"prefs_special_section_clicked_item_2016", null);
			} else {
				name = mSharedPreferences.getString(
						"prefs_special_section_clicked_item_2015", null); 
			}
		}

		if (name != null && mStaggeredGridLayoutManager != null) {
			// An unknown name yields 0, which scrolls to the top.
			int scroll = getItemIndexFromName(name);
			mStaggeredGridLayoutManager.scrollToPosition(scroll);
		}
	}

	/**
	 * Linear search over adapter positions, ads included since they yield null; the first name
	 * match wins, and 0 is returned both for a match at 0 and for no match.
	 */
	private int getItemIndexFromName(String name) {
		// let's find the location of this item in the list
		for (int i = 0; i < mSpecialSectionItemAdapter.getItemCount(); i++) {
			SpecialSectionItem item = mSpecialSectionItemAdapter.getItemData(i);
			if (item != null && item.getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}

	private void showHideEmptyScreen() {
		if (mRootView != null) {
			// The empty view is visible exactly when the list has no items.
			mRootView.findViewById(R.id.saved_empty).setVisibility(
					mSpecialSectionItems.size() > 0 ? View.GONE : View.VISIBLE);

            TextView title = (TextView) mRootView.findViewById(R.id.tv_no_saved_title);
            if (mTypeFaceTitle != null) {
                title.setTypeface(mTypeFaceTitle);
            }
		}
	}

}
