/*
 * Feeds a RecyclerView with the cards of one front page and, when ads are on, mixes ad cells in
 * between the story cards. getContentIndex maps each position to a story index or to an ad cell,
 * and the item count, view type and binding all rely on it; getAdapterPositionOfContentId runs the
 * same mapping backwards. A story or media card is bound in two steps: the holder records the item
 * id, then the data manager is asked for the full item with a completion listener that is given
 * the holder. setContent and setMediaContent fill a card from an item and tag the card with it,
 * and handleCardClick reads that tag.
 */
package com.ixrovex.universalnews.frontpages;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.contentdisplay.VideoFragment;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;
import com.lanvalor.sdk.YMPlacementView;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;

/**
 * The cards of one front page: an article card (image, title, summary, time, save star) for each
 * story and a media card for each video, gallery or photo. When the page has room for ads, an ad
 * cell follows every AD_INTERVAL cards (the first a feed ad, the second the lanvalor placement
 * when lanvalor is on, the rest content ads) and a banner closes the list. A tap on a card opens
 * the article pager on it; a video plays.
 */
public class FrontPageContentItemAdapter extends RecyclerView.Adapter<FrontPageContentItemAdapter.ViewHolder> {

    /**
     * Number of story cards between ad cells; the ad slot count is the story count divided by this
     * and rounded down, so 12 stories give 2 slots and 4 stories give none.
     */
    private static final int AD_INTERVAL = 5;

    /**
     * The first two types are chosen from the story's type; the ad types are chosen from the
     * position in getItemViewType.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_MEDIA = 1;
    private static final int VIEW_TYPE_FEED_AD = 2;
    private static final int VIEW_TYPE_CONTENT_AD = 3;
    private static final int VIEW_TYPE_LANVALOR = 4;
    private static final int VIEW_TYPE_BANNER = 5;

    private final Activity mActivity;
    private final ArrayList<ContentItem> mContentItems;
    private final FrontPageItem mFrontPageItem;
    private final UniversalNewsApplication mApp;
    /**
     * While false there are no ad cells and no banner; changing it changes getItemCount and every
     * position mapping.
     */
    private boolean mSupportsAds = false;

    /**
     * The lanvalor placement built in bindAdCell; each bind of a lanvalor cell replaces it.
     */
    YMPlacementView mYMView;
    YMConfigurationView mInfoView;

    /**
     * Every cell's holder, so that other cells (such as a smart cell) can share this adapter.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Story card; currentId is the id of the item the holder was last bound to.
     */
    static class ViewHolder_Content extends ViewHolder {
        String currentId;
        final CardView card;
        final NetworkImageView image;
        final TextView title;
        final TextView brief;
        final TextView timestamp;
        final ImageView save;

        ViewHolder_Content(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            image = (NetworkImageView) itemView.findViewById(R.id.card_image);
            title = (TextView) itemView.findViewById(R.id.card_title);
            brief = (TextView) itemView.findViewById(R.id.card_brief);
            timestamp = (TextView) itemView.findViewById(R.id.card_timestamp);
            save = (ImageView) itemView.findViewById(R.id.card_save);
            // Story and media cards share one layout, so each holder hides the views it does not
            // use: the label here, and the brief, timestamp and save star in the media card.
            itemView.findViewById(R.id.card_label).setVisibility(View.GONE);
        }
    }

    static class ViewHolder_Media extends ViewHolder {
        String currentId;
        final CardView card;
        final NetworkImageView image;
        final TextView label;
        final TextView title;

        ViewHolder_Media(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            image = (NetworkImageView) itemView.findViewById(R.id.card_image);
            label = (TextView) itemView.findViewById(R.id.card_label);
            title = (TextView) itemView.findViewById(R.id.card_title);
            itemView.findViewById(R.id.card_brief).setVisibility(View.GONE);
            itemView.findViewById(R.id.card_timestamp).setVisibility(View.GONE);
            itemView.findViewById(R.id.card_save).setVisibility(View.GONE);
        }
    }

