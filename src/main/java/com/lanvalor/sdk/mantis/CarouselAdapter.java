/*
 * Feeds a list of product cards to a RecyclerView as carousel cards. onCreateViewHolder inflates
 * the card layout and wraps it in a CarouselItemViewHolder, onBindViewHolder copies one card's
 * image, texts and click-through action into that holder, and onViewDetachedFromWindow stops any
 * running animation on the card. With looping on, the reported item count is huge and positions
 * wrap around the list, so the carousel can be scrolled on and on.
 */
package com.lanvalor.sdk.mantis;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalor.sdk.R;
import com.lanvalor.sdk.model.ProductCard;

import java.util.List;

/**
 * Provides carousel cards for a RecyclerView
 *
 */

class CarouselAdapter extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount then reports zero, so no card is ever bound.
     */
    private List<ProductCard> carouselItems;
    private boolean loopEnabled;
    private boolean highlightEnabled;

    public CarouselAdapter(List<ProductCard> carouselItems) {
        this.carouselItems = carouselItems;
        this.loopEnabled = false;
    }

    /**
     * Replaces the list and redraws every card. The two setters below do not notify, so their
     * changes show only on later binds or new holders.
     */
    public void setItems(List<ProductCard> carouselItems) {
        this.carouselItems = carouselItems;
        notifyDataSetChanged();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    /**
     * Read only when a holder is created, so cards already inflated keep the old setting.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardViewHolder(viewGroup, i);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        clearCardAnimation((CarouselItemViewHolder)holder);
    }

    public CarouselItemViewHolder createCardViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.carousel_card, viewGroup, false);
        return new CarouselItemViewHolder(view, highlightEnabled);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCard((CarouselItemViewHolder)holder, i);
    }

    public void bindCard(CarouselItemViewHolder carouselItemViewHolder, int i) {
        int itemIndex = i;
        // Wraps the adapter position onto the list: with 3 cards, position 7 gives 7 % 3 = 1, the
        // second card.
        if(loopEnabled) {
            itemIndex = i % carouselItems.size();
        }
        ProductCard carouselItem = carouselItems.get(itemIndex);
        if (carouselItem != null) {
            carouselItemViewHolder.getImageView().loadImage(carouselItem.getImageUrl());
            carouselItemViewHolder.getImageView().setAction(carouselItem.getClickThroughAction());

            // Cards without text hide the whole info area. Otherwise all three text views get the
            // same click-through action as the image.
            if(carouselItem.isTextEmpty()) {
                carouselItemViewHolder.hideInfo();
            } else {
                carouselItemViewHolder.showInfo();
                carouselItemViewHolder.getTitleView().setText(carouselItem.getDescription());
                carouselItemViewHolder.getTitleView().setAction(carouselItem.getClickThroughAction());

                carouselItemViewHolder.getSubtitleView().setText(carouselItem.getCtaText());
                carouselItemViewHolder.getSubtitleView().setAction(carouselItem.getClickThroughAction());

                carouselItemViewHolder.getPriceView().setText(carouselItem.getPriceText());
                carouselItemViewHolder.getPriceView().setAction(carouselItem.getClickThroughAction());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (carouselItems == null || carouselItems.isEmpty()) {
            return 0;
        }
        // Looping reports Integer.MAX_VALUE positions, which bindCard maps back onto the real
        // list.
        return loopEnabled ? Integer.MAX_VALUE : carouselItems.size();
    }

    /**
     * Clears the card's view animation before handing on to the base detach handling.
     */
    public void clearCardAnimation(CarouselItemViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }
}
