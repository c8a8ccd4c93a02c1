/*
 * Drives a horizontal mainstage carousel. It takes the adapter from the attached MainstageView and
 * turns manual swipes and the left/right scroll buttons into one-step page changes. onPageSelected
 * records the new center, activates its holder, deactivates the previous one and scrolls to it,
 * then blocks further page changes for 250 ms. attachView must run first, because setItems,
 * setEventProperties and setLoopEnabled all go through the adapter, and setItems must run before
 * setLoopEnabled, because looping depends on the item count.
 */
package com.lanvalor.sdk.mantis;

import android.os.Handler;
import android.view.View;

import com.lanvalor.sdk.model.ClickableItem;
import com.lanvalor.sdk.tracking.EventProperties;
import com.lanvalor.sdk.tracking.PaneEventGenerator;

import java.util.ArrayList;
import java.util.List;

public class MainstagePresenter extends BaseViewPresenter implements ManualScrollDetector.ManualScrollListener {


    private MainstageAdapter adapter;
    /**
     * Holds Integer.MIN_VALUE until centerOnReady sets the first real center.
     */
    private int centerPosition = Integer.MIN_VALUE;
    private MainstageView carousel;
    private ManualScrollDetector scrollWatcher;
    private PaneEventGenerator engagementTracker;
    /**
     * Size of the last list passed to setItems, or zero if none. It is used for modulo wrapping
     * and for the right-edge check.
     */
    private int itemCount = 0;
    public MainstagePresenter(final BaseViewDetails viewDetails) {
        super(viewDetails);
    }

    public void setItems(List<ClickableItem> mainstageItems) {
        if (adapter != null) {
            // The count is only updated when an adapter exists, so items set before attachView are
            // dropped entirely.
            itemCount = mainstageItems.size();
            adapter.setItems(mainstageItems);
        }
    }

    public void setEventProperties(EventProperties eventGeneratorProperties) {
        if (adapter != null) {
            adapter.setEventProperties(eventGeneratorProperties);
        }
        engagementTracker = new PaneEventGenerator(eventGeneratorProperties);
    }

    private boolean loopEnabled = false;

    public void setLoopEnabled(boolean loopEnabled) {
        // Looping reduces positions modulo itemCount, so an empty mainstage does not loop.
        this.loopEnabled = loopEnabled && itemCount > 0;
        adapter.setLoopEnabled(this.loopEnabled);
    }

    public void onPageSelected(final int currentPosition) {
        // scrollReady acts as a throttle: a page change that arrives within 250 ms of the last one
        // is ignored, and centerPosition stays unchanged.
        if (view != null && scrollReady) {
            int previousCenter = this.centerPosition;
            this.centerPosition = currentPosition;
            // getPaneViewHolder may return null for a pane that is not laid out, so both the
            // activate and deactivate steps are skipped in that case.
            MainstageViewHolder itemViewHolder = carousel.getPaneViewHolder(currentPosition);
            if (itemViewHolder != null) {
                itemViewHolder.activate();
            }

            MainstageViewHolder previousViewHolder = carousel.getPaneViewHolder(previousCenter);
            if (previousViewHolder != null) {
                previousViewHolder.deactivate();
            }

            carousel.scrollToPosition(currentPosition);

            // With looping there are no ends, so the edge buttons keep their current visibility.
            if (!loopEnabled) {
                applyVisibility();
            }

            scrollReady = false;
            Runnable updateScrollReadiness = new Runnable() {
                @Override
                public void run() {
                    scrollReady = true;
                }
            };
            // new Handler() posts to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread.
            new Handler().postDelayed(updateScrollReadiness, 250);
        }
    }

