/*
 * Serves the pages of a fragment pager from a list of content items, with a placeholder page for
 * any item that is not loaded yet. getItem returns a BusyFragment for a null or incomplete item
 * and starts loadIncompleteItem. When that load succeeds, the loaded item replaces the matching
 * list entry and any task queued for its content id runs. One second later the adapter asks the
 * pager to refresh, and because getItemPosition drops BusyFragment pages, getItem is called again
 * and now builds the article page. A failed load shows the offline state and retries when
 * connectivity changes.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.ConnectivityChangeRetryManager;
import com.ixrovex.universalnews.util.GenericCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentItemPagerAdapter extends FragmentStatePagerAdapter
{
	String TAG = ContentItemPagerAdapter.class.getSimpleName();

	private ArrayList<ContentItem> mContentItems;
	private FrontPageItem mFrontPageItem;
	private MainCallbacks mCallbacks;
	private Handler mHandler;
	private Context mContext;
	private int mCurrentItem;
	/**
	 * Cache of built pages keyed by pager position, filled by getItem and emptied by destroyItem.
	 * Placeholders for incomplete items are never stored here.
	 */
	private Map<Integer, Fragment> registeredFragments = new HashMap<Integer, Fragment>();
	/**
	 * Tasks keyed by content id. A second put for the same id replaces the first. A task runs
	 * once, after a successful load of that id, and is then removed.
	 */
	private Map<String, GenericCallback> mPendingLoadedTasks = new HashMap<String, GenericCallback>();
	/**
	 * Position whose page should open its full gallery when built; -1 means none. It is cleared
	 * once used.
	 */
	private int mLinkInIndex = -1;

	public ContentItemPagerAdapter(FragmentManager fm, ArrayList<ContentItem> contentItems, FrontPageItem frontPageItem, MainCallbacks callback, Context context)
	{
		super(fm);
		mContentItems = contentItems;
		mFrontPageItem = frontPageItem;
		mCallbacks = callback;
		// A Handler created without a Looper argument binds to the constructing thread's looper,
		// so the delayed refresh below runs on that thread.
		mHandler = new Handler();
		mContext = context;
	}

	@Override
	public int getCount()
	{
		Ensighten.evaluateEvent(this, "getCount", null);
		return mContentItems.size();
	}

	/**
	 * The callback only runs when a load started by getItem succeeds for this id. If the item is
	 * already complete, no load starts and the task stays in the map.
	 */
	public void addPendingLoadedTask(String contentId, GenericCallback genericCallback)
	{
		Ensighten.evaluateEvent(this, "addPendingLoadedTask", new Object[]{contentId, genericCallback});
		mPendingLoadedTasks.put(contentId, genericCallback);
	}

	/**
	 * Asks the application's data manager for the full item. The listener updates the shared list,
	 * runs any pending task and schedules a refresh. On failure it re-arms itself for the next
	 * connectivity change, so the retry cycle repeats until a load succeeds.
	 */
	private void loadIncompleteItem(final ContentItem contentItem, final BusyFragment busyFragment, final String sectionId) 
	{
		Ensighten.evaluateEvent(this, "loadIncompleteItem", new Object[]{contentItem, busyFragment, sectionId});
		UniversalNewsApplication App = (UniversalNewsApplication)mContext.getApplicationContext();
		App.getDataManager().getContentItem(contentItem, sectionId, new CompletionListener()
		{			
			@Override
			public void onCompletion(boolean success, Object result)
			{
				Ensighten.evaluateEvent(this, "onCompletion", new Object[]{success, result});
				if(success)
				{					
					ContentItem loadedItem = (ContentItem) result;
					busyFragment.fadeOutProgressBar();
					
					//Locate the cell in mContentItem with the matching contentId and replace with this item
					String contentItemId = loadedItem.get_content_id();
			        // Only the first non-null entry with the same content id is replaced. Null
			        // entries are skipped, so they can never match.
			        int len = mContentItems.size();
			        for ( int i = 0; i < len; i++ ) 
			        {
			            if ( mContentItems.get(i) != null && mContentItems.get(i).get_content_id().equals( contentItemId ) ) 
			            {
			            	mContentItems.set(i, loadedItem);
			                break;
			            }
			        }
			        
			        //check to see if this fragment needed to perform a pending task
			        if(mPendingLoadedTasks.containsKey(loadedItem.get_content_id()))
			        {
			        	GenericCallback task = mPendingLoadedTasks.get(loadedItem.get_content_id());
			        	task.run();
			        	mPendingLoadedTasks.remove(loadedItem.get_content_id());
			        }
			        
			        //Notify the adapter of the change after a second
			        mHandler.postDelayed(new Runnable() 
					{	
						@Override
						public void run()
						{
							Ensighten.evaluateEvent(this, "run", null);
							ContentItemPagerAdapter.this.notifyDataSetChanged();
						}
					}, 1000);
				}
				else 
				{
					// The retry reuses the same item, placeholder and section id. A success after
					// reconnecting goes through the same success path.
					if(busyFragment != null)
					{
				    	busyFragment.showOffline();
				    	
				    	final String finSectionId = sectionId;
				    	
				    	//Register for connectivity change 
				    	ConnectivityChangeRetryManager.getInstance(mContext, 
				    			new ConnectivityChangeRetryManager.ConnectivityChangeCallback()
								{									
									@Override
									public void doCallback() 
									{
										Ensighten.evaluateEvent(this, "doCallback", null);
										loadIncompleteItem(contentItem, busyFragment, finSectionId);
									}
								}, false);
					}
				}
			}
		});
	}

	/**
	 * Each call for an incomplete item creates a new BusyFragment and starts another load. For a
	 * complete item, a cached page is reused before a new one is built.
	 */
	@Override
	public Fragment getItem(final int position)
	{
		Ensighten.evaluateEvent(this, "getItem", new Object[]{position});
		Fragment fragment;
		
		// Check to see if this position is valid
		if(position >= 0 && mContentItems != null && position <= (mContentItems.size() - 1))
		{
    		ContentItem cItem = mContentItems.get(position);
    		
    		//Check to see if content item is loaded first
    		if(cItem == null || cItem.isIncomplete())
    		{
    			final BusyFragment busyFragment = new BusyFragment();
    			fragment = busyFragment;
    			
    			// The section id stays empty when there is no front page item; otherwise it is
    			// that item's id as text.
    			String sectionId = "";
        		if(mFrontPageItem != null)
        			sectionId = String.valueOf(mFrontPageItem.getId());
    			
        		loadIncompleteItem(cItem, busyFragment, sectionId);
    		}
    		else
    		{
    			if(registeredFragments.containsKey(position))
    			{
    				fragment = registeredFragments.get(position);
    			}
    			else //not in map create new fragment
    			{
    				// Types 0 to 6 all build an ArticleDetailFragment with the next article's
    				// title and the position stored under "page". Only types 3 to 6 can open the
    				// full gallery. Any other type gets a plain BusyFragment, which starts no load
    				// and is cached like a real page.
    				switch(mContentItems.get(position).get_type())
    				{
    				case 0:
    				case 1:
    				case 2:
    					fragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
    					fragment.getArguments().putInt("page", position);
    					break;
    				case 3:
    				case 4:
    				case 5:
    				case 6:
    					fragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
    					fragment.getArguments().putInt("page", position);
    					
    					if(mLinkInIndex == position)
    					{
    					    ArticleDetailFragment articleDetailFragment = (ArticleDetailFragment)fragment;
    					    articleDetailFragment.startGalleryFull();
    					    // Resetting means the gallery opens only the first time this
    					    // position's page is built.
    					    mLinkInIndex = -1;
    					}
    						
    					break;
    				default:
    					fragment = new BusyFragment();
    					break;
    				}

    				registeredFragments.put(position, fragment);
    			}
    		}
		}
		else
		{
		    fragment = null;
		}

		return fragment;
	}
	
	/**
	 * Returns the title of the item after pos, or "" when there is no next item, it is null, or
	 * its title is null or empty. For example, with 6 items, pos 4 gives item 5's title and pos 5
	 * gives "" because 6 is not less than 6.
	 */
	private String getNextArticleTitle(int pos)
    {
        Ensighten.evaluateEvent(this, "getNextArticleTitle", new Object[]{pos});
        String retVal = "";
        int nextArticle = pos + 1;
        if(nextArticle < mContentItems.size() && mContentItems.get(nextArticle) != null)
        {
            String title = mContentItems.get(nextArticle).get_title();
            if(TextUtils.isEmpty(title) == false)
            {
                retVal = title;
            }
        }

        return retVal;
    }

	/**
	 * Builds a VideoFragment whose arguments hold the content item under "k_content_item" and the
	 * front page item under "k_front_page_item".
	 */
	private VideoFragment createVideoFragment(FrontPageItem frontPageItem, ContentItem contentItem)
	{
		Ensighten.evaluateEvent(this, "createVideoFragment", new Object[]{frontPageItem, contentItem});
		VideoFragment fragment = new VideoFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("k_content_item", contentItem);
		args.putParcelable("k_front_page_item", frontPageItem);
		fragment.setArguments(args);
		
		return fragment;
	}


	/**
	 * The cache entry is kept for the position last passed to setCurrentItem, so that page can
	 * still be found through getRegisteredFragment. The superclass removal is skipped for a
	 * fragment that is no longer added.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Ensighten.evaluateEvent(this, "destroyItem", new Object[]{container, position, object});
		if(position != mCurrentItem)
		{
			registeredFragments.remove(position);
		}

		if (((Fragment)object).isAdded() == true) 
		{
		    super.destroyItem(container, position, object);
		}
	}

	/**
	 * BusyFragment pages are reported as gone so the pager rebuilds them through getItem after a
	 * refresh. Every other page keeps its place.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		Ensighten.evaluateEvent(this, "getItemPosition", new Object[]{object});
		return object instanceof BusyFragment ? POSITION_NONE : POSITION_UNCHANGED;
	}

	/**
	 * Returns null for a position with no cached page, including one whose item is still loading.
	 */
	public Fragment getRegisteredFragment(int position)
	{
		Ensighten.evaluateEvent(this, "getRegisteredFragment", new Object[]{position});
		return registeredFragments.get(position);
	}
	
	/**
	 * Returns null when the list is null or the position is at or past its end.
	 */
	public ContentItem getItemData(int position)
	{
		Ensighten.evaluateEvent(this, "getItemData", new Object[]{position});
		ContentItem contentItem = null;
		
		if(mContentItems != null && position < mContentItems.size())
			contentItem = mContentItems.get(position);
		
		return contentItem;
	}

	/**
	 * The saved state is neither read nor passed to the superclass. The method only triggers a
	 * refresh, so restored pages come from getItem again.
	 */
	@Override
    public void restoreState(Parcelable state, ClassLoader loader) 
	{
        Ensighten.evaluateEvent(this, "restoreState", new Object[]{state, loader});
        notifyDataSetChanged();
    }
	
	/**
	 * This only takes effect if it is set before getItem builds the page at that position.
	 */
	public void setLinkInIndex(int linkInIndex)
	{
	    Ensighten.evaluateEvent(this, "setLinkInIndex", new Object[]{linkInIndex});
	    mLinkInIndex = linkInIndex;
	}
	
	public void setCurrentItem(int item)
	{
	    Ensighten.evaluateEvent(this, "setCurrentItem", new Object[]{item});
	    mCurrentItem = item;
	}
}
