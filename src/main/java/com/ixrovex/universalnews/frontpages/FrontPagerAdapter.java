/*
 * Supplies a view pager with one fragment per front-page item, choosing a special-section fragment
 * or a regular front-page fragment by the item's page type. The item list is replaced through
 * setFrontPageItems, which calls notifyDataSetChanged, and getItemPosition then decides which
 * existing fragments are kept. One special-section fragment is created and reused for SPECIAL
 * positions. A tracking request made before that fragment exists is held in a flag until getItem
 * creates it. Most methods first report their name and arguments to Ensighten.
 */
package com.ixrovex.universalnews.frontpages;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.specialsection.SpecialSectionPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provide the view for each front page
 */

public class FrontPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor and setFrontPageItems replace this reference. getItemData checks it for
     * null, while getCount, getItem and getPageTitle use it directly.
     */
    private ArrayList<FrontPageItem> mFrontPageItems = new ArrayList<FrontPageItem>();
    /**
     * Created by the first getItem call for a SPECIAL page and returned for any later SPECIAL
     * position, so two SPECIAL positions share one instance. It is never cleared here.
     */
    SpecialSectionPageFragment jGoldPageFragment;
    /**
     * Maps position to item id for each fragment built in getItem. A rebuilt position overwrites
     * its earlier entry.
     */
    Map<Integer,String> mPrevPositionMap = new HashMap<>();
    /**
     * Set when trackSpecialSectionCurrentPage runs before the special fragment exists. getItem
     * consumes it once, right after creating that fragment.
     */
    boolean trackSpecialSection = false;

    public FrontPagerAdapter(FragmentManager fm, ArrayList<FrontPageItem> frontPageItems) {
        super(fm);
        mFrontPageItems = frontPageItems;
    }

    public void setFrontPageItems(ArrayList<FrontPageItem> frontPageItems) {
        Ensighten.evaluateEvent(this, "setFrontPageItems", new Object[]{frontPageItems});
        mFrontPageItems = frontPageItems;
        notifyDataSetChanged();
    }



    /**
     * Linear scan comparing ids case-insensitively that returns the first match, or -1 if there is
     * none. For example, with ids "a" and "B", an item with id "b" gives 1.
     */
    public int getItemIndex(FrontPageItem item) {
        Ensighten.evaluateEvent(this, "getItemIndex", new Object[]{item});
        int frontPageIndex = -1;

        for (int i = 0 ; i < mFrontPageItems.size(); i++) {
            FrontPageItem frontPageItem = mFrontPageItems.get(i);

            if (frontPageItem.getId().equalsIgnoreCase(item.getId())) {

                frontPageIndex = i;
                break;
            }
        }

        return frontPageIndex;
    }

    @Override
    public int getCount() {
        Ensighten.evaluateEvent(this, "getCount", null);
        return mFrontPageItems.size();
    }

    /**
     * Forwards only if the special fragment has been created. Otherwise the call has no effect.
     */
    public void handleLocationPermissionGranted() {
        Ensighten.evaluateEvent(this, "handleLocationPermissionGranted", null);
        if (jGoldPageFragment != null) {
            jGoldPageFragment.handleLocationPermissionGranted();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Ensighten.evaluateEvent(this, "getItem", new Object[]{position});
        Fragment frontFragment = null;

        switch (mFrontPageItems.get(position).getPageType()) {
            case SPECIAL: {

                //only allow one jGPage
                if (jGoldPageFragment == null) {
                    jGoldPageFragment = SpecialSectionPageFragment.newInstance(getItemData(position));
                    if (jGoldPageFragment.getFrontPageItem() != null) {
                        mPrevPositionMap.put(position, jGoldPageFragment.getFrontPageItem().getId());
                    }
                    // The flag is cleared before tracking, so a deferred request fires only once.
                    if (trackSpecialSection) {
                        trackSpecialSection = false;
                        trackSpecialSectionCurrentPage();
                    }
                }

                frontFragment = jGoldPageFragment;
                break;
            }
            default: {
                // Regular pages get a new fragment on each call.
                FrontPageFragment frontPageFragment = FrontPageFragment.newInstance(getItemData(position));
                if (frontPageFragment.getFrontPageItem() != null) {
                    mPrevPositionMap.put(position, frontPageFragment.getFrontPageItem().getId());
                }
                frontFragment = frontPageFragment;
            }
        }

        return frontFragment;
    }


    /**
     * Tracks now if the special fragment exists. Otherwise it sets the flag so getItem tracks as
     * soon as the fragment is created.
     */
    public void trackSpecialSectionCurrentPage() {
        Ensighten.evaluateEvent(this, "trackSpecialSectionCurrentPage", null);
        if (jGoldPageFragment != null) {
            jGoldPageFragment.trackCurrentSpecialSectionFrontPageView();
        } else {
            trackSpecialSection = true;
        }
    }



    @Override
    public CharSequence getPageTitle(int position) {
        Ensighten.evaluateEvent(this, "getPageTitle", new Object[]{position});
        FrontPageItem item = mFrontPageItems.get(position);
        String pageTitle;
        // TAXONOMY pages take their title from the taxonomy item, and all other page types from
        // the section item.
        if (item.getPageType() == FrontPageItem.PageType.TAXONOMY) {
            pageTitle = item.getTaxonomyItem().getName();
        } else {
            pageTitle = item.getSectionItem().getName();
        }
        return pageTitle;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Ensighten.evaluateEvent(this, "destroyItem", new Object[]{container, position, object});

        // The base removal runs only for fragments still added to a fragment manager.
        if (((Fragment)object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }


    // Only the front page currently shown by the pager keeps its position; other front pages
    // and busy fragments are recreated when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        Ensighten.evaluateEvent(this, "getItemPosition", new Object[]{object});

        if (object instanceof FrontPageFragment) {
            FrontPageFragment frontPageFragment = (FrontPageFragment) object;
            // This is -1 when the fragment's item is no longer in the current list.
            int thisObjectPosition = getItemIndex(frontPageFragment.getFrontPageItem());
            Fragment parentFragment = frontPageFragment.getParentFragment();

            // Front pages whose parent is not a FrontPagerFragment fall through to the checks
            // below and stay unchanged.
            if (parentFragment instanceof FrontPagerFragment && parentFragment != null) {
                FrontPagerFragment frontPagerFragment = (FrontPagerFragment) parentFragment;
                int currentPosition = frontPagerFragment.getCurrentPosition();


                // For example, with the pager on position 2, a fragment whose item is now at index
                // 2 stays. If the item is at index 3 or missing, the pager recreates it.
                if (thisObjectPosition != -1 && thisObjectPosition == currentPosition) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }

            }
        }

        // Special-section fragments and other fragment types keep their place.
        if (object instanceof BusyFragment ) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }



    }

    public FrontPageItem getItemData(int position) {
        Ensighten.evaluateEvent(this, "getItemData", new Object[]{position});
        // Returns null for a null list or a position at or past the end. A negative position is
        // passed to get unchecked.
        return mFrontPageItems != null && position < mFrontPageItems.size() ? mFrontPageItems.get(position) : null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Ensighten.evaluateEvent(this, "restoreState", new Object[]{state, loader});
        // Saved fragment state is not restored; pages are rebuilt from the current items.
        notifyDataSetChanged();
    }
}
