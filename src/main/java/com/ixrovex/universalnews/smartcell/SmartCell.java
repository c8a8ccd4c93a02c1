package com.ixrovex.universalnews.smartcell;

import android.view.ViewGroup;

import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;

/**
 * This smart cell can be implemented for any reason that you may need to display a different "smart item" for any reason.
 */
public abstract class SmartCell {

    /**
     * Key under which SmartCellManager stores the page name in the Bundle it passes both to each
     * candidate check and to the smart cell constructor. Subclasses read the page name back from
     * that Bundle with this key.
     */
    protected static final String SMART_CELL_PAGE_NAME_KEY = "smart_cell_page_name_key";

    /**
     * Priorities allows the correct smart cell to be shown if there is an overlap
     *
     * @return integer denoting higher or lower priority
     */
    public abstract int getPriority();

    /**
     * Used to determine which type of smart cell will be shown
     *
     * @param container - parent view group
     * @param viewType  - view type
     * @return Smart Cell ViewHolder
     */
    public abstract FrontPageContentItemAdapter.ViewHolder getViewHolder(ViewGroup container, int viewType);

    /**
     * This method binds data to the ViewHolder
     *
     * @param holder   - ViewHolder to bind the data to
     * @param position - position where the ViewHolder will occur in the list
     */
    public abstract void onBindViewHolder(FrontPageContentItemAdapter.ViewHolder holder, int position);
}