    private void applyVisibility() {
        // For example, with 3 items, center 0 hides the left button, center 2 hides the right
        // button, and center 1 shows both.
        if (centerPosition <= 0) {
            carousel.getLeftScrollButton().setVisibility(View.INVISIBLE);
        } else {
            carousel.getLeftScrollButton().setVisibility(View.VISIBLE);
        }
        if (centerPosition >= itemCount - 1) {
            carousel.getRightScrollButton().setVisibility(View.INVISIBLE);
        } else {
            carousel.getRightScrollButton().setVisibility(View.VISIBLE);
        }
    }

    private void reportVisiblePanes(int position) {
        if (engagementTracker != null) {
            if (loopEnabled) {
                // Reduces the virtual position to an item index, which is what the tracker
                // reports; for example, 1073741821 with 5 items is pane 1.
                position = position % itemCount;
            }
            List<Integer> visiblePanes = new ArrayList<>();
            visiblePanes.add(position);

            engagementTracker.onPaneFullyViewed(position, visiblePanes);
            engagementTracker.onPaneSwiped(position, visiblePanes);
        }
    }

    @Override
    public void attachView(View view) {
        if (view instanceof MainstageView) {
            super.attachView(view);
            carousel = (MainstageView) view;
            adapter = carousel.getAdapter();
            scrollWatcher = new ManualScrollDetector(carousel.getRecyclerView());
            scrollWatcher.setListener(this);
            carousel.setOnReadyListener(new MainstageView.OnReadyListener() {
                @Override
                public void onReady() {
                    centerOnReady();
                }
            });
            carousel.setScrollControlListener(new MainstageView.ScrollControlListener() {
                @Override
                public void onScrollLeft() {
                    scrollPrevious();
                }

                @Override
                public void onScrollRight() {
                    scrollNext();
                }
            });
        }
    }

    private void centerOnReady() {
        // When looping, Integer.MAX_VALUE / 2 = 1073741823, and with 5 items the remainder 3 is
        // subtracted, giving 1073741820. That position maps to item 0 and leaves room to scroll
        // either way. Without looping, the start is the middle item, items.size() / 2.
        centerPosition = adapter.getItemCount() / 2;

        if(loopEnabled) {
            int remainder = centerPosition%itemCount;
            centerPosition = centerPosition - remainder;
        }

        carousel.getRecyclerView().scrollToPosition(centerPosition);
        carousel.scrollToPosition(centerPosition);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // After a 250 ms delay, the second laid-out child is taken as the centered pane
                // and activated.
                View itemView = carousel.getRecyclerView().getChildAt(1);
                if (itemView != null) {
                    MainstageViewHolder viewHolder = (MainstageViewHolder) carousel.getRecyclerView().findContainingViewHolder(itemView);
                    if (viewHolder != null) {
                        viewHolder.activate();
                    }
                }
            }
        };
        new Handler().postDelayed(r, 250);
    }

    /**
     * Cleared by onPageSelected and set again by a delayed runnable. It starts true, so the first
     * page change goes through.
     */
    private boolean scrollReady = true;

    private void scrollNext() {
        int previousCenter = centerPosition;
        if (loopEnabled) {
            onPageSelected(centerPosition + 1);
        } else {
            if(centerPosition < itemCount-1) {
                onPageSelected(centerPosition + 1);
            }
        }
        // Reporting happens only when a page change occurred (not at an edge or while throttled).
        if (centerPosition != previousCenter) {
            reportVisiblePanes(centerPosition);
        }
    }

    private void scrollPrevious() {
        int previousCenter = centerPosition;
        if (loopEnabled) {
            onPageSelected(centerPosition - 1);
        } else {
            if(centerPosition > 0) {
                onPageSelected(centerPosition - 1);
            }
        }
        if (centerPosition != previousCenter) {
            reportVisiblePanes(centerPosition);
        }
    }

    @Override
    public void onManualScroll(ManualScrollDetector.ScrollDirection direction) {
        switch (direction) {
            case RIGHT:
                // A rightward swipe moves to the previous pane, and a leftward swipe moves to the
                // next.
                scrollPrevious();
                break;
            case LEFT:
                scrollNext();
                break;
        }
    }
}
