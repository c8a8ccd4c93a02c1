/*
 * Shows a swipeable pager of special-section items that opens on the item whose name matches the
 * one given at creation. It sends a page-view analytics event for that first page and for each
 * page the user later selects. newInstance stores the item list and name in the arguments, and
 * onCreate reads them back, cloning each item. onCreateView then builds the adapter over that copy
 * and picks the start page. The host activity is captured in onAttach and used to hide the toolbar
 * logo while the menu is built and to show the toolbar again in onDestroy.
 */
package com.ixrovex.universalnews.specialsection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.MainCallbacks;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pager Fragment for a pager type feed
 */
public class SpecialSectionItemPagerFragment extends Fragment {
    private SpecialSectionItemPagerAdapter mSpecialSectionItemPagerAdapter;
    private ArrayList<SpecialSectionItem> mSpecialSectionItems;
    private String mSelectedSpecialSectionName;
    private MainCallbacks mCallbacks;
    private BaseActivity mBaseActivity;
    private ViewPager mSpecialSectionItemViewPager;
    /**
     * False until each onCreateView finishes its own tracking call.
     */
    boolean mInitialCreate = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});

        super.onConfigurationChanged(newConfig);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            // A parcel that cannot be read throws BadParcelableException, which the catch below
            // handles.
            ArrayList<SpecialSectionItem> specialSectionItems = bundle.getParcelableArrayList("k_special_section_items");
            mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
            for (SpecialSectionItem item : specialSectionItems) {
                try {
                    // Each page works on its own clone; an item whose clone fails is skipped, so
                    // the list can end up shorter than the arguments.
                    mSpecialSectionItems.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // getIndexForName uses this name in onCreateView to choose the starting page.
            mSelectedSpecialSectionName = bundle.getString("k_special_section_item_name");
        } catch (BadParcelableException e) {
            e.printStackTrace();
            // On a bad parcel the fragment removes itself, and mSpecialSectionItems may stay null,
            // so onCreateView then returns no view.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

        }
        // Needed for onCreateOptionsMenu to run, which is where the toolbar logo is hidden.
        setHasOptionsMenu(true);
        Ensighten.processView(this, "onCreate");

    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        mSpecialSectionItemPagerAdapter = null;
        // Shows the toolbar again for R.id.container as the pager goes away.
        mBaseActivity.showToolbar(R.id.container);
        super.onDestroy();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Ensighten.evaluateEvent(this, "onCreateOptionsMenu", new Object[]{menu, inflater});
        mBaseActivity.hideToolbarLogo();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static SpecialSectionItemPagerFragment newInstance(ArrayList<SpecialSectionItem> contentItems, String specialName) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.specialsection.SpecialSectionItemPagerFragment",
                "newInstance", new Object[]{contentItems, specialName});
        SpecialSectionItemPagerFragment specialSectionItemPagerFragment = new SpecialSectionItemPagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("k_special_section_items", contentItems);
        args.putString("k_special_section_item_name", specialName);
        specialSectionItemPagerFragment.setArguments(args);
        return specialSectionItemPagerFragment;


    }

    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});

        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        try {
            // Both casts must succeed; a failure of either is rethrown with a message naming
            // MainCallbacks.
            mCallbacks = (MainCallbacks) activity;
            mBaseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
                new Object[]{inflater, container, savedInstanceState});

        // A null list means onCreate could not read its arguments, so no view is built.
        if (mSpecialSectionItems == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_content_pager, container, false);
        mSpecialSectionItemViewPager = (ViewPager) rootView.findViewById(R.id.vpPager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mSpecialSectionItemPagerAdapter = new SpecialSectionItemPagerAdapter(getChildFragmentManager(), mSpecialSectionItems);
        mSpecialSectionItemViewPager.setAdapter(mSpecialSectionItemPagerAdapter);
        mSpecialSectionItemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                Ensighten.evaluateEvent(this, "onPageScrolled", new Object[]{i, v, i2});

            }

            @Override
            public void onPageSelected(int i) {
                Ensighten.evaluateEvent(this, "onPageSelected", new Object[]{i});

                // Only selections made after onCreateView has sent its own event are tracked, and
                // i indexes the same list the adapter pages over.
                if (mInitialCreate) {
                    OmnitureAnalytics.getSingleInstance()
                            .trackSpecialSectionPageView(
                                    getActivity(),
                                    "restaurant",
                                    AuthManager.Instance.isLoggedIn(),
                                    AuthManager.Instance.getMasterId(SpecialSectionItemPagerFragment.this.getActivity()),
                                    mSpecialSectionItems
                                            .get(i)
                                            .getName());
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Ensighten.evaluateEvent(this, "onPageScrollStateChanged", new Object[]{i});

            }
        });
        // Cleared before setCurrentItem, so a selection that call reports is not tracked on top of
        // the event sent just below.
        mInitialCreate = false;
        // With items "Bars" and "Food" and the name "food", the index is 1; with no match it is 0.
        int index = getIndexForName(mSelectedSpecialSectionName);
        mSpecialSectionItemViewPager.setCurrentItem(index);
        // Tracks the starting page once; get(index) needs the list to hold at least one item.
        OmnitureAnalytics.getSingleInstance()
                .trackSpecialSectionPageView(
                        getActivity(),
                        "restaurant",
                        AuthManager.Instance.isLoggedIn(),
                        AuthManager.Instance.getMasterId(SpecialSectionItemPagerFragment.this.getActivity()),
                        mSpecialSectionItems
                                .get(index)
                                .getName());
        // From here on, onPageSelected tracks each page the user selects.
        mInitialCreate = true;
        return rootView;
    }


    private int getIndexForName(String specialName) {
        Ensighten.evaluateEvent(this, "getIndexForName", new Object[]{specialName});

        int position = 0;
        for (SpecialSectionItem specialTitle : mSpecialSectionItems) {
            // Compares lowercase forms under Locale.US, so the match is case-insensitive and does
            // not change with the device locale.
            if (specialTitle.getName().toLowerCase(Locale.US).equals(specialName.toLowerCase(Locale.US))) {
                return position;
            }

            position++;
        }
        // With no matching name, the pager opens on the first page.
        return 0;
    }


    /**
     * This and the remaining lifecycle overrides only add analytics reporting around the super
     * call.
     */
    @Override
    public void onDestroyView() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);

        super.onDestroyView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{savedInstanceState});

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{requestCode, resultCode, data});

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDetach() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);

        super.onDetach();

    }

    @Override
    public void onPause() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);

        super.onPause();
        Ensighten.processView(this, "onPause");
    }

    @Override
    public void onResume() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);

        super.onResume();
        Ensighten.processView(this, "onResume");
    }

    @Override
    public void onStart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);

        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    public void onStop() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);

        super.onStop();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{savedInstanceState});

        super.onViewStateRestored(savedInstanceState);
        Ensighten.processView(this, "onViewStateRestored");
    }
}
