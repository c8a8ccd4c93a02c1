package com.ixrovex.universalnews.specialsection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The restaurant guide's list: one card per restaurant (rank, name, price, address, photo and a
 * save star). When ads are on, a cube ad cell stands after the first rows (the initial offset, in
 * rows of the column count) and the next one after as many again. A tap on a card opens the
 * restaurant's page and remembers it, so the list scrolls back to it.
 */
public class SpecialSectionContentItemAdapter extends RecyclerView.Adapter<SpecialSectionContentItemAdapter.CellHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private final Fragment mFragment;
    private final ArrayList<SpecialSectionItem> mItems;
    private final FrontPageItem mFrontPageItem;
    private final SharedPreferences mSharedPreferences;
    private boolean mSupportsAds = true;
    private int mColumnCount = 1;
    private int mInitialAdOffset;

    static class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Ad callback whose methods only report each event to Ensighten. The received bitmap, view or
     * error is otherwise ignored, and the adapter reference is not kept.
     */
    static class AdEvents implements AdResponseCallbacks {
        public void onReceiveAd(Bitmap bitmap) {
            Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{bitmap});
        }

        public void onFailedReceivingAd(String error) {
            Ensighten.evaluateEvent(this, "onFailedReceivingAd", new Object[]{error});
        }

        public void onReceiveAd(View view) {
            Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{view});
        }
    }

    /**
     * Click listener that passes the clicked view and the captured card view back to the adapter
     * through onCellClicked.
     */
    static class CellClickListener implements View.OnClickListener {
        final SpecialSectionContentItemAdapter adapter;
        final CardView cardView;

        CellClickListener(SpecialSectionContentItemAdapter adapter, CardView cardView) {
            this.adapter = adapter;
            this.cardView = cardView;
        }

        public void onClick(View v) {
            Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
            onCellClicked(adapter, v, cardView);
        }
    }

    public SpecialSectionContentItemAdapter(Fragment fragment, ArrayList<SpecialSectionItem> items, FrontPageItem frontPageItem) {
        mFragment = fragment;
        mItems = items;
        mFrontPageItem = frontPageItem;
        mSharedPreferences = fragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
    }

    public void setSupportsAds(boolean supportsAds) {
        mSupportsAds = supportsAds;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public void setInitialAdOffset(int rows) {
        mInitialAdOffset = rows;
    }

    /**
     * Cards before each ad cell; 0 when there are no ads.
     */
    private int getAdInterval() {
        return mSupportsAds && mInitialAdOffset > 0 ? mInitialAdOffset * mColumnCount : 0;
    }

    private int getAdCount() {
        int interval = getAdInterval();
        return interval == 0 ? 0 : mItems.size() / interval;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + getAdCount();
    }

    public boolean isAd(int position) {
        int interval = getAdInterval();
        return interval != 0 && position % (interval + 1) == interval && position / (interval + 1) < getAdCount();
    }

    /**
     * The restaurant at this position, or null for an ad cell or a position off the list.
     */
    public SpecialSectionItem getItemData(int position) {
        if (position < 0 || position >= getItemCount() || isAd(position)) {
            return null;
        }
        int interval = getAdInterval();
        int index = interval == 0 ? position : position - position / (interval + 1);
        return mItems.get(index);
    }

    /**
     * Where this restaurant's card stands, ad cells counted; -1 when it is not listed.
     */
    public int getAdapterIndex(SpecialSectionItem item) {
        int index = mItems.indexOf(item);
        int interval = getAdInterval();
        return index < 0 || interval == 0 ? index : index + index / interval;
    }

    @Override
    public int getItemViewType(int position) {
        // A saved name that no restaurant has any more stands in the favorites as null
        // (UIUtilities.getSavedItems): its cell is empty.
        return isAd(position) ? VIEW_TYPE_AD : getItemData(position) == null ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            return new CellHolder(new Space(parent.getContext()));
        }
        int layout = viewType == VIEW_TYPE_AD ? R.layout.front_page_ad_cell : R.layout.special_section_card;
        return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        View cell = holder.itemView;
        if (isAd(position)) {
            if (((ViewGroup) cell.findViewById(R.id.card_ad_container)).getChildCount() == 0) {
                AdMobDFP.Ad.INSTANCE.initCubeAd(mFragment, R.id.card_ad_container, mFrontPageItem.getAdZone(), cell,
                        new AdEvents());
            }
            return;
        }
        SpecialSectionItem item = getItemData(position);
        if (item == null) {
            return;
        }
        CardView cardView = (CardView) cell.findViewById(R.id.card_view);
        cardView.setTag(R.id.special_section_item, item);
        cardView.setOnClickListener(new CellClickListener(this, cardView));

        ((TextView) cell.findViewById(R.id.special_section_list_rank)).setText(String.valueOf(item.getRank()));
        ((TextView) cell.findViewById(R.id.cell_title)).setText(item.getName());
        ((TextView) cell.findViewById(R.id.cell_price)).setText(TextUtils.join("", Collections.nCopies(Math.max(item.getPrice(), 0), "$")));
        ((TextView) cell.findViewById(R.id.cell_address)).setText(item.getAddress());

        RoundNetworkImageView image = (RoundNetworkImageView) cell.findViewById(R.id.cell_main_image);
        image.setImageUrl(item.getImage_url(), VolleySingleton.getInstance(mFragment.getActivity()).getImageLoader(), null);

        ImageView save = (ImageView) cell.findViewById(R.id.cell_button_save);
        save.setTag(R.id.special_section_item, item);
        save.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, item) ? 1 : 0);
        save.setOnClickListener(new CellClickListener(this, null));
    }

    /**
     * A tap on a card (cardView given) opens that restaurant; a tap on a save star (no card)
     * flips whether the restaurant is saved.
     */
    static void onCellClicked(SpecialSectionContentItemAdapter adapter, View view, CardView cardView) {
        if (cardView == null) {
            SpecialSectionItem item = (SpecialSectionItem) view.getTag(R.id.special_section_item);
            boolean saved = UIUtilities.syncSpecialSectionFavItems(adapter.mFragment.getActivity(),
                    adapter.mSharedPreferences, item.getName()).contains(item.getName());
            ((ImageView) view).setImageLevel(saved ? 1 : 0);
            return;
        }
        SpecialSectionItem item = (SpecialSectionItem) cardView.getTag(R.id.special_section_item);
        boolean is2016 = adapter.mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016");
        adapter.mSharedPreferences.edit().putString(is2016 ? "prefs_special_section_clicked_item_2016"
                : "prefs_special_section_clicked_item_2015", item.getName()).apply();
        ArrayList<SpecialSectionItem> items = new ArrayList<>(adapter.mItems);
        items.removeAll(Collections.singleton(null));
        ((MainCallbacks) adapter.mFragment.getActivity()).onSpecialSectionItemSelected(items, item.getName());
    }
}