    /**
     * Any ad cell; once its ad has been requested, loaded stays true for the life of the holder.
     */
    static class ViewHolder_Ad extends ViewHolder {
        boolean loaded;

        ViewHolder_Ad(View itemView) {
            super(itemView);
        }
    }

    public FrontPageContentItemAdapter(Activity activity, ArrayList<ContentItem> contentItems, FrontPageItem frontPageItem) {
        mActivity = activity;
        mContentItems = contentItems;
        mFrontPageItem = frontPageItem;
        mApp = (UniversalNewsApplication) activity.getApplication();
    }

    public void setYMConfigurationView(YMConfigurationView infoView) {
        mInfoView = infoView;
    }

    public void setSupportsAds(boolean supportsAds) {
        mSupportsAds = supportsAds;
    }

    /**
     * Only whole slots count, one per AD_INTERVAL stories, so 9 stories give 1 slot and 10 give 2.
     */
    private int getAdSlotCount() {
        return mSupportsAds ? mContentItems.size() / AD_INTERVAL : 0;
    }

    private boolean hasBanner() {
        // The closing banner needs at least one story, so an empty page with ads on has no cells
        // at all.
        return mSupportsAds && !mContentItems.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example with ads on and 12 stories: 12 + 2 ad slots + 1 banner = 15 cells.
        return mContentItems.size() + getAdSlotCount() + (hasBanner() ? 1 : 0);
    }

    /**
     * The index in mContentItems of the card at this position, or -1 for an ad cell.
     */
    private int getContentIndex(int position) {
        // Without ads, positions and indexes are the same, so no ad cell is ever reported.
        if (!mSupportsAds) {
            return position;
        }
        // When there is a banner, it always takes the last position.
        if (hasBanner() && position == getItemCount() - 1) {
            return -1;
        }
        // Positions come in groups of AD_INTERVAL + 1, and the last position of each group is an
        // ad while slots remain. With 12 stories, positions 5 and 11 are ads and position 6 maps
        // to story 5. Position 12 is in group 2, which has no slot, so it maps to story 10; one
        // index is subtracted for each earlier ad.
        int group = position / (AD_INTERVAL + 1);
        if (position % (AD_INTERVAL + 1) == AD_INTERVAL && group < getAdSlotCount()) {
            return -1;
        }
        return position - group;
    }

