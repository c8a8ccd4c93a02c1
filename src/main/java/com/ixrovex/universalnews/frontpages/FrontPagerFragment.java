/*
 * Shows the app's front pages as swipeable tabs, using a pager whose adapter is filled from the
 * host activity's front page list, with a sliding tab strip bound on top. Each page selection
 * sends analytics for that page type, records the index, and can ask for a refresh of the saved
 * page. The fragment is retained across configuration changes, so the saved index is put back
 * after the next layout pass. Host code calls the update methods to reload the list after tabs are
 * reordered, hidden or added, and each keeps the user on the same page where it still exists.
 */
package com.ixrovex.universalnews.frontpages;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.SearchFragment;
import com.ixrovex.universalnews.navigation.SlidingTabLayout;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FrontPagerFragment extends Fragment
{

	private View mRootView;
	private ViewGroup mContainer;
	private ViewPager mFrontViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Host activity, cast in onAttach; it supplies the front page list each time the adapter is
	 * built or reloaded.
	 */
	private MainCallbacks mCallbacks;
	private FrontPagerAdapter mFrontPageAdapter;
	/**
	 * Points to this fragment so the anonymous listeners can reach its activity and resources.
	 */
	private Fragment mFragment;
	/**
	 * Set only in onCreate and cleared only in the saved-tab default branch of onCreateView; while
	 * true, page selections skip the saved page refresh.
	 */
	private boolean mInitialCreate = false;
	private boolean mShowMenuNotificationAlert = false;
	/**
	 * Last selected page index, written by onPageSelected and by the default tab choice, and put
	 * back after a configuration change.
	 */
	private int mSelectedPage = 0;

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// to prevent tablets from reverting to page 0, we'll use the mSelectedPage to scroll to & set the
		// current page once a config change happens
		ViewTreeObserver observer = mContainer.getViewTreeObserver();
		// Waits for the next layout pass after the change, then removes itself so it runs once;
		// the isAdded check skips work if the fragment has been detached meanwhile.
		observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if ( isAdded() )
				{
					// removeOnGlobalLayoutListener exists from Jelly Bean on; older devices need
					// the older method name.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
					{
						mContainer.getViewTreeObserver().removeOnGlobalLayoutListener( this );
					}
					else
					{
						mContainer.getViewTreeObserver().removeGlobalOnLayoutListener( this );
					}
					mFrontViewPager.setCurrentItem( mSelectedPage );
				}
			}
		} );

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mFragment = this;
		// Retaining the instance keeps these fields across configuration changes, so onCreate and
		// the initial-create flag run only on first creation.
		setRetainInstance( true );
		setHasOptionsMenu( true );
		mInitialCreate = true;

		List<JSONObject> apptentiveSegments = AuthManager.Instance.getNotificationSegments( getActivity() );
		// The notifications menu item is shown only when at least one segment comes back.
		mShowMenuNotificationAlert = (apptentiveSegments.size() != 0);
	}

	public static FrontPagerFragment newInstance()
	{
		FrontPagerFragment fragment = new FrontPagerFragment();
		return fragment;
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		try
		{
			mCallbacks = (MainCallbacks) activity;
		}
		catch ( ClassCastException e )
		{
			// Replaces the cast failure with a message naming the required interface.
			throw new ClassCastException( "Activity must implement MainCallbacks." );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		mRootView = inflater.inflate( R.layout.fragment_content_front_pager, container, false );
		// Kept so onConfigurationChanged can listen for layout on the container.
		mContainer = container;
		mFrontViewPager = (ViewPager) mRootView.findViewById( R.id.s2s_view_pager );
		// Pages are child fragments, and the list comes from the host each time the view is
		// created.
		mFrontPageAdapter = new FrontPagerAdapter( getChildFragmentManager(), mCallbacks.getFrontPageItems() );
		mFrontViewPager.setAdapter( mFrontPageAdapter );
		mSlidingTabLayout = (SlidingTabLayout) mRootView.findViewById( R.id.sliding_tabs_sections );
		mSlidingTabLayout.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged( int arg0 )
			{
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{
			}

			@Override
			public void onPageSelected( int position )
			{
				trackFrontPageView( position );
				mSelectedPage = position;

				// Find fragment being swiped to
				Fragment fragmentAtPosition = mFrontPageAdapter.getItem( position );

				//Save front page on swipe & not on app open
				if ( !mInitialCreate && fragmentAtPosition instanceof FrontPageFragment )
				{
					FrontPageFragment currentFrontpage = (FrontPageFragment) fragmentAtPosition;

					Bundle args = currentFrontpage.getArguments();
					try
					{
						// Reading the parcel can throw BadParcelableException, caught below; the
						// refresh is then skipped for this selection.
						FrontPageItem frontPageItem = args.getParcelable( "k_front_page_item" );
						if ( frontPageItem.getPageType() == FrontPageItem.PageType.SAVED && mFragment.getActivity() != null )
						{
							UIUtilities.sendSavedRefreshIntent( mFragment.getActivity(), frontPageItem, true );
						}
					}
					catch ( BadParcelableException e )
					{
						// We'll just pass for now...the frontpage will be refreshed next time we tap on the tab again.
					}

				}
			}
		} );
		mSlidingTabLayout.setCustomTabView( R.layout.tab_view, R.id.tabTitle );
		// The tab titled "Best Restaurants" gets the special section color instead of the default
		// title color.
		mSlidingTabLayout.setTabTitleColorOverride( "Best Restaurants", mFragment.getResources().getColor( R.color.special_section_primary_color ) );
		mSlidingTabLayout.setViewPager( mFrontViewPager );

		// Make Saved Tab/Section Default On App Open, but Only if the
		// Saved Tab is Present.
		if ( mInitialCreate && mFrontPageAdapter.getCount() > 2 )
		{
			if ( mFrontPageAdapter.getItemData( 0 ).getPageType() == FrontPageItem.PageType.SAVED )
			{
				// Integer.valueOf throws NumberFormatException if the market id resource is not
				// numeric.
				int marketId = Integer.valueOf( mFragment.getResources().getString( R.string.market_id ) );
				if ( marketId == 1 )
				{
					mFrontViewPager.setCurrentItem( 2 );
					mSelectedPage = 2;
				}
				else
				{
					mFrontViewPager.setCurrentItem( 1 );
					mSelectedPage = 1;
				}
				mInitialCreate = false;
			}
		}

		// Every tab gets the colorPrimary indicator and a transparent divider, whatever its
		// position.
		mSlidingTabLayout.setCustomTabColorizer( new SlidingTabLayout.TabColorizer()
		{
			@Override
			public int getIndicatorColor( int position )
			{
				return getActivity().getResources().getColor( R.color.colorPrimary );
			}

			@Override
			public int getDividerColor( int position )
			{
				return getResources().getColor( android.R.color.transparent );
			}
		} );

		return mRootView;
	}

	/**
	 * Remembers the current page, reloads the list from the host, rebinds the tab strip and
	 * returns to the same page if it still exists; otherwise the pager keeps its current index.
	 * The pager is read before the adapter null check.
	 */
	public void updateFrontPagesPostReorderHide()
	{
		int pos = mFrontViewPager.getCurrentItem();
		if ( mFrontPageAdapter != null )
		{
			FrontPageItem currentlySelectedFpItem = mFrontPageAdapter.getItemData( pos );

			mFrontPageAdapter.setFrontPageItems( mCallbacks.getFrontPageItems() );

			//tells the SlidingTabLayout to refresh the tabstrip; if this is not called, tabstrip wont display hidden
			//or reordered tabs and will continue to display the original set of tabs from when it was first created
			mSlidingTabLayout.setViewPager( mFrontViewPager );

			pageToItemIfExists( currentlySelectedFpItem );
		}
	}

	/**
	 * Like the reorder update, but uses the given list and then scrolls the tab strip to the page
	 * built from the new taxonomy.
	 */
	public void updateFrontPages( ArrayList<FrontPageItem> frontPages, TaxonomyItem newTaxonomy )
	{
		FrontPageItem newFrontPageItem = new FrontPageItem( newTaxonomy );
		int pos = mFrontViewPager.getCurrentItem();
		if ( mFrontPageAdapter != null )
		{
			FrontPageItem currentlySelectedFpItem = mFrontPageAdapter.getItemData( pos );

			mFrontPageAdapter.setFrontPageItems( frontPages );

			//tells the SlidingTabLayout to refresh the tabstrip
			mSlidingTabLayout.setViewPager( mFrontViewPager );
			pageToItemIfExists( currentlySelectedFpItem );

			// Final so the layout listener can read it; getItemIndex can return -1 when the new
			// item is not found in the list.
			final int newItemIndex = mFrontPageAdapter.getItemIndex( newFrontPageItem );

			/*
				The SlidingTabLayout is not 'scrollable', so when the new tab is added to the right of the strip, the tab
				isnt focused. To fix this, we'll scroll to the newly added tab, but we need to perform that on a layout change
			 */
			mSlidingTabLayout.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange( View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
				{
					mSlidingTabLayout.scrollToTab( newItemIndex, 0, true );
					mSlidingTabLayout.removeOnLayoutChangeListener( this );
				}
			} );

		}
	}

	/**
	 * An index of -1 means the item is not in the adapter, and the pager is left where it is.
	 */
	public void pageToItemIfExists( FrontPageItem item )
	{
		//Page already exists, so send the sliding tab layout to it
		int itemIndex = mFrontPageAdapter.getItemIndex( item );
		if ( itemIndex != -1 )
		{
			mFrontViewPager.setCurrentItem( itemIndex );
		}
	}

	/**
	 * Sends one view event per page type; SPECIAL pages are tracked by the adapter, a null item
	 * sends nothing, and types not listed in the switch are ignored.
	 */
	private void trackFrontPageView( int position )
	{
		FrontPageItem frontPageItem = mFrontPageAdapter.getItemData( position );

		if ( frontPageItem != null )
		{
			String ssorId = AuthManager.Instance.getMasterId( getActivity() );
			switch ( frontPageItem.getPageType() )
			{
				case TAXONOMY:
					OmnitureAnalytics.getSingleInstance().trackTopicView( getActivity(), frontPageItem.getTaxonomyItem().getName(), AuthManager.Instance.isLoggedIn(), ssorId );
					break;
				case SECTION:
					OmnitureAnalytics.getSingleInstance().trackSectionFrontPageView( getActivity(), frontPageItem.getSectionItem().getId(), position, AuthManager.Instance.isLoggedIn(), ssorId, frontPageItem.getSectionItem() );
					break;
				case SPECIAL:
					mFrontPageAdapter.trackSpecialSectionCurrentPage();
					break;
				case SAVED:
					OmnitureAnalytics.getSingleInstance().trackSectionFrontPageView( getActivity(), frontPageItem.getSectionItem().getId(), position, AuthManager.Instance.isLoggedIn(), ssorId, frontPageItem.getSectionItem() );
					break;
			}
		}
	}

	/**
	 * Throws ClassCastException if the host is not a BaseActivity.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		((BaseActivity) getActivity()).showToolbarLogo();
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		inflater.inflate( R.menu.content_item_front, menu );

		MenuItem mi = menu.findItem( R.id.editNotifications );

		// The menu may lack this item, so the lookup is null-checked.
		if ( mi != null )
			mi.setVisible( mShowMenuNotificationAlert );

		super.onCreateOptionsMenu( menu, inflater );

	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();

		switch ( id )
		{
			// Logs the launch to three analytics services and opens the notifications screen with
			// a "bell icon" source extra.
			case R.id.editNotifications:

				Answers.getInstance().logCustom( new CustomEvent( "Notifications Modal" ).putCustomAttribute( "Launch", "Menu Icon" ) );

				Tracker mTracker = UniversalNewsApplication.getGoogleAnalyticsTracker();
				mTracker.send( new HitBuilders.EventBuilder().setCategory( "Notifications Setup" ).setAction( "Notifications Modal Launch" ).setLabel( "Menu Icon" ).build() );
				Intent intent = new Intent( getActivity(), EditNotificationsActivity.class );
				Bundle bundle = new Bundle();
				bundle.putString( "source", "bell icon" );
				intent.putExtras( bundle );
				startActivity( intent );

				// Send Omniture
				OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(
						getActivity().getApplication(), "bell icon", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId( getActivity().getApplication() ) );

				break;

			case R.id.search:

				Fragment searchFragment = SearchFragment.newInstance();
				// Swaps the search fragment into the activity's container.
				UIUtilities.replaceFragment( R.id.container, searchFragment, (AppCompatActivity) getActivity() );
				break;

		}

		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// Later update and permission calls see the null adapter and skip their adapter work.
		mFrontPageAdapter = null;
		super.onDestroy();
	}

	public int getCurrentPosition()
	{
		return mFrontViewPager.getCurrentItem();
	}

	public void handleLocationPermissionGranted()
	{
		// Null once onDestroy has run, so the call is skipped after the fragment is destroyed.
		if ( mFrontPageAdapter != null )
		{
			mFrontPageAdapter.handleLocationPermissionGranted();
		}
	}

}
