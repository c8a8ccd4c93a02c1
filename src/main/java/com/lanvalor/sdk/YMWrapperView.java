/*
 * Wraps app content in a vertical LinearLayout that holds a zero-height header view, a weighted
 * content layout and a zero-height footer view. It turns the scroll position of an attached
 * ListView or ScrollView into a visible range relative to the total content height. A scroll
 * listener on the attached view's tree observer sends each scroll through onScrollChanged to an
 * update for the current mode. That update computes top and bottom as fractions of scrollerHeight
 * and passes them to the HeaderFooterController. For a ListView, item heights are cached per
 * adapter position and unmeasured items are estimated from their average, and the first
 * YMPlacementView child found sets the index that decides whether the controller shows the top,
 * shows the bottom or resets.
 */
package com.lanvalor.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.controller.HeaderFooterController;
import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * As long as you pass listView or scroller you will get the scrolling listener and compute sticky position
 */
public class YMWrapperView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Receives the relative scroll ranges and the placement decisions; setUp builds it with two
     * placement controllers and this view as its scroller.
     */
    private HeaderFooterController controller;
    private ScrollView scrollView;
    private ListView listView;
    /**
     * Chooses which update onScrollChanged runs; it is set by whichever of setListView or
     * setScrollView last received a non-null argument.
     */
    private ScrollMode scrollMode = ScrollMode.UNINITIALIZED;
    private LinearLayout rootLayout;
    private YMWrapperPlacementView header;
    private YMWrapperPlacementView footer;
    /**
     * Measured heights keyed by adapter position; an entry is overwritten when that item's height
     * changes and is never removed.
     */
    private HashMap<Integer, Integer> itemHeights;
    /**
     * Total content height in pixels: the height of the scroll view's child, or the estimated sum
     * of list item heights. No range is sent to the controller while it is not positive.
     */
    private int scrollerHeight;
    private final int initialTopMarker = -1;
    /**
     * Adapter count read once in setListView; it stays -1 until then, which makes
     * recomputeScrollerHeight add nothing.
     */
    private int itemCount = -1;
    private final int initialBottomMarker = -1;
    /**
     * Adapter position of the first YMPlacementView seen; -1 until one is found, after which
     * placementFound stops any further search.
     */
    private int placementIndex = -1;
    private boolean placementFound = false;
    /**
     * Visible range at the last remeasure, so items are measured again only when that range moves.
     */
    private int lastFirstItem = -1;
    private int lastLastItem = -1;
    /**
     * Hidden pixel offset of the first visible child at the last update; an unchanged value skips
     * the whole list update.
     */
    private int lastTopHeight = -1;

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public HeaderFooterController getController() {
        return controller;
    }

    public YMWrapperView(Context context) {
        super(context);
        setUp();
    }

    /**
     * Sets up the various controllers for the wrapper view
     */
    private void setUp() {
        // The header and footer must exist before attachViews hands them to the controller.
        buildLayout();
        WrapperPlacementController topController = new WrapperPlacementController();
        WrapperPlacementController bottomController = new WrapperPlacementController();
        controller = new HeaderFooterController(topController, bottomController);
        controller.setScroller(this);
        controller.attachViews(header, footer);
        itemHeights = new HashMap<Integer, Integer>();
    }

    /**
     * Builds the container view
     */
    private void buildLayout() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        this.setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);
        header = new YMWrapperPlacementView(getContext());
        // Starts at zero height, so as built here the header takes no layout space and rootLayout,
        // with its weight of 1, fills everything between header and footer.
        ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        header.setLayoutParams(headerParams);
        addView(header);
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        rootLayout.setLayoutParams(containerParams);
        addView(rootLayout);
        footer = new YMWrapperPlacementView(getContext());
        ViewGroup.LayoutParams footerParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        footer.setLayoutParams(footerParams);
        addView(footer);
    }

    int widthDp;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width in dp, used by the padding animations; it is 0 before the first measure, which
        // selects the 8dp padding. Example: 1440 px at density 3.5 gives 411 dp.
        widthDp = (int) (getMeasuredWidth() / DisplaySettings.getInstance().getDensity());
    }

    /**
     * Animates padding on the given side(s) going from 0 to the appropriate value based on screen size
     */
    public void animatePaddingIn(final HeaderFooterController.ScrollPosition type) {
        // Anything wider than 640dp gets 16dp of padding, otherwise 8dp; a width of 800dp gives
        // 16dp.
        int paddingDp = widthDp > 640 ? 16 : 8;
        int paddingInPixels = DisplaySettings.getInstance().dpToPx(paddingDp);
        // Each frame writes the animated pixel value only to the side or sides named by type and
        // rereads the current padding for the others, so earlier animations on other sides are
        // kept.
        ValueAnimator animator = ValueAnimator.ofInt(0, paddingInPixels);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        switch (type) {
                            case SIDES:
                                setPadding(value, getPaddingTop(), value, getPaddingBottom());
                                break;
                            case TOP:
                                setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                                break;
                            case BOTTOM:
                                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                                break;
                        }
                    }
                }
        );
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Same as animatePaddingIn, but runs the same computed padding from its full value down to 0
     * over 500 ms.
     */
    public void animatePaddingOut(final HeaderFooterController.ScrollPosition type) {
        int paddingDp = widthDp > 640 ? 16 : 8;
        int paddingInPixels = DisplaySettings.getInstance().dpToPx(paddingDp);
        ValueAnimator animator = ValueAnimator.ofInt(paddingInPixels, 0);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        switch (type) {
                            case SIDES:
                                setPadding(value, getPaddingTop(), value, getPaddingBottom());
                                break;
                            case TOP:
                                setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                                break;
                            case BOTTOM:
                                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                                break;
                        }
                    }
                }
        );
        animator.setDuration(500);
        animator.start();
    }


    /**
     * Records the adapter position of the first visible YMPlacementView by adding the first
     * visible position to its child index; child 2 with first position 10 gives 12. If none is
     * visible, the state is left unchanged.
     */
    public void findPlacementItem(int listFirstIndex, int visibleSize) {
        for (int i = 0; i < visibleSize; i++) {
            View item = listView.getChildAt(i);
            if (item instanceof YMPlacementView) {
                placementIndex = i + listFirstIndex;
                placementFound = true;
                break;
            }
        }
    }


    /**
     * @return Max height of the scroller container
     */
    public int getTotalScrollerHeight() {
        return scrollerHeight;
    }

    /**
     * When we dont have all item height measurements contained within itemHeights
     * We average the item heights we have and 'fill-in' the gaps with that average
     */
    private void recomputeScrollerHeight() {
        // Walks positions 0 to itemCount-1, adding each measured height and, for each unmeasured
        // position after the first measured one, the truncated average of heights seen so far.
        // Example: {0:100, 2:200} with 4 items gives 100+100+200+150 = 550. Unmeasured positions
        // before the first measured one add nothing.
        int knownHeight = 0;
        int numFound = 0;
        int cumulativeHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            if (itemHeights.containsKey(i)) {
                numFound++;
                cumulativeHeight += itemHeights.get(i);
                knownHeight += itemHeights.get(i);
            } else if (numFound > 0) {
                knownHeight += (int) ((float) cumulativeHeight / numFound);
            }
        }
        scrollerHeight = knownHeight;
    }

    private void measureVisibleItems() {
        boolean shouldRecompute = false;
        // The loop runs up to diff inclusive, one index beyond the last visible child; the null
        // check skips any index that has no child.
        int diff = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        for (int i = 0; i <= diff; i++) {
            View view = listView.getChildAt(i);
            if (view == null) continue;
            int itemHeight = view.getHeight();
            // Child indices count from the first visible item, so adding its position gives the
            // adapter position used as the cache key.
            int currentPos = i + listView.getFirstVisiblePosition();
            if (!itemHeights.containsKey(currentPos) || itemHeights.get(currentPos) != itemHeight) {
                itemHeights.put(currentPos, itemHeight);
                // Positions at or past itemCount are still cached but do not trigger a recompute,
                // since recomputeScrollerHeight reads only positions below itemCount.
                if (listView.getFirstVisiblePosition() + i < itemCount)
                    shouldRecompute = true;
            }
        }
        if (shouldRecompute) {
            recomputeScrollerHeight();
        }
    }


    public enum ScrollMode {
        UNINITIALIZED, LIST_VIEW, SCROLL_VIEW;
    }

    /**
     * Updates the controller depending on whether the top item is above, below or at the placement
     */
    private void updatePlacement(int topIndex) {
        // With a known placement, a top item above it shows the top, a top item past it resets
        // positions, and a top item on it shows the bottom; placement 5 with top 3 calls showTop.
        // Without a placement, showTop is called.
        if (placementIndex != -1) {
            if (topIndex < placementIndex) {
                controller.showTop();
            } else if (topIndex > placementIndex) {
                controller.resetPositions();
            } else {
                controller.showBottom();
            }
        } else {
            controller.showTop();
        }
    }

    public void setBackgroundGradient(String topColor, String bottomColor) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string. Only one
        // solid color is set, the ARGB midpoint of the two, so black and white give mid grey.
        int first = Color.parseColor(topColor);
        int second = Color.parseColor(bottomColor);
        int color1 = (int) new ArgbEvaluator().evaluate(.5f, first, second);
        setBackgroundColor(color1);
    }

    public void setListView(ListView listView) {
        if (listView != null) {
            // Takes the listener off the previous list so that its scrolls no longer reach this
            // view.
            if (this.listView != null)
                this.listView.getViewTreeObserver().removeOnScrollChangedListener(this);
            this.listView = listView;
            scrollMode = ScrollMode.LIST_VIEW;
            this.listView.getViewTreeObserver().addOnScrollChangedListener(this);
            // An adapter must already be set; the count is read only here, so later adapter
            // changes need another setListView call.
            itemCount = listView.getAdapter().getCount();
            // Measures whatever is laid out now, so scrollerHeight may be known before the first
            // scroll.
            measureVisibleItems();
        }
    }

    public void setScrollView(ScrollView scrollView) {
        if (scrollView != null) {
            // Switches to SCROLL_VIEW even when a list was set earlier; that list's listener stays
            // registered, but onScrollChanged then updates from the scroll view only.
            scrollMode = ScrollMode.SCROLL_VIEW;
            if (this.scrollView != null)
                this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            this.scrollView = scrollView;
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        } else {
            YMLogger.w("YMWrapperView", "Attempted to set null scrollview");
        }
    }

    @Override
    public void onScrollChanged() {
        // In UNINITIALIZED mode, before either view is set, a scroll does nothing.
        switch (scrollMode) {
            case SCROLL_VIEW:
                updateScrollViewPosition();
                break;
            case LIST_VIEW:
                updateListViewPosition();
                break;
            default:
                // nothing
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listView != null) {
            // Removing before adding keeps a single registration when the listener is already
            // present.
            listView.getViewTreeObserver().removeOnScrollChangedListener(this);
            listView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        if (scrollView != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super so that scroll callbacks stop while detached;
        // onAttachedToWindow registers them again.
        if (listView != null)
            listView.getViewTreeObserver().removeOnScrollChangedListener(this);
        if (scrollView != null)
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Passes the relative visible range of the scroll view to the controller
     */
    private void updateScrollViewPosition() {
        if (scrollView != null) {
            // Gather Top Most Distances
            int top = scrollView.getScrollY();
            // Visible window in content pixels, from the scroll offset down by the scroll view's
            // own height.
            int bottom = top + scrollView.getHeight();

            // The scroll view's content height is the scroller height
            View mainScrollView = scrollView.getChildAt(0);
            if (mainScrollView != null)
                scrollerHeight = mainScrollView.getHeight();

            // Prevent Div 0
            if (scrollerHeight > 0) {
                // Example: offset 500, height 1000 and content 4000 give a range of 0.125 to
                // 0.375.
                float relTopDistance = (float) top / scrollerHeight;
                float relBottomDistance = (float) bottom / scrollerHeight;
                controller.onScroll(relTopDistance, relBottomDistance);
            }

        }
    }


    /**
     * This is called when the listView is scrolled.
     * We pass the top and bottom positions, relative to the total scroller height, to the controller
     */
    private void updateListViewPosition() {
        // Gather Top Most Distances
        if (listView != null && scrollerHeight == 0) {
            // A zero scrollerHeight means nothing has been measured into the estimate yet, so
            // measuring is tried on each scroll until it becomes positive.
            measureVisibleItems();
        }
        if (listView != null && scrollerHeight > 0) {
            int totalHeight = 0;
            View firstChildItem = listView.getChildAt(0);
            // The first child's top is zero or negative once it scrolls up, so negating it gives
            // the pixels of that item hidden above the list.
            int top = -firstChildItem.getTop();
            if (lastTopHeight != top) {
                lastTopHeight = top;
                int startIndex = listView.getFirstVisiblePosition();
                int endIndex = listView.getLastVisiblePosition();
                int visibleSize = endIndex - startIndex + 1;

                if (!placementFound) {
                    // Searches only the visible children, so the placement is found once it
                    // scrolls into view, and from then on it is never searched again.
                    findPlacementItem(startIndex, visibleSize);
                }
                updatePlacement(startIndex);
                // Measures again only when the visible range shifts, so scrolling within the same
                // items uses cached heights.
                if (lastFirstItem != startIndex || lastLastItem != endIndex) {
                    measureVisibleItems();
                    lastFirstItem = startIndex;
                    lastLastItem = endIndex;
                }
                // Add the known heights of all items above the first visible one
                for (int i = 0; i < startIndex; i++) {
                    // Positions without a cached height contribute nothing to this offset.
                    if (itemHeights.containsKey(i))
                        totalHeight += itemHeights.get(i);
                }
                // Example: items 0-2 cached at 100 each and item 3 hidden by 40 px give a top of
                // 340; with a 1000 px list and a scrollerHeight of 2000, the range is 0.17 to
                // 0.67.
                top += totalHeight;
                int bottom = top + listView.getHeight();
                float relTopDistance = (float) top / scrollerHeight;
                float relBottomDistance = (float) bottom / scrollerHeight;
                controller.onScroll(relTopDistance, relBottomDistance);
            }
        }
    }
}
