package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.R;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.util.Dimensions;
import com.lanvalor.sdk.util.YMLogger;

/**
 * MainstageView displays a collection of card views for use in the mainstage panel of a
 * carousel.  The view supports automatically scrolling a selected card to the center.
 */
public class MainstageView extends RelativeLayout {

    private MainstageAdapter adapter;

    private RecyclerView recyclerView;
    private SmoothScrollLayoutManager layoutManager;

    // Buttons to allow scrolling left and right between cards
    private ImageView leftScrollButton;
    private ImageView rightScrollButton;

    // The margin resulting from adjusting the positioning of the scroll buttons, assigned
    // dynamically based on the width of the carousel panel
    private int buttonMarginPx = 10;

    // Offset between left coordinate of the RecyclerView and the left position where items should
    // be scrolled to, in effect posting the item in the center of the panel
    private int centerOffsetPx;

    // Storage of the last measured width, to be compared for detecting changes
    private int lastMeasuredWidth = -1;

    // Used to indicate whether the onReady listener event has been triggered yet
    private boolean readyDispatched;

    private OnReadyListener onReadyListener;
    private ScrollControlListener scrollControlListener;

    /**
     * Listener supporting notification when the view is ready (i.e. measured with a valid width)
     */
    public interface OnReadyListener {
        void onReady();
    }

    /**
     * Allows client to respond to and perform custom behavior for scrolling buttons.
     */
    public interface ScrollControlListener {
        void onScrollLeft();
        void onScrollRight();
    }

    public MainstageView(Context context) {
        super(context);
        init();
    }

    public MainstageAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ImageView getLeftScrollButton() {
        return leftScrollButton;
    }

    public ImageView getRightScrollButton() {
        return rightScrollButton;
    }

    public void setOnReadyListener(OnReadyListener onReadyListener) {
        this.onReadyListener = onReadyListener;
    }

    public void setScrollControlListener(ScrollControlListener scrollControlListener) {
        this.scrollControlListener = scrollControlListener;
    }

    /**
     * Order matters: the RecyclerView is added first so the scroll buttons, added later, draw
     * above it. Both width-based values are first computed here, while getMeasuredWidth() is still
     * 0, and are recomputed in onMeasure.
     */
    private void init() {
        this.adapter = new MainstageAdapter();
        this.recyclerView = new RecyclerView(getContext());
        addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.recyclerView.setAdapter(adapter);
        this.layoutManager = new SmoothScrollLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        // Applies 16dp on each side of every card, so two adjacent cards are separated by twice
        // that.
        int defaultOffsetInPx = DisplaySettings.getInstance().dpToPx(16);
        recyclerView.addItemDecoration(new CardSpacingDecoration(defaultOffsetInPx));

        // Cleared so the ready event can fire once for this view.
        readyDispatched = false;

        addScrollButtons();
        updateCenterOffset();
    }

