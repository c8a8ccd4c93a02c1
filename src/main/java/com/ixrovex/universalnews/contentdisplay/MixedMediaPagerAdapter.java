/*
 * Supplies the pages of a swipeable pager that mixes image and video pages from a list of content
 * items. Once the list is long enough, it inserts one ad page at index AD_POSITION. getCount,
 * getItemData and getItem all map a pager position to a list index the same way, subtracting one
 * for positions past the ad slot. Each fragment is built fresh, with its data passed in an
 * arguments Bundle.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BusyFragment;

import java.util.ArrayList;

public class MixedMediaPagerAdapter extends FragmentStatePagerAdapter {

	String TAG = MixedMediaPagerAdapter.class.getSimpleName();

	ArrayList<ContentItem> mContentItems;
	private FrontPageItem frontPageItem;
	private String mParentAltThumbUrl;
	public int AD_POSITION = 9;

	public MixedMediaPagerAdapter(FragmentManager fm,
			ArrayList<ContentItem> contentItems, FrontPageItem frontPageItem,
			String parentAltThumbUrl) {
		super(fm);
		this.mContentItems = contentItems;
		this.frontPageItem = frontPageItem;
		this.mParentAltThumbUrl = parentAltThumbUrl;
	}

	@Override
	public int getCount() {
		Ensighten.evaluateEvent(this, "getCount", null);
		// The ad slot exists only when the list has at least AD_POSITION items. With 9 items the
		// count is 10 and index 9 is the ad; with 8 items the count stays 8 and no ad appears.
		return (mContentItems.size() >= AD_POSITION ? mContentItems.size() + 1
				: mContentItems.size());
	}

	public ContentItem getItemData(int position) {
		ContentItem item = null;
		Ensighten.evaluateEvent(this, "getItemData", new Object[]{position});
		// the ad page has no content item
		if (position != AD_POSITION) {
			// Positions past the ad slot step back one, so with 12 items position 10 reads list
			// index 9. An index beyond the list, or a null list, yields null instead of throwing.
			int cursor = position > AD_POSITION ? position - 1 : position;
			if (mContentItems != null && mContentItems.size() > cursor) {
				item = mContentItems.get(cursor);
			}
		}
		return item;
	}

	@Override
	public Fragment getItem(int position) {
		Ensighten.evaluateEvent(this, "getItem", new Object[]{position});
		Fragment fragment;
		// check for an ad @ this index
		if (position == AD_POSITION) {
			fragment = createCubeAdFragment(frontPageItem);
		} else {
			int cursor = position > AD_POSITION ? position - 1 : position;
			// A null entry gets a placeholder BusyFragment rather than a content page, as does any
			// type other than 5, 6 and 3 below.
			if (mContentItems.get(cursor) == null) {
				fragment = new BusyFragment();
			} else {

				switch (mContentItems.get(cursor).get_type()) {
				case 5:
				case 6:
					// Create the image fragment (an image or a photo) and return it
					fragment = createImageFragment(mContentItems.get(cursor));
					break;
				case 3:
					// Create the video fragment and return it
					fragment = createVideoFragment(mContentItems.get(cursor),
							frontPageItem);
					break;
				default:
					fragment = new BusyFragment();
					break;
				}
			}
		}

		return fragment;
	}

	private Fragment createCubeAdFragment(FrontPageItem frontPageItem) {
		Ensighten.evaluateEvent(this, "createCubeAdFragment", new Object[]{frontPageItem});
		CubeAdFragment cubeAdFragment = new CubeAdFragment();
		Bundle args = new Bundle();
		args.putParcelable("k_front_page_item", frontPageItem);
		cubeAdFragment.setArguments(args);
		return cubeAdFragment;
	}

	private Fragment createVideoFragment(ContentItem contentItem,
			FrontPageItem frontPageItem) {
		Ensighten.evaluateEvent(this, "createVideoFragment", new Object[]{contentItem, frontPageItem});

		VideoFragment videoFragment = new VideoFragment();
		Bundle args = new Bundle();
		// These key strings must match the ones VideoFragment.onCreate reads: k_content_item,
		// k_front_page_item and k_parent_alt_thumb.
		args.putParcelable("k_content_item", contentItem);
		args.putParcelable("k_front_page_item", frontPageItem);
		args.putString("k_parent_alt_thumb", mParentAltThumbUrl);
		videoFragment.setArguments(args);
		return videoFragment;
	}

	private Fragment createImageFragment(ContentItem contentItem) {
		Ensighten.evaluateEvent(this, "createImageFragment", new Object[]{contentItem});

		ImageFragment imageFragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putParcelable("k_content_item", contentItem);
		imageFragment.setArguments(args);
		return imageFragment;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		Ensighten.evaluateEvent(this, "restoreState", new Object[]{arg0, arg1});
		// saved state is not restored; pages are rebuilt instead
		notifyDataSetChanged();
	}

}
