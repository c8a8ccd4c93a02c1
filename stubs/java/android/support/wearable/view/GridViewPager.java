// Stand-in for the wearable support library's GridViewPager (com.google.android.support:wearable is
// not served by any registry): the called members only. It shows one page of its adapter at a time,
// on the row's background; a fling moves to the next or previous column (sideways) or row (up and
// down), without a scroll animation.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    private final GestureDetector flingDetector;
    private FragmentGridPagerAdapter adapter;
    private OnPageChangeListener pageChangeListener;
    private int currentRow;
    private int currentColumn;
    private boolean flung;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setCurrentItem(currentRow, currentColumn + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(currentRow + (velocityY < 0 ? 1 : -1), 0);
                }
                flung = true;
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.setPager(this);
        currentRow = 0;
        currentColumn = 0;
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public Point getCurrentItem() {
        return new Point(currentColumn, currentRow);
    }

    /**
     * Jumps straight to the page and reports only onPageSelected; this stub never calls
     * onPageScrolled or onPageScrollStateChanged, unlike the library, which reports the scroll as
     * pages move.
     */
    public void setCurrentItem(int row, int column) {
        if (adapter == null || adapter.getRowCount() == 0) {
            return;
        }
        row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
        column = Math.max(0, Math.min(column, adapter.getColumnCount(row) - 1));
        if (row != currentRow || column != currentColumn) {
            currentRow = row;
            currentColumn = column;
            populate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(row, column);
            }
        }
    }

    /** Shows the current page, kept within the adapter's rows and columns. */
    void populate() {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        if (adapter.getRowCount() == 0) {
            adapter.showPage(getId(), -1, -1);
            return;
        }
        currentRow = Math.max(0, Math.min(currentRow, adapter.getRowCount() - 1));
        currentColumn = Math.max(0, Math.min(currentColumn, adapter.getColumnCount(currentRow) - 1));
        setBackground(adapter.getBackgroundForRow(currentRow));
        adapter.showPage(getId(), currentRow, currentColumn);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        flingDetector.onTouchEvent(event);
        return flung;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }
}
