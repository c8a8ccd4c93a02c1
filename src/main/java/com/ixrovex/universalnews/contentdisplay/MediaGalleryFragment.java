/*
 * Shows a swipeable pager of photo and video items for one content item, with a page counter and a
 * caption that fades in and out. newInstance packs the items into the arguments, onCreate reads
 * them back, and onCreateView either wraps a single item in a one-element list or, for a gallery,
 * pulls its children on a background task and reports them through the ContentLoadListener.
 * setupAndApplyAdapterWithChildItems builds the adapter and hooks page changes to the overlay
 * refresh, the caption fade and analytics. The caption runs a cycle of fade in, timed wait on
 * mHandler, fade out and hide, and each entry point first cancels any pending delayed fade-out.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.customviews.SelectivelyBoundedViewPager;
import com.ixrovex.universalnews.util.GenericCallback;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

public class MediaGalleryFragment extends Fragment {
	
	String TAG = MediaGalleryFragment.class.getSimpleName();
	
	private ContentItem mContentItem;
	private ContentItem mParentItem;
	/**
	 * Root container of the gallery views, handed out unchanged by getGalleryContainer.
	 */
	private View mParentContainer;
	private TextView mPageIndicator;
	private TextView mCaptionTextView;
	private SelectivelyBoundedViewPager mMixedMediaPager;
	private MixedMediaPagerAdapter mMixedMediaPagerAdapter;
	private ContentLoadListener mContentLoadListener;
	/**
	 * Written only by setFullScreen; while true, each page change fades the caption in and
	 * notifies the listener, and the flag is passed on to gallery analytics.
	 */
	private boolean mIsFullScreen = false;
	/**
	 * Read once, at the end of setupAndApplyAdapterWithChildItems, so setLoadFullScreen must be
	 * called before the adapter is set up to have any effect.
	 */
	private boolean mLoadFullScreen = false;
	/**
	 * Both animations are created lazily and reused; a null or ended animation counts as idle in
	 * showCaptionIfNotAlreadyShown, and the View More callback nulls them to force that idle
	 * state.
	 */
	Animation mFadeInCaptionAnimation;
	Animation mFadeOutCaptionAnimation;
	/**
	 * Created in onCreate, so it posts to the thread that ran onCreate; it only carries
	 * mDelayedFadeOutRunnable.
	 */
	private Handler mHandler;
	/**
	 * Set to this in onCreate so the background task, runnables and callbacks can check isAdded
	 * and getActivity on the fragment.
	 */
	private MediaGalleryFragment mFragment;

	/**
	 * Stores all three items as parcelables in the arguments bundle, so they are read back by
	 * onCreate and setup and survive fragment recreation by the framework.
	 */
	public static MediaGalleryFragment newInstance(FrontPageItem parentItem, 
																									ContentItem contentItem, ContentItem parentContentItem) {
		Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.contentdisplay.MediaGalleryFragment", "newInstance",
				new Object[]{parentItem, contentItem, parentContentItem});

		MediaGalleryFragment mediaPagerFragment = new MediaGalleryFragment();

		Bundle bundle = new Bundle();
		// These key strings must match the ones read in onCreate and
		// setupAndApplyAdapterWithChildItems; a mismatch yields null items.
		bundle.putParcelable("k_front_page_item", parentItem);
		bundle.putParcelable("k_content_item", contentItem);
		bundle.putParcelable("k_parent_item", parentContentItem);
		
		mediaPagerFragment.setArguments(bundle);

		return mediaPagerFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
		super.onCreate(savedInstanceState);	
		mFragment = this;
		mHandler = new Handler();
		
		// The front page item is not read here; it is fetched from the arguments only when the
		// adapter is built.
		mContentItem = getArguments().getParcelable("k_content_item");
		mParentItem = getArguments().getParcelable("k_parent_item");
		Ensighten.processView(this, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
				new Object[]{inflater, container, savedInstanceState});
		View returningView = inflater.inflate(R.layout.fragment_media_pager, container, false);
		
		mParentContainer = returningView.findViewById(R.id.rlPhotoVideoContainer);
		mPageIndicator = (TextView) returningView.findViewById(R.id.tvPageIndicator);
		mCaptionTextView = (TextView) returningView.findViewById(R.id.tvMediaCaption);
		mMixedMediaPager = (SelectivelyBoundedViewPager) returningView.findViewById(R.id.vpPhotoVideoPager);

		
		
		// With no content item no adapter is set, and the inflated layout is returned with an
		// empty pager.
		if (mContentItem != null) {
			// type 4 is a gallery whose children still have to be loaded
			if (mContentItem.get_type() != 4) {
				// a single item is wrapped in a list for consistency
				ArrayList<ContentItem> photoItemList = new ArrayList<ContentItem>();
				photoItemList.add(mContentItem);
				setupAndApplyAdapterWithChildItems(photoItemList);
				
			} else if (mContentItem.get_type() == 4) {
				// The pager gets no adapter here; the children come back later on the main thread
				// through onPostExecute.
				LoadGalleryChildren loadGalleryChildren = new LoadGalleryChildren();
				loadGalleryChildren.execute(mContentItem);
			}
		}
		
		return returningView;
	}
	
	/**
	 * The listener must be set before a gallery load finishes, since onPostExecute skips the
	 * callbacks when it is null.
	 */
	public void  setContentLoadListener(ContentLoadListener contentLoadListener) {
		Ensighten.evaluateEvent(this, "setContentLoadListener", new Object[]{contentLoadListener});
		mContentLoadListener = contentLoadListener;
	};

	
	/**
	 * Pulls the gallery item in the background and flattens its child items into a list. It
	 * returns null only when the fragment has no activity; a failed pull or a gallery without
	 * children gives an empty list, and either goes to onLoadFailed.
	 */
	private class LoadGalleryChildren extends AsyncTask<ContentItem, Void, ArrayList<ContentItem>> {
		
		@Override
		protected ArrayList<ContentItem> doInBackground(ContentItem... params) {
			// Stays null when the fragment has no activity, which onPostExecute treats the same as
			// an empty result.
			ArrayList<ContentItem> galleryChildItemList = null;
			Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

			ContentItem galleryContentParent = params[0];
			
			if (mFragment.getActivity() != null) {
				
				ContentItem contentItem = null;
				// call the DS to get this item
				if (mFragment.getActivity() != null) {
					// A network or cache pull run off the main thread; its result may be null,
					// which leaves the list empty.
					contentItem = DSWebCacheInterface.PullSingleContentItem(mFragment.getActivity(), galleryContentParent.get_content_id(), galleryContentParent.getParent_id(), 
							0, 100, "full", "Gallery", true, null, false);
				}
				
				// collect the gallery children
				galleryChildItemList = new ArrayList<ContentItem>();
				if (contentItem != null) {
					if (contentItem.get_childContentItems() != null && 
									contentItem.get_childContentItems().length > 0) {
				
								
						if (contentItem.get_childContentItems() != null) {
							for (ContentItem contetItemChild : contentItem.get_childContentItems()) {
								galleryChildItemList.add(contetItemChild);
							}
						}
					}
				}				
			}		
			
			return galleryChildItemList;
		}
		@Override
		protected void onPostExecute(ArrayList<ContentItem> combinedChildren) {
			Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{combinedChildren});
			// Null and empty results both end in onLoadFailed; a non-empty list only reaches the
			// listener, and this task never sets the pager adapter itself.
			if (combinedChildren != null 
							&& combinedChildren.size() > 0) {
				if (mContentLoadListener != null) {
					mContentLoadListener.onLoadCompleted(combinedChildren);
				}
			} else {
				if (mContentLoadListener != null) {
					mContentLoadListener.onLoadFailed();	
				}
			} 
		}
	}
	
	
	/**
	 * Replaces any earlier adapter and page listener, then refreshes the overlays for the first
	 * page because onPageSelected does not fire for the page shown initially.
	 */
	public void setupAndApplyAdapterWithChildItems(ArrayList<ContentItem> childPhotoItems) {
		Ensighten.evaluateEvent(this, "setupAndApplyAdapterWithChildItems", new Object[]{childPhotoItems});

		// mParentItem must be non-null here because its alternate thumbnail URL is read
		// unconditionally.
		mMixedMediaPagerAdapter = new MixedMediaPagerAdapter(getChildFragmentManager(), childPhotoItems, 
																		(FrontPageItem) getArguments().getParcelable("k_front_page_item"),
																		mParentItem.getAlternate_thumbnail_url());
		
		mMixedMediaPager.setAdapter(mMixedMediaPagerAdapter);
		
		mMixedMediaPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Ensighten.evaluateEvent(this, "onPageScrollStateChanged", new Object[]{arg0});
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Ensighten.evaluateEvent(this, "onPageScrolled", new Object[]{arg0, arg1, arg2});
			}
			@Override
			public void onPageSelected(int arg0) {
				Ensighten.evaluateEvent(this, "onPageSelected", new Object[]{arg0});
				
				// Overlays are refreshed first so that fadeInCaption below sees the caption text
				// of the new page, not the old one.
				refreshOverlayStates(arg0);
				
				if (mIsFullScreen) {					
					fadeInCaption();
					mContentLoadListener.onPageChanged();
				} 
				
				String site = AuthManager.Instance.getMasterId(getActivity());
				
				// Pages without item data, such as positions for which the adapter returns null,
				// are not tracked.
				if (mMixedMediaPagerAdapter.getItemData(arg0) != null) {
					boolean isLoggedIn = AuthManager.Instance.isLoggedIn();
					OmnitureAnalytics.getSingleInstance().trackGalleryView(getActivity(), mContentItem, mParentItem, arg0, 
							mMixedMediaPagerAdapter.getItemData(arg0).get_content_id(), mIsFullScreen, isLoggedIn, site);
				}
			}});
		
		refreshOverlayStates(0);
		
		// The parent fragment must be an ArticleDetailFragment; any other parent makes this cast
		// throw.
		if (mLoadFullScreen) {
			ArticleDetailFragment parentFragment = (ArticleDetailFragment) getParentFragment();
			parentFragment.enlargeGallery(true);
		} 

	}
	
	public SelectivelyBoundedViewPager getMixedMediaPager() {
		Ensighten.evaluateEvent(this, "getMixedMediaPager", null);
		return mMixedMediaPager;
	}
	
	/**
	 * The page counter is only rewritten when there is more than one page, so a single item keeps
	 * whatever text the layout gives it; the caption is always refreshed.
	 */
	private void refreshOverlayStates(int position) {
		Ensighten.evaluateEvent(this, "refreshOverlayStates", new Object[]{position});
		if (mMixedMediaPagerAdapter.getCount() > 1) {
			managePageIndicator(position);
		} 
		manageCaption(position);
	}

	/**
	 * Skips the ad slot when counting. For example with AD_POSITION 3 and a count of 6: positions
	 * 0 to 2 show 1/5 to 3/5, position 3 shows the advertisement label, and positions 4 and 5 are
	 * decremented to show 4/5 and 5/5.
	 */
	private void managePageIndicator(int currentPosition) {				
		Ensighten.evaluateEvent(this, "managePageIndicator", new Object[]{currentPosition});
		if(currentPosition == mMixedMediaPagerAdapter.AD_POSITION){
			mPageIndicator.setText(mFragment.getActivity().getResources().getString(R.string.advertisement_label));			
        } else {
        	int itemSize = mMixedMediaPagerAdapter.getCount(); 
            if (currentPosition > mMixedMediaPagerAdapter.AD_POSITION) {
            	currentPosition--;
            }

            // The total drops by one only when the pager is long enough to contain the ad slot.
            if (itemSize >= mMixedMediaPagerAdapter.AD_POSITION + 1) {
            	itemSize--;
            }
		    mPageIndicator.setText(currentPosition + 1 + "/" + itemSize);
        }
	}
	
	/**
	 * Does nothing unless the fragment is attached, because building the span needs its resources;
	 * null or empty parts become empty strings before the span is built.
	 */
	public void setCaption(String caption, String credit) {
		Ensighten.evaluateEvent(this, "setCaption", new Object[]{caption, credit});
		if(mFragment.isAdded()) {
			if(TextUtils.isEmpty(caption)) {
				caption = "";
			}
			if(TextUtils.isEmpty(credit)) {
				credit = "";
			}
			
			SpannableStringBuilder SS = UIUtilities.buildCaptionSpan(mFragment.getResources(), caption, credit);
			mCaptionTextView.setText(SS);
			
			// Limits the caption to three lines with a View More link; tapping it cancels any
			// pending fade-out, stops the running animation and leaves the caption visible.
			UIUtilities.makeTextViewResizable(mCaptionTextView, 3, "View More", true, new GenericCallback() {
				@Override
				public void run() {
					Ensighten.evaluateEvent(this, "run", null);
					// clear any delayed runnables - this may have been called
					mHandler.removeCallbacks(mDelayedFadeOutRunnable);
					mCaptionTextView.clearAnimation();
					mFadeInCaptionAnimation = null;
					mFadeOutCaptionAnimation = null;
					showCaption();
				}});			
		}
	}
		
	/**
	 * A position with no item data gets an empty caption, which the show and fade-in paths then
	 * turn into a hidden caption view.
	 */
	private void manageCaption(int position) {					
		Ensighten.evaluateEvent(this, "manageCaption", new Object[]{position});
		ContentItem childItem = mMixedMediaPagerAdapter.getItemData(position);
		if(childItem != null){
			String caption = mMixedMediaPagerAdapter.getItemData(position).get_brief();		
			ContentItem childItemImage = mMixedMediaPagerAdapter.getItemData(position);
			if (childItemImage != null) {
				String credit = childItemImage.get_credit();
				setCaption(caption, credit);
			}
		} else {
			setCaption("", "");			
		}
	}
	
	public View getGalleryContainer() {
		Ensighten.evaluateEvent(this, "getGalleryContainer", null);
		return mParentContainer;
	}
	
	public boolean isFullScreen() {
		Ensighten.evaluateEvent(this, "isFullScreen", null);
		return mIsFullScreen;
	}
	
	/**
	 * The one-argument form always blocks nested paging along with the full-screen state.
	 */
	public void setFullScreen(boolean isFullScreen) {
		Ensighten.evaluateEvent(this, "setFullScreen", new Object[]{isFullScreen});
		setFullScreen(isFullScreen, true);
	}
	
	/**
	 * With doPageBlocking false only the flag changes and the pager's edge-scroll setting stays as
	 * it was.
	 */
	public void setFullScreen(boolean isFullScreen, boolean doPageBlocking) {
		Ensighten.evaluateEvent(this, "setFullScreen", new Object[]{isFullScreen, doPageBlocking});
		mIsFullScreen = isFullScreen;
		if (doPageBlocking) {
			setBlockNestedPaging(isFullScreen);	
		}
	}
	
	/**
	 * Acts as a toggle while no fade is running: a hidden caption starts the fade-in cycle, a
	 * visible one fades out at once; calls made during a fade are ignored.
	 */
	public void showCaptionIfNotAlreadyShown() {
		Ensighten.evaluateEvent(this, "showCaptionIfNotAlreadyShown", null);
		// make sure we aren't currently running any captions
		if (((mFadeInCaptionAnimation == null || mFadeInCaptionAnimation.hasEnded())
				&& (mFadeOutCaptionAnimation == null || mFadeOutCaptionAnimation.hasEnded()))){
			// check if already on screen, if yes we can fade out
			// if not, kick off the fade in/timed fade out procedure
			if (mCaptionTextView.getVisibility() == View.GONE) { 
				fadeInCaption();
			}  else { 
				dofadeOutCaption();
			}
		}
	}
	
	/**
	 * Starts the cycle fade in, wait, fade out, hide; the pending fade-out is cancelled first so
	 * an earlier timer cannot cut the new cycle short.
	 */
	public void fadeInCaption() {
		Ensighten.evaluateEvent(this, "fadeInCaption", null);
		// clear any delayed runnables - this may have been called
		mHandler.removeCallbacks(mDelayedFadeOutRunnable);

		if (mFragment.isAdded()) {
			// check if we have any text:  if we don't clear and bail early
			if (mCaptionTextView.getText().length() <= 0) { 
				hideCaption();
			} else {
				if (mFadeInCaptionAnimation == null) {
					// The same animation object is reused; its duration and listener are reset on
					// every call.
					mFadeInCaptionAnimation = new AlphaAnimation(0, 1);
				}
				showCaption();
				mFadeInCaptionAnimation.setDuration(this.getResources().getInteger(R.integer.caption_text_fade_time_milliseconds));
				mFadeInCaptionAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});
						// When the fade-in ends, the timed on-screen wait begins rather than
						// hiding right away.
						fadeOutCaption();
					}


					@Override
					public void onAnimationRepeat(Animation animation) {
						Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
					}
					@Override
					public void onAnimationStart(Animation animation) {
						Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});
					}
				});
				
				mCaptionTextView.startAnimation(mFadeInCaptionAnimation);
			}
		}
	}
	
	/**
	 * Guards against a view not yet inflated; empty text hides the view instead of showing a blank
	 * area.
	 */
	public void showCaption() {
		Ensighten.evaluateEvent(this, "showCaption", null);
		if (mCaptionTextView != null) {
			if (mCaptionTextView.getText().length() <= 0) {
				hideCaption();	
			} else {
				mCaptionTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Removing before posting keeps at most one delayed fade-out queued, so repeated calls restart
	 * the on-screen timer.
	 */
	public void fadeOutCaption() {
		Ensighten.evaluateEvent(this, "fadeOutCaption", null);
		// clear any delayed runnables - this may have been called
		mHandler.removeCallbacks(mDelayedFadeOutRunnable);

		if (mFragment.isAdded()) {
			// do the hide after a delay
			mHandler.postDelayed(mDelayedFadeOutRunnable, this.getResources().getInteger(R.integer.caption_text_on_screen_time_milliseconds));
		}
	}
	
	/**
	 * Posted only by fadeOutCaption and removed by every show, hide and fade-in path.
	 */
	private Runnable mDelayedFadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			Ensighten.evaluateEvent(this, "run", null);
			dofadeOutCaption();
		}
	};
	
	/**
	 * Fades out immediately with no delay; the view becomes GONE only when the animation ends,
	 * through hideCaption.
	 */
	private void dofadeOutCaption() {
		Ensighten.evaluateEvent(this, "dofadeOutCaption", null);
		if (mFragment.isAdded()) {
			if (mFadeOutCaptionAnimation == null) {
				mFadeOutCaptionAnimation = new AlphaAnimation(1, 0);
			}
			mFadeOutCaptionAnimation.setDuration(this.getResources().getInteger(R.integer.caption_text_fade_time_milliseconds));
			mFadeOutCaptionAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});
					hideCaption();
				}


				@Override
				public void onAnimationRepeat(Animation animation) {
					Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
				}
				@Override
				public void onAnimationStart(Animation animation) {
					Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});
				}
			});

			mCaptionTextView.startAnimation(mFadeOutCaptionAnimation);
		}
	}

	/**
	 * Passes the flag straight to the pager's edge-scroll consumption setting.
	 */
	private void setBlockNestedPaging(boolean blockNestedPaging) {
		Ensighten.evaluateEvent(this, "setBlockNestedPaging", new Object[]{blockNestedPaging});
		mMixedMediaPager.setConsumeEdgeScroll(blockNestedPaging);
	}
	
	/**
	 * Cancels the pending fade-out and any running animation before hiding, so no fade-out can
	 * finish later on an already hidden caption.
	 */
	public void hideCaption() {
		Ensighten.evaluateEvent(this, "hideCaption", null);
		mHandler.removeCallbacks(mDelayedFadeOutRunnable);
		mCaptionTextView.clearAnimation();
		mCaptionTextView.setVisibility(View.GONE);
	}

	public MixedMediaPagerAdapter getMixedMediaPagerAdapter() {
		Ensighten.evaluateEvent(this, "getMixedMediaPagerAdapter", null);
		return mMixedMediaPagerAdapter;
	}

	/**
	 * Only swaps the stored reference; the pager keeps the adapter it was given in setup.
	 */
	public void setMixedMediaPagerAdapter(MixedMediaPagerAdapter mMixedMediaPagerAdapter) {
		Ensighten.evaluateEvent(this, "setMixedMediaPagerAdapter", new Object[]{mMixedMediaPagerAdapter});
		this.mMixedMediaPagerAdapter = mMixedMediaPagerAdapter;
	}
	
	/**
	 * Only stores the flag; see mLoadFullScreen for when it is read.
	 */
	public void setLoadFullScreen(boolean loadFullScreen) {
		Ensighten.evaluateEvent(this, "setLoadFullScreen", new Object[]{loadFullScreen});
		mLoadFullScreen = loadFullScreen;
	}

	/**
	 * These lifecycle overrides only report the event to the tracking hook and call through to the
	 * superclass, and some also process the view.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
		super.onActivityCreated(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
				new Object[]{requestCode, resultCode, intent});
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAttach(Activity activity) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
		super.onDetach();
	}

	@Override
	public void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
		super.onPause();
		Ensighten.processView(this, "onPause");
	}

	@Override
	public void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
		super.onResume();
		Ensighten.processView(this, "onResume");
	}

	@Override
	public void onStart() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
		super.onStart();
		Ensighten.processView(this, "onStart");
	}

	@Override
	public void onStop() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
		super.onViewStateRestored(bundle);
		Ensighten.processView(this, "onViewStateRestored");
	}
	
}