    /**
     * Where the card of this content id stands, ad cells counted; 0 when it is not on the page.
     */
    public int getAdapterPositionOfContentId(String contentId) {
        // contentId must not be null, since equals is called on it. A found index gains one
        // position per full AD_INTERVAL before it: with ads on, index 7 is position 8. An id that
        // is not found also gives 0, the same as the first story.
        for (int i = 0; i < mContentItems.size(); i++) {
            if (contentId.equals(mContentItems.get(i).get_content_id())) {
                return mSupportsAds ? i + i / AD_INTERVAL : i;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int index = getContentIndex(position);
        if (index >= 0) {
            int type = mContentItems.get(index).get_type();
            boolean isMedia = type == ContentItem.VIDEO || type == ContentItem.GALLERY
                    || type == ContentItem.IMAGE || type == ContentItem.PHOTO;
            return isMedia ? VIEW_TYPE_MEDIA : VIEW_TYPE_CONTENT;
        }
        // Only reached for ad cells. The banner check comes before the slot check, so the last
        // cell is always the banner.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_BANNER;
        }
        // The ad's slot: position 5 is slot 0 and position 11 is slot 1. Only slot 1 becomes the
        // lanvalor cell, and only when the resource flag is on.
        int slot = position / (AD_INTERVAL + 1);
        if (slot == 0) {
            return VIEW_TYPE_FEED_AD;
        }
        if (slot == 1 && mActivity.getResources().getBoolean(R.bool.is_lanvalor_enabled)) {
            return VIEW_TYPE_LANVALOR;
        }
        return VIEW_TYPE_CONTENT_AD;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                return new ViewHolder_Content(inflater.inflate(R.layout.front_page_card, parent, false));
            case VIEW_TYPE_MEDIA:
                return new ViewHolder_Media(inflater.inflate(R.layout.front_page_card, parent, false));
            // The lanvalor cell starts as an empty FrameLayout, and bindAdCell adds the placement
            // view into it.
            case VIEW_TYPE_LANVALOR:
                return new ViewHolder_Ad(new FrameLayout(parent.getContext()));
            // Feed, content and banner ads share the ad cell layout, whose card_ad_container id
            // bindAdCell hands to the ad code.
            default:
                return new ViewHolder_Ad(inflater.inflate(R.layout.front_page_ad_cell, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int index = getContentIndex(position);
        if (holder instanceof ViewHolder_Content) {
            ViewHolder_Content contentHolder = (ViewHolder_Content) holder;
            ContentItem item = mContentItems.get(index);
            // Records which item this holder now shows before the asynchronous load starts.
            contentHolder.currentId = item.get_content_id();
            contentHolder.card.setOnClickListener(new CardViewClickListener(this, contentHolder.card));
            // An item from a section layout may be a stub; the full item is bound once loaded.
            mApp.getDataManager().getContentItem(item, mFrontPageItem.getId(), new ContentCompletionListener(this, contentHolder));
        } else if (holder instanceof ViewHolder_Media) {
            ViewHolder_Media mediaHolder = (ViewHolder_Media) holder;
            ContentItem item = mContentItems.get(index);
            mediaHolder.currentId = item.get_content_id();
            mediaHolder.card.setOnClickListener(new CardViewClickListener(this, mediaHolder.card));
            // The image gets its own click handler with no card, so handleCardClick reads the item
            // from the image's tag set in setMediaContent.
            mediaHolder.image.setOnClickListener(new CardClickListener(this));
            mApp.getDataManager().getContentItem(item, mFrontPageItem.getId(), new MediaCompletionListener(this, mediaHolder));
        } else {
            // The view type is worked out again from the position to pick which ad to request.
            bindAdCell((ViewHolder_Ad) holder, getItemViewType(position));
        }
    }

    private void bindAdCell(ViewHolder_Ad holder, int viewType) {
        // An ad cell asks for its ad once; a recycled one keeps what it shows.
        if (holder.loaded) {
            return;
        }
        // Set before the request, so a rebind while the ad is loading does not ask again. A
        // recycled holder of the same view type keeps the ad it loaded for its first position.
        holder.loaded = true;
        String adZone = mFrontPageItem.getAdZone();
        switch (viewType) {
            case VIEW_TYPE_FEED_AD:
                AdMobDFP.Ad.INSTANCE.initFrontAd(mActivity, R.id.card_ad_container, adZone, false, true,
                        holder.itemView, new FeedAdCallbacks(this));
                break;
            case VIEW_TYPE_CONTENT_AD:
                AdMobDFP.Ad.INSTANCE.initFrontAd(mActivity, R.id.card_ad_container, adZone, false, true,
                        holder.itemView, new ContentAdCallbacks(this));
                break;
            case VIEW_TYPE_BANNER:
                AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(mActivity, R.id.card_ad_container, adZone,
                        holder.itemView, new BannerAdCallbacks(this));
                break;
            case VIEW_TYPE_LANVALOR:
                // The section's metadata key wins; an empty or missing key falls back to the
                // default id, which the listener is also given.
                String defaultKey = mActivity.getString(R.string.lanvalor_default_section_placement_id);
                String key = null;
                if (mFrontPageItem.getSectionItem() != null && mFrontPageItem.getSectionItem().getMetadata() != null) {
                    key = OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(), "android_lanvalor_section_key");
                }
                // The layout params make the placement as wide as the cell and as tall as its
                // content.
                mYMView = new YMPlacementView.Builder(mActivity)
                        .placementId(TextUtils.isEmpty(key) ? defaultKey : key)
                        .listener(new LanvaLorPlacementListener(this, defaultKey))
                        .build();
                ((ViewGroup) holder.itemView).addView(mYMView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                break;
        }
    }

    void setContent(final ViewHolder_Content holder, final ContentItem item) {
        holder.card.setTag(R.id.content_item, item);
        holder.title.setText(item.get_title());
        holder.brief.setText(item.get_brief());
        holder.brief.setVisibility(TextUtils.isEmpty(item.get_brief()) ? View.GONE : View.VISIBLE);
        // created_on is preferred and last_modified is used when it is 0. A result of 0 hides the
        // timestamp, and so does the showTimestamps flag being off.
        long time = item.get_created_on() != 0 ? item.get_created_on() : item.get_last_modified();
        boolean showTime = time != 0 && mActivity.getResources().getBoolean(R.bool.showTimestamps);
        holder.timestamp.setText(showTime ? UIUtilities.dateFormatted(time) : "");
        holder.timestamp.setVisibility(showTime ? View.VISIBLE : View.GONE);
        setImage(holder.image, item);

        // The save star shows and flips whether the story is kept in the saved section.
        holder.save.setSelected(mApp.getSaveManager().isSaved(item.get_content_id()));
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved state is read again at tap time rather than taken from the bind, so
                // the tap acts on the current state even if it changed after binding.
                if (mApp.getSaveManager().isSaved(item.get_content_id())) {
                    mApp.getSaveManager().unsave(item.get_content_id());
                } else {
                    mApp.getSaveManager().save(item);
                }
                holder.save.setSelected(mApp.getSaveManager().isSaved(item.get_content_id()));
                // The saved section is told to refresh after every toggle.
                UIUtilities.sendSavedRefreshIntent(mActivity, mFrontPageItem);
            }
        });
    }