    /**
     * Buttons are pinned to the parent's left and right edges and vertically centered. Their
     * horizontal inset comes from updateButtonMargins once a width is known.
     */
    private void addScrollButtons() {
        // Determine the pixel size based on dp constants
        int buttonWidthPx = Dimensions.dpToPx(16);
        int buttonHeightPx = Dimensions.dpToPx(24);

        // Left scroll button
        leftScrollButton = new ImageView(getContext());
        leftScrollButton.setImageBitmap(AssetManager2.getInstance().getCachedBitmap("com.lanvalor.sdk.MAINSTAGE_LEFT_SCROLL"));
        leftScrollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftScrollClicked();
            }
        });
        RelativeLayout.LayoutParams leftScrollParams = new RelativeLayout.LayoutParams(buttonWidthPx, buttonHeightPx);
        leftScrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftScrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftScrollButton, leftScrollParams);

        // Right scroll button
        rightScrollButton = new ImageView(getContext());
        rightScrollButton.setImageBitmap(AssetManager2.getInstance().getCachedBitmap("com.lanvalor.sdk.MAINSTAGE_RIGHT_SCROLL"));
        rightScrollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightScrollClicked();
            }
        });
        RelativeLayout.LayoutParams rightScrollParams = new RelativeLayout.LayoutParams(buttonWidthPx, buttonHeightPx);
        rightScrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightScrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightScrollButton, rightScrollParams);

        // The view is not measured yet, so the margin set here is replaced when onMeasure sees a
        // new width.
        updateButtonMargins();
    }

    // Updates the margin settings for the scroller buttons based on the width of
    // the view size
    private void updateButtonMargins() {
        // Any exception, including a layout params type other than RelativeLayout.LayoutParams, is
        // logged and stops the update.
        try {
            int largeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.mainstage_card_large_width);
            int offset = Dimensions.dpToPx(16);
            int width = getMeasuredWidth();

            // Compute the remaining width after subtracting out the central card positioned in the center
            // and the side margins, this way the remaining section can be split in halves to align the
            // left and right buttons just inside the edges of the large card
            int remainingWidth = width - (4 * offset + largeWidth + getPaddingLeft() + getPaddingRight());
            // Example: a width of 1080, an offset of 48, a large card of 600 and no padding leave
            // 1080 - 792 = 288. A quarter of that is 72, and subtracting a 48px button leaves a
            // 24px margin on each side.
            buttonMarginPx = (remainingWidth / 4) - leftScrollButton.getMeasuredWidth();

            ((LayoutParams) leftScrollButton.getLayoutParams()).leftMargin = buttonMarginPx;
            leftScrollButton.invalidate();

            ((LayoutParams) rightScrollButton.getLayoutParams()).rightMargin = buttonMarginPx;
            rightScrollButton.invalidate();
        } catch (Exception e) {
            YMLogger.w("MainstageView", "Error updating button margins");
        }
    }

    /**
     * Clicks only delegate, so with no ScrollControlListener set the buttons do nothing.
     */
    private void onLeftScrollClicked() {
        if (scrollControlListener != null) {
            scrollControlListener.onScrollLeft();
        }
    }

    private void onRightScrollClicked() {
        if (scrollControlListener != null) {
            scrollControlListener.onScrollRight();
        }
    }

    /**
     * Retrieve the cached ViewHolder instance for the specified index, provided it is currently
     * laid out
     *
     * @param index Adapter position of the pane
     * @return The ViewHolder instance or null if not available
     */
    public MainstageViewHolder getPaneViewHolder(int index) {
        // Returns null when the position is not currently laid out. The cast assumes the adapter
        // only creates MainstageViewHolder instances.
        return (MainstageViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
    }

    /**
     * Computes the left offset at which a large card appears centered, compensating for the 16dp
     * decoration on each side. Example: a width of 1080, a card of 600, 16dp = 48px and no padding
     * give 240 - 96 = 144.
     */
    private void updateCenterOffset() {
        int width = getMeasuredWidth();
        int mainCardWidth = getContext().getResources().getDimensionPixelSize(R.dimen.mainstage_card_large_width);
        centerOffsetPx = ((width - mainCardWidth) / 2) - (2 * Dimensions.dpToPx(16)) + getPaddingLeft();
    }

    public void scrollToPosition(int position) {
        // Stops any scroll in flight so the new target starts from the current position instead of
        // competing with it.
        recyclerView.stopScroll();
        recyclerView.smoothScrollToPosition(position);
        // Forces getItemOffsets to run again, so the vertical padding reflects the current parent
        // height.
        recyclerView.invalidateItemDecorations();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Recomputed on every measure because both width and padding feed the offset used by the
        // centering scroller.
        updateCenterOffset();

        // Margins are recalculated only when the width spec changes; height-only remeasures skip
        // this.
        if (MeasureSpec.getSize(widthMeasureSpec) != lastMeasuredWidth) {
            updateButtonMargins();
        }
        lastMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Dispatch the "ready" event when a valid width has been calculated,
        // only dispatching once
        if (!readyDispatched && getWidth() > 0) {
            // getWidth() is set by layout, not by measure, so the very first measure sees 0. The
            // flag is set only when a listener was actually notified, so a listener attached later
            // still gets the event on a later measure.
            if (onReadyListener != null) {
                onReadyListener.onReady();
                readyDispatched = true;
            }
        }
    }

    /**
     * A horizontal, non-reversed list whose smooth scrolls center the target card instead of only
     * bringing it into view.
     */
    private class SmoothScrollLayoutManager extends LinearLayoutManager {

        public SmoothScrollLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            // Scroll with a scroller that centers the target item
            RecyclerView.SmoothScroller smoothScroller = new CenteringSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);

            // A failed start is logged and the request is dropped, leaving the list where it is.
            try {
                startSmoothScroll(smoothScroller);
            } catch (NullPointerException ne) {
                YMLogger.w("MainstageView", "Unexpected null access");
            } catch (IllegalArgumentException iae) {
                YMLogger.w("MainstageView", "Invalid target position specified");
            }
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            // Lays out 600 extra pixels beyond the visible area, so neighbouring cards already
            // exist before they scroll in and can be centered.
            return 600;
        }

        /**
         * LinearSmoothScroller that centers the selected item.
         */
        private class CenteringSmoothScroller extends LinearSmoothScroller {

            public CenteringSmoothScroller(Context context) {
                super(context);
            }

            /**
             * snapPreference is ignored. The target's start edge is aligned first, then shifted by
             * centerOffsetPx so that a large card ends up centered.
             */
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {

                // Snap to the start of the view, then adjust to position in the central
                // portion of the view
                return super.calculateDxToMakeVisible(view, SNAP_TO_START) + centerOffsetPx;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This value is milliseconds per pixel. At 480 dpi it is about 0.21 ms, so a
                // 1000px scroll takes roughly 210 ms.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates so the scroller knows which direction to travel while the target view
                // is not yet laid out.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        }
    }

    /**
     * ItemDecoration to add spacing around items based on a padding specification as passed to
     * the constructor
     */
    private static class CardSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacingPx;

        /**
         * Constructor
         * @param paddingPx Spacing around each item
         */
        public CardSpacingDecoration(int paddingPx) {
            this.spacingPx = paddingPx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Vertical padding centers each card within the list's height. Example: a height of
            // 500 and a large card height of 400 give 50 above and below; a shorter parent is
            // clamped to 0.
            int height = parent.getHeight();
            int maxItemHeight = parent.getContext().getResources().getDimensionPixelSize(R.dimen.mainstage_card_large_height);
            int padding = (height - maxItemHeight) / 2;
            padding = Math.max(0, padding);
            outRect.set(spacingPx, padding, spacingPx, padding);
        }
    }
}
