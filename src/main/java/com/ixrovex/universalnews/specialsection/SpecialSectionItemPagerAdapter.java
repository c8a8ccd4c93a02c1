/*
 * Supplies one page fragment per special-section item to a ViewPager and caches each fragment by
 * position, so a position already seen returns its cached fragment until destroyItem drops it. On
 * a data-set change, BusyFragment pages are rebuilt and all others stay in place.
 */
package com.ixrovex.universalnews.specialsection;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.BusyFragment;

import java.util.ArrayList;

/**
 * Pager Adapter for a pager type feed
 */
public class SpecialSectionItemPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept as the list passed in; getCount and getItem read it directly.
     */
    private ArrayList<SpecialSectionItem> specialSectionItems;
    String TAG = SpecialSectionItemPagerAdapter.class.getSimpleName();
    /**
     * Page position to fragment; filled in getItem and cleared in destroyItem.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public SpecialSectionItemPagerAdapter(FragmentManager fragmentManager,
                                          ArrayList<SpecialSectionItem> contentItems) {
        super(fragmentManager);
        specialSectionItems = contentItems;
    }

    @Override
    public int getCount() {
        Ensighten.evaluateEvent(this, "getCount", null);
        return specialSectionItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        Ensighten.evaluateEvent(this, "getItem", new Object[]{position});
        Fragment fragment = null;
        // Only positions 0 to size-1 build a page, so with 3 items positions 0, 1 and 2 do; any
        // other position, or a null list, gives null.
        if (position >= 0 && specialSectionItems != null && position <= this.specialSectionItems.size() - 1) {
            fragment = SpecialSectionItemFragment.newInstance(specialSectionItems.get(position));
            fragment.getArguments().putInt("page", position);
            // A cached fragment wins over the one just built, which is then dropped.
            if (registeredFragments.indexOfKey(position) >= 0) {
                fragment = registeredFragments.get(position);
            } else {
                registeredFragments.put(position, fragment);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Ensighten.evaluateEvent(this, "destroyItem", new Object[]{container, position, object});
        // The cache entry is removed before the isAdded check, so it is cleared even for a
        // fragment the manager no longer holds.
        registeredFragments.remove(position);
        if (!((Fragment) object).isAdded())
            return;
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        Ensighten.evaluateEvent(this, "getItemPosition", new Object[]{object});
        // POSITION_NONE makes the ViewPager destroy and recreate that page on
        // notifyDataSetChanged.
        return object instanceof BusyFragment ? POSITION_NONE : POSITION_UNCHANGED;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Ensighten.evaluateEvent(this, "restoreState", new Object[]{state, loader});
        // super.restoreState reapplies saved page state and re-links restored fragments.
        super.restoreState(state, loader);
        // Makes the ViewPager recheck getItemPosition for the restored pages.
        notifyDataSetChanged();
    }

}