    void setMediaContent(ViewHolder_Media holder, ContentItem item) {
        holder.card.setTag(R.id.content_item, item);
        holder.image.setTag(R.id.content_item, item);
        holder.title.setText(item.get_title());
        // Only VIDEO gets the video label; GALLERY, IMAGE and PHOTO all show the gallery label.
        holder.label.setText(item.get_type() == ContentItem.VIDEO ? R.string.card_label_video : R.string.card_label_gallery);
        setImage(holder.image, item);
    }

    private void setImage(NetworkImageView image, ContentItem item) {
        // The alternate thumbnail is preferred. With neither URL the image is hidden, though the
        // empty URL is still passed to setImageUrl.
        String url = !TextUtils.isEmpty(item.getAlternate_thumbnail_url())
                ? item.getAlternate_thumbnail_url() : item.getThumbnail_url();
        image.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        image.setImageUrl(url, VolleySingleton.getInstance(mActivity).getImageLoader(), null);
    }

    /**
     * A tap on a card (or on a media card's image, with no card given): a video plays, anything
     * else opens the article pager on this page's items at the tapped one.
     */
    static void handleCardClick(FrontPageContentItemAdapter adapter, View view, CardView cardView) {
        // A card tap passes its CardView, which holds the tag; an image tap passes null, and the
        // image itself holds the tag.
        View tagged = cardView != null ? cardView : view;
        ContentItem item = (ContentItem) tagged.getTag(R.id.content_item);
        // The tag is set only once a full item has been bound, so a tap on a card that is still
        // loading is ignored.
        if (item == null) {
            return;
        }
        // Videos play instead of opening the pager. Other items open the pager on mContentItems,
        // which holds only stories and no ad cells, at the tapped id.
        if (item.get_type() == ContentItem.VIDEO) {
            VideoFragment.playVideo(adapter.mActivity, item, adapter.mFrontPageItem);
        } else {
            ((MainCallbacks) adapter.mActivity).onContentItemSelected(adapter.mFrontPageItem.getId(),
                    adapter.mContentItems, item.get_content_id());
        }
    }
}
