/*
 * Builds the screen once in onCreateView, binding one adapter to the mResults list, and refills
 * that list each time the keyboard's search action fires. search logs a page view, then asks the
 * application's data manager for matches. Its callback clears and refills the same list, notifies
 * the adapter, and shows the empty message only when nothing came back.
 */
package com.ixrovex.universalnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;

import java.util.ArrayList;

/**
 * Article search, opened from the front pager's menu: the query typed is sent to the content
 * search and the stories found are shown as front-page cards; a tap opens the article pager on
 * them.
 */
public class SearchFragment extends Fragment {

    /**
     * Final and never reassigned: the adapter is built from this list, so each search changes its
     * contents and then notifies the adapter.
     */
    private final ArrayList<ContentItem> mResults = new ArrayList<>();
    private FrontPageContentItemAdapter mAdapter;
    /**
     * Made visible only after a search returns no items; until the first search its visibility is
     * whatever the layout gives it.
     */
    private TextView mEmptyView;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mEmptyView = (TextView) rootView.findViewById(R.id.search_empty);

        // Results have no section of their own: they take the id given to articles opened alone.
        SectionItem searchSection = new SectionItem();
        searchSection.setId(1000001);
        searchSection.setName(getString(R.string.menu_search));
        // The result cards are given a section named with the search menu's title.
        mAdapter = new FrontPageContentItemAdapter(getActivity(), mResults, new FrontPageItem(searchSection));
        RecyclerView results = (RecyclerView) rootView.findViewById(R.id.search_results);
        results.setLayoutManager(new LinearLayoutManager(getActivity()));
        results.setAdapter(mAdapter);

        final EditText query = (EditText) rootView.findViewById(R.id.search_query);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query, and the text is sent as typed,
                // even when empty; returning false leaves other actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(query.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * The page view is logged with the login state and master id before the query goes out, so it
     * is counted whether or not the search completes.
     */
    private void search(String query) {
        OmnitureAnalytics.getSingleInstance().trackSearchPageView(getActivity(), query,
                AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(getActivity()));
        UniversalNewsApplication app = (UniversalNewsApplication) getActivity().getApplication();
        app.getDataManager().performContentSearch(query, new ContentCompletionListener() {
            @Override
            public void onCompletion(ArrayList<ContentItem> contentItems) {
                // Each completion replaces all earlier results rather than adding to them.
                mResults.clear();
                mResults.addAll(contentItems);
                mAdapter.notifyDataSetChanged();
                // A query that matches 0 stories leaves the list empty and shows the message; 3
                // matches hide it.
                mEmptyView.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
