/*
 * Builds the navigation drawer as a list fragment whose rows come from a string-array resource,
 * with an "eNewspaper" row put in first when an e-newspaper URL is configured. Taps are routed by
 * each row's stored text to external links, settings screens or the offline download service. A
 * broadcast receiver registered with the view rewrites the download row's label with a percentage
 * while the download runs. setupDrawerToggle must be called by the host before taps are handled:
 * it stores the DrawerLayout, wires the toolbar toggle and, on each back-stack change, locks the
 * drawer and shows an up arrow whenever fragments are stacked.
 */
package com.ixrovex.universalnews.navigation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.utils.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.settings.AccountSettingsActivity;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.settings.SettingsActivity;
import com.ixrovex.universalnews.util.Constants;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationDrawerFragment extends ListFragment {

    public static final String TAG = NavigationDrawerFragment.class.getName();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerListViewAdapter mNavDrawerListAdapter;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only hears broadcasts
     * while the view exists.
     */
    private BroadcastReceiver mDownloadProgressReceiver;

    /**
     * Both actions are the package name plus a fixed suffix, so they only match broadcasts built
     * from the same package name.
     */
    private String downloadUpdateAction;
    private String downloadCancelAction;

    /**
     * Position of a row to rebind on the next onResume, or null when none is pending; only the
     * Account tap sets it.
     */
    private Integer mRowToRedraw = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, container, savedInstanceState});

        // The receiver is created and registered before the layout is inflated; an update
        // broadcast that arrives before setListAdapter would meet a null adapter in updateStatus.
        IntentFilter filter = new IntentFilter();
        downloadUpdateAction = getActivity().getApplicationContext().getPackageName() + ".download.update.action";
        downloadCancelAction = getActivity().getApplicationContext().getPackageName() + ".download.cancel.action";
        filter.addAction(downloadUpdateAction);
        filter.addAction(downloadCancelAction);
        mDownloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Ensighten.evaluateEvent(this, "onReceive", new Object[]{context, intent});
                if (intent.getAction().equalsIgnoreCase(downloadUpdateAction)) {
                    // Missing extras default to -1, and updateStatus treats (-1, -1) as "no
                    // download" because -1 < -1 is false, which puts back the row's normal title.
                    updateStatus(intent.getFloatExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, -1),
                            intent.getIntExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, -1));
                } else if (intent.getAction().equalsIgnoreCase(downloadCancelAction)) {
                    cancelOfflineDownload();
                }
            }
        };

        getActivity().registerReceiver(mDownloadProgressReceiver, filter);

        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // The download row index comes from an integer resource and counts positions after the
        // optional eNewspaper row has been inserted.
        mNavDrawerListAdapter = new NavigationDrawerListViewAdapter(getActivity().getBaseContext(), getResources().getInteger(R.integer.download_row_index));
        setListAdapter(mNavDrawerListAdapter);

        return v;
    }

    //Cancel download
    private void cancelOfflineDownload(){
        Ensighten.evaluateEvent(this, "cancelOfflineDownload", null);
        // Puts the download row back to its plain title before the service is asked to stop.
        updateStatus(-1, -1 );
        OfflineDownloadService.startActionDownloadCancel(getActivity());
        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under this id, so it must match the id used by whoever
        // posts the download notification.
        manager.cancel(13001);
    }

    @Override
    public void onDestroyView() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
        // Pairs with registerReceiver in onCreateView; a receiver still registered after the view
        // is gone would call updateRow on a missing list view.
        getActivity().unregisterReceiver(mDownloadProgressReceiver);
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
        super.onResume();
        // Rebinds the Account row after returning from AccountSettingsActivity, so a sign-in or
        // sign-out shows at once as the display name or the plain label.
        if(mRowToRedraw != null){
            updateRow(mRowToRedraw);
        }
        Ensighten.processView(this, "onResume");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each lifecycle and event method reports to Ensighten first and then runs the normal
        // behaviour.
        Ensighten.evaluateEvent(this, "onListItemClick", new Object[]{l, v, new Integer(position), new Long(id)});
        super.onListItemClick(l, v, position, id);
        // Routing uses the stored list text rather than what the row displays, so the Account
        // display name and the download progress label never change which case runs; the resource
        // strings must match the case labels exactly.
        String title = mNavDrawerListAdapter.getItem_2(position);
        boolean closeDrawer = true;

        // Any pending redraw is dropped on each tap, so only the latest Account tap leaves one
        // queued.
        mRowToRedraw = null;

        Intent intent;
        switch (title) {
            case "eNewspaper":
                if(NetworkUtilities.isOnline(getActivity())) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse(getResources().getString(R.string.e_newspaper_url)));
                    startActivity(viewIntent);
                } else {
                    NetworkUtilities.showOfflineToast(getActivity());
                }
                break;
            case "Edit Sections":
                EditSectionsFragment frag = EditSectionsFragment.newInstance();
                UIUtilities.replaceFragment(R.id.container, frag, (AppCompatActivity) getActivity());
                break;
            case "Account":
                mRowToRedraw = position;
                intent = new Intent(getActivity(), AccountSettingsActivity.class);
                startActivity(intent);
                break;
            case "Offline Reading":
                // The drawer stays open so the user can watch the progress label in the download
                // row.
                closeDrawer = false;
                if(NetworkUtilities.isOnline(getActivity())) {
                    OfflineDownloadService.startActionDownloadOffline(getActivity());
                } else {
                    NetworkUtilities.showOfflineToast(getActivity());
                }
                break;
            case "Edit Notifications":
                Answers.getInstance().logCustom(new CustomEvent("Notifications Modal")
                        .putCustomAttribute("Launch", "Settings"));

                // Google Analytics
                Tracker t = UniversalNewsApplication.getGoogleAnalyticsTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Notifications Setup")
                        .setAction("Notifications Modal Launch")
                        .setLabel("Settings")
                        .build());


                intent = new Intent(getActivity(), EditNotificationsActivity.class);
                // The "source" extra and the Omniture call below both pass "nav menu", so the
                // screen and the analytics hit name the same entry point.
                Bundle b = new Bundle();
                b.putString("source", "nav menu");
                intent.putExtras(b);
                startActivity(intent);
                OmnitureAnalytics.getSingleInstance().trackNotificationPanelOpenAction(
                        getActivity().getApplication(),
                        "nav menu",
                        AuthManager.Instance.isLoggedIn(),
                        AuthManager.Instance.getMasterId(getActivity().getApplication()));
                break;
            case "Settings":
                intent = new Intent(getActivity(), SettingsActivity.class);
                b = new Bundle();
                // SettingsActivity picks its screen from "fragment_key": 1 here for Settings, 2
                // for Support.
                b.putInt("fragment_key", 1);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case "Support":
                intent = new Intent(getActivity(), SettingsActivity.class);
                b = new Bundle();
                b.putInt("fragment_key", 2);
                intent.putExtras(b);
                startActivity(intent);
                break;
        }

        // Titles that match no case still close the drawer, since closeDrawer starts as true.
        if(closeDrawer) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Needs a host activity that extends BaseActivity, because its toolbar is passed to the toggle
     * and its logo is faded on slide.
     */
    public void setupDrawerToggle(DrawerLayout drawerLayout) {
        Ensighten.evaluateEvent(this, "setupDrawerToggle", new Object[]{drawerLayout});
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                mDrawerLayout,                  /* DrawerLayout object */
                ((BaseActivity) getActivity()).getToolbar(),  /* Toolbar */
                R.string.navigation_drawer_open,   /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close   /* "close drawer" description for accessibility */
        ) {
            // Fades the toolbar logo against the drawer: slideOffset 0 gives alpha 1, 0.5 gives
            // 0.5 and a fully open drawer (1) gives 0.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Ensighten.evaluateEvent(this, "onDrawerSlide", new Object[]{drawerView, new Float(slideOffset)});
                super.onDrawerSlide(drawerView, slideOffset);
                // These callbacks can run after the fragment is detached, when getActivity() would
                // be null; isAdded() guards each of them.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).setToolbarLogoTransparency(1.0f - slideOffset);
                }
            }

            public void onDrawerClosed(View view) {
                Ensighten.evaluateEvent(this, "onDrawerClosed", new Object[]{view});
                super.onDrawerClosed(view);
                if (isAdded()) {
                    // After closing, the hamburger or up arrow is chosen again from the back
                    // stack, undoing the forced hamburger set in onDrawerOpened.
                    setDrawerIndicatorStateDependingOnFragmentsBackStack();
                    getActivity()
                            .supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            }

            public void onDrawerOpened(View drawerView) {
                Ensighten.evaluateEvent(this, "onDrawerOpened", new Object[]{drawerView});
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            }
        };


        // syncState is posted so it runs after the current layout pass, when the DrawerLayout's
        // open or closed state is settled and the icon can match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                Ensighten.evaluateEvent(this, "run", null);
                mDrawerToggle.syncState();
            }
        });

        // Each fragment push or pop re-checks the back stack, so the drawer lock and toolbar icon
        // follow the navigation depth.
        getActivity().getSupportFragmentManager()
                .addOnBackStackChangedListener(
                        new FragmentManager.OnBackStackChangedListener() {
                            public void onBackStackChanged() {
                                Ensighten.evaluateEvent(this, "onBackStackChanged", null);
                                setDrawerIndicatorStateDependingOnFragmentsBackStack();
                            }
                        });

        // Installs the toggle as the drawer's listener, so the slide, open and close overrides
        // above actually receive events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void setDrawerIndicatorStateDependingOnFragmentsBackStack() {
        Ensighten.evaluateEvent(this, "setDrawerIndicatorStateDependingOnFragmentsBackStack", null);
        int backStackEntryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        boolean shouldEnableDrawerIndicator = backStackEntryCount == 0;

        // Example: with 0 entries the drawer is unlocked and shows the hamburger; with 2 entries
        // it is locked closed and the toolbar shows an up arrow that pops one entry per tap.
        mDrawerLayout.setDrawerLockMode(backStackEntryCount == 0 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(shouldEnableDrawerIndicator);
        if (!shouldEnableDrawerIndicator) {
            // The listener only matters while the drawer indicator is off; a new listener replaces
            // the old one each time the stack is non-empty.
            mDrawerToggle.setToolbarNavigationClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                            // The click can arrive while the fragment is being torn down, so the
                            // back stack is popped only while the fragment is still attached to a
                            // live activity.
                            if (isAdded() && !isRemoving() && !isDetached()
                                    && getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
        }
    }

    /**
     * Public switches the host can use to allow or forbid opening the drawer; the next back-stack
     * change or drawer close applies the back-stack rule again.
     */
    public void unlockNavigationDrawer() {
        Ensighten.evaluateEvent(this, "unlockNavigationDrawer", null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void lockNavigationDrawer() {
        Ensighten.evaluateEvent(this, "lockNavigationDrawer", null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * The first argument counts sections finished (as a float), not a fraction; the percentage is
     * worked out here against the section total.
     */
    private void updateStatus(float sections, int sectionCnt){
        Ensighten.evaluateEvent(this, "updateStatus", new Object[]{new Float(sections), new Integer(sectionCnt)});
        if(sections< sectionCnt){
            // Example: 3 of 12 sections gives 3 / 12 * 100 = 25, formatted into the progress
            // string as "25"; the int cast drops the fraction, so 2.5 of 12 shows "20".
            final String progress = String.valueOf( (int) (sections / sectionCnt * 100f));
            mNavDrawerListAdapter.downloadUpdateString = getActivity().getResources().getString(R.string.progress_pref_title, progress);
        } else {
            // Once finished sections reach the total, or both are -1 after a cancel, the label
            // goes back to the row's stored title.
            mNavDrawerListAdapter.downloadUpdateString = mNavDrawerListAdapter.mNavDrawerListItems.get(mNavDrawerListAdapter.downloadRowIndex);
        }
        updateRow(getResources().getInteger(R.integer.download_row_index));
    }

    private void updateRow(int row) {
        Ensighten.evaluateEvent(this, "updateRow", new Object[]{new Integer(row)});
        // Converts the adapter position into an index among the rows on screen, since getChildAt
        // only covers visible children.
        View v = getListView().getChildAt(row - getListView().getFirstVisiblePosition());
        // Rebinds just this row through the adapter's normal binding path, passing the existing
        // view so it is updated in place rather than reloading the whole list.
        mNavDrawerListAdapter.getView(row, v, getListView());

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{new Integer(requestCode), new Integer(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{bundle});
        super.onCreate(bundle);
        Ensighten.processView(this, "onCreate");
    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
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
    public void onViewStateRestored(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
        super.onViewStateRestored(bundle);
        Ensighten.processView(this, "onViewStateRestored");
    }

    /**
     * Holds the drawer titles and the live download label; the outer fragment writes
     * downloadUpdateString directly and then asks for the row to be redrawn.
     */
    private static class NavigationDrawerListViewAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> mNavDrawerListItems;
        private int downloadRowIndex;
        /**
         * Text shown in the download row in place of its stored title; it starts as that title.
         */
        private String downloadUpdateString;

        public NavigationDrawerListViewAdapter(Context context, int downloadRowIndex) {
            mContext = context;

            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
            // eNewspaper row may still have to be inserted at position 0.
            mNavDrawerListItems = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(
                    R.array.navigation_drawer_item_list)));
            final String newspaperUrl = context.getString(R.string.e_newspaper_url);
            // When an eNewspaper row is added, every resource item moves down one position, which
            // the download row index resource has to match.
            if(!Utils.isEmpty(newspaperUrl)) {
                mNavDrawerListItems.add(0, context.getString(R.string.e_newspaper));
            }
            this.downloadRowIndex = downloadRowIndex;
            // Throws if the index is outside the final list, so the resource value must be lower
            // than the number of rows.
            this.downloadUpdateString = mNavDrawerListItems.get(downloadRowIndex);
        }

        @Override
        public int getCount() {
            Ensighten.evaluateEvent(this, "getCount", null);
            return mNavDrawerListItems.size();
        }

        /**
         * Returns the stored title with no Ensighten reporting; the click routing in the fragment
         * depends on this raw text.
         */
        public String getItem_2(int i) {
            return mNavDrawerListItems.get(i);
        }

        @Override
        public Object getItem(int i) {
            Ensighten.evaluateEvent(this, "getItem", new Object[]{new Integer(i)});
            return getItem_2(i);
        }

        @Override
        public long getItemId(int i) {
            Ensighten.evaluateEvent(this, "getItemId", new Object[]{new Integer(i)});
            // Positions serve as ids, as the list never reorders.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Standard holder pattern: a new row is inflated and its TextView cached in the tag,
            // while a recycled row reuses the cached TextView.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(
                        R.layout.navigation_drawer_list_item_row, viewGroup, false);
                viewHolder.listItem = (TextView) view.findViewById(R.id.lbl_list_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.listItem.setText(mNavDrawerListItems.get(i));

            //Overriding text for account LI
            if (mNavDrawerListItems.get(i).equals("Account")) {
                if (AuthManager.Instance.isLoggedIn()) {
                    String displaySetting = AuthManager.Instance.getDisplayName(mContext);
                    if (!displaySetting.isEmpty()) {
                        viewHolder.listItem.setText(displaySetting);
                    }
                }
            }

            //Overriding download cell
            if(i == downloadRowIndex){
                viewHolder.listItem.setText(downloadUpdateString);
            }

            // Hands the built row to Ensighten for processView and then clears the value with
            // (null, -1), so one row's view is not left for the next call.
            Ensighten.getViewReturnValue(view, i);
            Ensighten.processView(this, "getView");
            Ensighten.getViewReturnValue(null, -1);
            return view;
        }

        /**
         * Caches the row's label view, so rebinding a recycled row skips findViewById.
         */
        private static class ViewHolder {
            public TextView listItem;
        }
    }
}
