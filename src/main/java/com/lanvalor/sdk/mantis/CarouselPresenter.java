/*
 * Connects a CarouselListView to product data and pane-tracking events. attachView must run first:
 * it captures the list's adapter and layout manager, hooks scroll listeners and registers for
 * scroll-ended callbacks, and before that the setters that need the adapter do nothing. When
 * looping, positions run far past the item count, so every pane index sent to the
 * PaneEventGenerator is a position reduced modulo itemCount. Fully-viewed events fire on scrolls
 * once the list has been nearly fully on screen, and a swiped event fires when a manual snap
 * settles.
 */
package com.lanvalor.sdk.mantis;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class CarouselPresenter extends BaseViewPresenter implements CarouselListView.ScrollEndedListener {
    private CarouselAdapter adapter;
    private LinearLayoutManager layoutManager;
    private com.lanvalor.sdk.tracking.PaneEventGenerator eventGenerator;
    /**
     * Size of the last list handed to the adapter; stays 0 until items are set after attach, and
     * guards every modulo below.
     */
    private int itemCount = 0;

    public CarouselPresenter(BaseViewDetails viewDetails) {
        super(viewDetails);
    }

    public void setEventGenerator(com.lanvalor.sdk.tracking.PaneEventGenerator eventGenerator) {
        this.eventGenerator = eventGenerator;
    }

    public void setCarouselItems(List<com.lanvalor.sdk.model.ProductCard> carouselItems) {
        if (adapter != null) {
            adapter.setItems(carouselItems);
            itemCount = carouselItems.size();
        }
    }

    /**
     * Depends on an earlier setCarouselItems call to make itemCount current; with no items the
     * loop request is turned off.
     */
    public void setLoopEnabled(boolean loopEnabled) {
        // Looping reduces positions modulo itemCount, so an empty carousel does not loop.
        loopEnabled = loopEnabled && itemCount > 0;
        if (adapter != null) {
            adapter.setLoopEnabled(loopEnabled);
            applyLoopScroll(loopEnabled);
        }
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        if (adapter != null) {
            adapter.setHighlightEnabled(highlightEnabled);
        }
    }

    private void applyLoopScroll(boolean loopEnabled) {
        if (layoutManager != null) {
            if (loopEnabled) {
                // Starts near the middle of the int range at a multiple of itemCount, so item 0
                // shows first with room to scroll either way; with itemCount 5, 1073741823 % 5 =
                // 3, giving start 1073741820.
                int halfAdapterCount = Integer.MAX_VALUE / 2;
                int startPosition = halfAdapterCount - (halfAdapterCount % itemCount);
                layoutManager.scrollToPosition(startPosition);
            } else {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    @Override
    public void attachView(View view) {
        if (!(view instanceof CarouselListView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
        super.attachView(view);
        CarouselListView listView = (CarouselListView) view;
        adapter = listView.getCarouselAdapter();
        layoutManager = listView.getLinearLayoutManager();

        // A RecyclerView scroll listener and a tree-observer listener both drive
        // highlightVisiblePanes, so it runs when the list scrolls and when any scroll in the view
        // tree is reported.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                highlightVisiblePanes();
            }
        });

        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                highlightVisiblePanes();
            }
        });

        listView.setOnScrollEndedListener(this);
    }

    @Override
    public void onScrollEnded() {
        if (eventGenerator != null && layoutManager != null && itemCount > 0) {
            // The first fully visible card is treated as the centered one.
            int centeredPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // With no card fully visible there is no swiped pane to report.
            if (centeredPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int centeredItemIndex = centeredPosition % itemCount;
            List<Integer> visiblePanesIndices = applyVisibility();
            eventGenerator.onPaneSwiped(centeredItemIndex, visiblePanesIndices);
        }
    }

    private void highlightVisiblePanes() {
        // The cast to CarouselListView holds because attachView rejects other views; nothing is
        // reported until the list has once been at least 98% visible.
        if (eventGenerator != null && ((CarouselListView)view).isFullyVisible()) {
            List<Integer> visiblePaneIndices = applyVisibility();
            // Each visible pane gets its own event, carrying the full visible list.
            for(int itemIndex: visiblePaneIndices) {
                eventGenerator.onPaneFullyViewed(itemIndex, visiblePaneIndices);
            }
        }

    }

    /**
     * Returns pane indices from the first to the last fully visible position, each reduced modulo
     * itemCount. With itemCount 5, positions 8 to 9 give panes 3 and 4, so [3, 4]; positions 9 to
     * 10 give 4 and 0, and since firstPane > lastPane the list is empty. The list is also empty
     * before attach, with no items, or with no fully visible card.
     */
    public List<Integer> applyVisibility() {
        List<Integer> newValues = new ArrayList<>();
        if (layoutManager != null && itemCount > 0) {
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Remainders are computed before the NO_POSITION check but used only when both
            // positions are valid.
            int firstPane = firstPosition % itemCount;
            int lastPane = lastPosition % itemCount;

            if (firstPosition != RecyclerView.NO_POSITION && lastPosition != RecyclerView.NO_POSITION
                    && firstPane <= lastPane) {
                for(int i = firstPane; i <= lastPane; i++) {
                    newValues.add(i);
                }
            }
        }
        return newValues;
    }
}
