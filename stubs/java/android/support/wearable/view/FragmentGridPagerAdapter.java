// Stand-in for the wearable support library's FragmentGridPagerAdapter (com.google.android.support:
// wearable is not served by any registry): the called members only. Rows of pages, each page a
// fragment made once by getFragment and kept (detached while another page shows) under a tag of
// its row and column.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class FragmentGridPagerAdapter {
    private final FragmentManager fragmentManager;
    private GridViewPager pager;
    private Fragment shown;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Fragment getFragment(int row, int column);

    public Drawable getBackgroundForRow(int row) {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.populate();
        }
    }

    public void notifyRowBackgroundChanged(int row) {
        if (pager != null && pager.getCurrentItem().y == row) {
            pager.setBackground(getBackgroundForRow(row));
        }
    }

    void setPager(GridViewPager pager) {
        this.pager = pager;
    }

    /** Shows the page in the container, or no page for a row of -1. */
    void showPage(int containerId, int row, int column) {
        String tag = "android:switcher:" + containerId + ":" + row + "," + column;
        Fragment page = row < 0 ? null : fragmentManager.findFragmentByTag(tag);
        if (page != null && page == shown) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (shown != null) {
            transaction.detach(shown);
        }
        if (page != null) {
            transaction.attach(page);
        } else if (row >= 0) {
            page = getFragment(row, column);
            transaction.add(containerId, page, tag);
        }
        shown = page;
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
}
