/*
 * Holds one carousel card's views and the presenters that drive them. The constructor builds the
 * presenters with their fixed colors, finds the image, description, call-to-action and price views
 * in the inflated layout, attaches each to its presenter, and sets the card's normal background
 * and elevation. The adapter then reaches the presenters through the getters to load content, and
 * setPressed swaps the background to a highlight only when highlighting was enabled at creation.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.R;
import com.lanvalor.sdk.util.Dimensions;

/**
 * View holder for a carousel card
 */
public class CarouselItemViewHolder extends RecyclerView.ViewHolder {
    private ImageViewPresenter imageView;
    private TextPresenter titleView;
    private TextPresenter subtitleView;
    private TextPresenter priceView;
    private RelativeLayout infoContainer;
    /**
     * Fixed for the holder's whole life; the adapter passes it in at creation.
     */
    private boolean highlightEnabled;

    public CarouselItemViewHolder(View itemView, boolean highlightEnabled) {
        super(itemView);
        this.highlightEnabled = highlightEnabled;

        // Must run after highlightEnabled is set, since setupViews picks the first background from
        // it.
        setupViews();
    }

    public ImageViewPresenter getImageView() {
        return imageView;
    }

    public TextPresenter getTitleView() {
        return titleView;
    }

    public TextPresenter getSubtitleView() {
        return subtitleView;
    }

    public TextPresenter getPriceView() {
        return priceView;
    }

    public void setPressed(boolean isItemPressed) {
        if (highlightEnabled) {
            updateBackground(isItemPressed);
        }
    }

    private void setupViews() {
        // The presenters have to exist before the attachView calls below use them.
        createDetails();

        ImageView imageView = itemView.findViewById(R.id.carousel_image);
        this.imageView.attachView(imageView);
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        TextView titleView = itemView.findViewById(R.id.description_text);
        this.titleView.attachView(titleView);

        TextView subtitleView = itemView.findViewById(R.id.cta_text);
        this.subtitleView.attachView(subtitleView);
        // The call-to-action text is always shown in upper case.
        this.subtitleView.setTransform(TextView.TextTransform.UPPERCASE);

        TextView priceTextView = itemView.findViewById(R.id.price_text);
        priceView.attachView(priceTextView);

        infoContainer = itemView.findViewById(R.id.info_container);

        // Every card starts with the normal, unpressed background.
        updateBackground(false);

        // 4 dp converted to pixels for the current display, raising the card above its neighbours.
        int elevationInPx = DisplaySettings.getInstance().dpToPx(4);
        ViewCompat.setElevation(itemView, elevationInPx);
    }

    private void createDetails() {
        ImageViewDetails2 imageViewDetails = new ImageViewDetails2();
        imageViewDetails.setBackgroundColor(0xFFD7D6D2); //Placeholder background color
        imageView = new ImageViewPresenter(imageViewDetails);

        TextViewDetails titleViewDetails = new TextViewDetails();
        titleView = new TextPresenter(titleViewDetails);

        TextViewDetails subtitleViewDetails = new TextViewDetails();
        subtitleViewDetails.setTextColor(0xFF00A7FF);
        subtitleView = new TextPresenter(subtitleViewDetails);

        TextViewDetails priceTextViewDetails = new TextViewDetails();
        priceTextViewDetails.setTextColor(0xFF000000);
        priceView = new TextPresenter(priceTextViewDetails);
    }

    private void updateBackground(boolean isPressed) {
        Drawable cardBackground;

        // The highlight drawable is used only when highlighting is enabled and the card is
        // pressed; every other case gets the normal background.
        if (highlightEnabled && isPressed) {
            cardBackground = ContextCompat.getDrawable(itemView.getContext(), R.drawable.carousel_card_highlight_background);
        } else {
            cardBackground = ContextCompat.getDrawable(itemView.getContext(), R.drawable.carousel_normal_background);
        }

        Dimensions.setBackground(itemView, cardBackground);
    }

    /**
     * GONE rather than INVISIBLE, so the info area also gives up its layout space.
     */
    public void hideInfo() {
        infoContainer.setVisibility(View.GONE);
    }

    public void showInfo() {
        infoContainer.setVisibility(View.VISIBLE);
    }
}
