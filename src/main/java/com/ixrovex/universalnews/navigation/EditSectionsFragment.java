/*
 * Lets the user reorder, show or hide, and unfollow the front pages shown as tabs. The page list
 * is loaded into mFrontPageItems asynchronously and edited in place: moves and unfollows change
 * the list and redraw the rows, and checkbox toggles change each item's enabled flag. Every edit
 * sets mChanged, and onPause then stores the new order once and hands the main screen only the
 * enabled pages, in order. The host activity must implement MainCallbacks, because onAttach casts
 * it.
 */
package com.ixrovex.universalnews.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;

/**
 * Edit Sections, opened from the drawer: every front page, hidden ones included, in tab order.
 * A page can be moved up or down and shown or hidden; a followed topic can be unfollowed, with an
 * undo that follows it again in its old place. On leaving, the order is stored and the main screen
 * is handed the pages left visible.
 */
public class EditSectionsFragment extends Fragment {

    /**
     * The working list in tab order; each row maps to the same index in it, and it stays empty
     * until the data manager answers.
     */
    private final ArrayList<FrontPageItem> mFrontPageItems = new ArrayList<>();
    private UniversalNewsApplication mApp;
    private MainCallbacks mCallbacks;
    private Adapter mAdapter;
    /**
     * Set by any edit and cleared when onPause stores the list, so a visit with no changes saves
     * nothing.
     */
    private boolean mChanged;

    public static EditSectionsFragment newInstance() {
        return new EditSectionsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = (UniversalNewsApplication) activity.getApplication();
        mCallbacks = (MainCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_sections, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.edit_sections_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Adapter();
        list.setAdapter(mAdapter);

        mApp.getDataManager().getFrontPageItems(false, new CompletionListener() {
            @Override
            public void onCompletion(boolean success, Object result) {
                // The list is cleared first, so a failed load shows an empty list instead of stale
                // rows.
                mFrontPageItems.clear();
                if (success) {
                    mFrontPageItems.addAll((ArrayList<FrontPageItem>) result);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChanged) {
            // Cleared before saving, so a later pause with no new edits does not save again.
            mChanged = false;
            mApp.getDataManager().persistFrontPageItemsOrder(mFrontPageItems);

            // Hidden pages stay in the stored order but are left out of the list the main screen
            // gets; the loop keeps the list's order.
            ArrayList<FrontPageItem> orderedVisibleFrontPageItems = new ArrayList<>();
            for (FrontPageItem item : mFrontPageItems) {
                if (item.isEnabled()) {
                    orderedVisibleFrontPageItems.add(item);
                }
            }
            mCallbacks.onFrontPagesUpdated(orderedVisibleFrontPageItems);
        }
    }

    private static String getTitle(FrontPageItem item) {
        // Topic pages are named by their taxonomy item, and every other page type by its section
        // item.
        return item.getPageType() == FrontPageItem.PageType.TAXONOMY
                ? item.getTaxonomyItem().getName() : item.getSectionItem().getName();
    }

    private void move(int from, int to) {
        // The bounds rule out NO_POSITION (-1) and moves past either end: Up on row 0 asks for row
        // -1 and Down on the last row asks for size, and both do nothing. Removing and then
        // inserting at to swaps neighbours; moving from 2 to 1 puts row 2 at 1 and row 1 at 2.
        if (from >= 0 && to >= 0 && to < mFrontPageItems.size()) {
            mFrontPageItems.add(to, mFrontPageItems.remove(from));
            mChanged = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void unfollow(final int position) {
        // The row is dropped and the topic unfollowed right away, and the undo restores both.
        final TaxonomyItem tx = mFrontPageItems.remove(position).getTaxonomyItem();
        mApp.getTopicManager().unfollow(tx);
        mChanged = true;
        mAdapter.notifyDataSetChanged();

        // The undo inserts a new FrontPageItem built from the topic rather than the removed
        // object, and it leaves mChanged set, so the restored list is still saved.
        Snackbar.make(getView(), getString(R.string.edit_sections_unfollowed, tx.getName()), Snackbar.LENGTH_LONG)
                .setAction(R.string.edit_sections_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The topic comes back in the row it left, followed again. The adapter
                        // refresh comes last so it sees the new row.
                        mFrontPageItems.add(position, new FrontPageItem(tx));
                        mApp.getTopicManager().follow(tx);
                        mAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    class Adapter extends RecyclerView.Adapter<Adapter.RowHolder> {

        class RowHolder extends RecyclerView.ViewHolder {
            final CheckBox shown;
            final View up;
            final View down;
            final View unfollow;

            RowHolder(View row) {
                super(row);
                shown = (CheckBox) row.findViewById(R.id.edit_sections_shown);
                up = row.findViewById(R.id.edit_sections_up);
                down = row.findViewById(R.id.edit_sections_down);
                unfollow = row.findViewById(R.id.edit_sections_unfollow);
            }
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.edit_sections_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final RowHolder holder, int position) {
            final FrontPageItem item = mFrontPageItems.get(position);
            // The listener is cleared before setChecked, so binding a recycled row does not fire
            // the previous item's listener and mark a change.
            holder.shown.setOnCheckedChangeListener(null);
            holder.shown.setText(getTitle(item));
            holder.shown.setChecked(item.isEnabled());
            holder.shown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the item's flag changes here; the row stays where it is, and the change
                    // takes effect on pause.
                    item.setEnabled(isChecked);
                    mChanged = true;
                }
            });
            holder.up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so after earlier moves the row acts
                    // on where it stands now, not where it was bound.
                    move(holder.getAdapterPosition(), holder.getAdapterPosition() - 1);
                }
            });
            holder.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    move(holder.getAdapterPosition(), holder.getAdapterPosition() + 1);
                }
            });
            // Only topic pages can be unfollowed, so section pages hide the control.
            boolean isTopic = item.getPageType() == FrontPageItem.PageType.TAXONOMY;
            holder.unfollow.setVisibility(isTopic ? View.VISIBLE : View.GONE);
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // When the holder is not tied to a row, the position is NO_POSITION and the
                    // tap is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        unfollow(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFrontPageItems.size();
        }
    }
}
