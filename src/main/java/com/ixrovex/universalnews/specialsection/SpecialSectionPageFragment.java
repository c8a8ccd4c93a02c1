/*
 * Shows one special-section page: a 2015/2016 year toggle, a paywall overlay over it, and, once
 * the paywall is dropped, three child panels (full list, map, favorites) inside a ViewFlipper with
 * a bottom tab bar. The selected year and the last panel are stored in the "secure_preferences"
 * file, and most methods read them from there rather than from fields. checkDropPaywall is the
 * hub: when the 2015 data is selected or the user has access, it calls dismissPaywall, which
 * builds the panels through setupViewFlipper and refreshData and then starts location handling
 * through initLocationManagment. Location comes from a Google Play services client whose fixes go
 * to SpecialSectionLocationManager and the map panel. onCreate must run before onCreateView
 * because the view setup reads the preferences at once; onResume restarts location updates,
 * re-registers the favorites receiver and checks the paywall again, while onPause and onDestroy
 * undo those steps.
 */
package com.ixrovex.universalnews.specialsection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.ThirdPartyContentManager;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TextUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.UUID;

/**
 * The fragment is its own connection callback, connection-failure listener and fused location
 * listener, so onConnected, onConnectionFailed and onLocationChanged are all delivered here.
 */
public class SpecialSectionPageFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {

    /**
     * Random id for this instance. It is sent to the offers screen as k_target_id, and the
     * offers-complete receiver acts only on results carrying this id or k_all_targets.
     */
    private String uuid = UUID.randomUUID().toString();

    // Container Activity must implement this interface
    protected MainCallbacks mCallbacks;
    private ViewFlipper mViewFlipper;
    private ViewGroup mContainer;
    /**
     * The list and favorites panels are two instances of the same list fragment class. One is fed
     * every item and the other only the saved subset.
     */
    private SpecialSectionListFragment mSpecialSectionListFragment;
    private SpecialSectionListFragment mSpecialSectionFavoriteFragment;
    private SpecialSectionMapFragment mMapFragment;
    private ImageButton mListButton;
    private ImageButton mMapButton;
    private ImageButton mFavButton;
    private View mNavigationContainer;
    private BroadcastReceiver mFavoriteBroadcastReceiver;
    protected FrontPageItem mFrontPageItem;
    protected View mRootView;
    /**
     * Set to this in onCreate and used to reach the activity and as the location listener.
     */
    private SpecialSectionPageFragment mFragment;
    private Typeface mTypeface;

    private String mDataYear = "2016";
    private SharedPreferences mSharedPreferences;
    /**
     * Non-null only while an offers flow started by buttonGetAccess is waiting for a result.
     * unregisterBroadcastReceiver clears it.
     */
    private BroadcastReceiver mOffersCompleteReceiver = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept so that the listener is added to the location manager only once and can be removed in
     * onDestroy.
     */
    private GpsStatus.Listener mGpsStatusListener;
    private LocationRequest mLocationRequest;
    /**
     * Value in milliseconds, used as the fastest update interval.
     */
    private final int ONE_MINUTE = 60000;
    /**
     * Set once updates have been requested on a connected client and cleared when they are
     * removed. onResume checks it so it does not request updates twice.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Set when a page-view track is asked for while the fragment is detached. onAttach sends that
     * view and then clears the flag.
     */
    boolean trackSpecialSection = false;

    /**
     * Stores the item under k_front_page_item, the same key onCreate reads from the arguments.
     */
    public static SpecialSectionPageFragment newInstance(
            FrontPageItem frontPageItem) {
        SpecialSectionPageFragment fragment = new SpecialSectionPageFragment();

        // Add the parameters to an arguments bundle to pass on to the new fragment instance.
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", frontPageItem);
        fragment.setArguments(args);

        return fragment;
    }

     /**
     * All Fragments shall require an empty constructor.
     */
    public SpecialSectionPageFragment() {
        // Required empty public constructor
    }

    /**
     * Rethrows a failed cast with a clearer message, so the host must implement MainCallbacks. It
     * then sends any page view that trackCurrentSpecialSectionFrontPageView deferred while the
     * fragment was detached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (MainCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainCallbacks.");
        }
        if(trackSpecialSection){
            trackSpecialSection = false;
            trackCurrentSpecialSectionFrontPageView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;

        // Loaded here, before onCreateView, because view creation reads the stored year at once.
        mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mDataYear = mSharedPreferences.getString("prefs_special_section_data_year", "2016");

         Bundle arguments = getArguments();
        // If the parcel cannot be read, the fragment removes itself and mFrontPageItem stays null.
        try {
            mFrontPageItem = arguments
                    .getParcelable("k_front_page_item");
        }catch (BadParcelableException  exc){
            getActivity().getSupportFragmentManager().beginTransaction().remove(SpecialSectionPageFragment.this).commit();
        }
    }

    /**
     * Works only after setupViewFlipper has created the list panel, that is, after the paywall has
     * been dropped.
     */
    public void scrollToLast(){
        mSpecialSectionListFragment.scrollToLast();
    }

    private void registerFavReceiver() {
        // Drop a receiver left over from an earlier resume before registering a new one
        if (mFavoriteBroadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(mFavoriteBroadcastReceiver);
            } catch (IllegalArgumentException e) {}
        }
        // Refreshes every panel when the favorites action is broadcast. setFavSelected sends the
        // same action, so switching to favorites also rebuilds the saved list.
        mFavoriteBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive after detach, and without an activity neither the content
                // manager nor the preferences can be reached.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                SpecialSection allSpecialSection = ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();
                // Does nothing when no data is loaded or the panels don't exist yet, which is the
                // case while the paywall is shown.
                if (allSpecialSection != null && allSpecialSection.getItems() != null && allSpecialSection.getItems().size() > 0 && mSpecialSectionListFragment != null) {
                    if (mSpecialSectionListFragment != null) {
                        mSpecialSectionListFragment.notifyAdapterDataChanged();
                        // The favorites panel gets the full item list passed through
                        // getSavedItems, matched against the result of syncSpecialSectionFavItems.
                        mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(allSpecialSection.getItems(),
                                UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, null)));
                    }

                    if (mMapFragment != null) {
                        mMapFragment.updateSavedState();
                    }
                }

            }
        };

        // Registered on the activity rather than the local broadcast manager, which matches the
        // activity-wide sendBroadcast in setFavSelected.
        getActivity().registerReceiver(mFavoriteBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));
    }

    /**
     * Synchronized, and does nothing unless checkLocationPermission passes. Both dismissPaywall
     * and the permission-granted path call it.
     */
    protected synchronized void initLocationManagment(){
        if (UIUtilities.checkLocationPermission((Activity) mFragment.getActivity(),mRootView)){
            final LocationManager lm = (LocationManager)mFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Runs the provider check again whenever GPS starts or stops, so toggling it in
            // settings updates the enabled state. Added once: every resume and year tap comes here.
            if (mGpsStatusListener == null) {
                mGpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch(event){
                            case GpsStatus.GPS_EVENT_STARTED:
                            case GpsStatus.GPS_EVENT_STOPPED:
                                startGPSIfEnabled(lm);
                                break;
                        }
                    }
                };
                lm.addGpsStatusListener(mGpsStatusListener);
            }
            // The provider check runs immediately because the status listener fires only on later
            // GPS changes.
            startGPSIfEnabled(lm);
        }
    }

    /**
     * Any of the GPS, network or passive providers counts as enabled. The result goes to
     * SpecialSectionLocationManager even when false. Each enabled call builds and connects a new
     * GoogleApiClient in place of the field, the one before disconnected (with its updates).
     */
    private void startGPSIfEnabled(LocationManager lm){
        // Stays false without permission, so the shared location manager is told location is off.
        boolean loc_enabled = false;
        if (UIUtilities.checkLocationPermission((Activity) mFragment.getActivity(),mRootView)){
            loc_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }

        SpecialSectionLocationManager.getInstance().setIsGPSEnabled(loc_enabled);

        if (loc_enabled && mFragment.getActivity()!=null) {
            // The old client is disconnected before being replaced, so repeated calls leave only
            // one client connected.
            if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(mFragment.getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
            // connect() returns before the connection completes, so the request already exists by
            // the time onConnected calls startLocationUpdates.
            createLocationRequest();
        }
    }

    /**
     * The interval is 3*60*1000 = 180000 ms, three minutes, with updates no closer than
     * ONE_MINUTE, at balanced accuracy. setMapSelected later raises the priority to high accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(3*60*1000);
        mLocationRequest.setFastestInterval(ONE_MINUTE);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Needs a connected client and permission. Otherwise nothing is requested, the flag stays
     * false, and the next onResume tries again.
     */
    protected void startLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() &&
                UIUtilities.checkLocationPermission((Activity) mFragment.getActivity(),mRootView)) {
            // mFragment is this fragment, so fixes arrive in onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mFragment);
            mRequestingLocationUpdates = true;
        }
    }
    /**
     * Updates are removed only from a connected client. If the client is not connected, the flag
     * is left as it was.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
            mRequestingLocationUpdates = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setUserLocation(location);
    }

    /**
     * Null fixes, such as a missing last location, are ignored. The shared manager is updated
     * before the map panel is asked to redraw the user marker.
     */
    private void setUserLocation(Location location){
        if (location!=null) {
            SpecialSectionLocationManager.getInstance().setUserLocation(location);
            if (mMapFragment != null)
                mMapFragment.updateUserPositionMarker();
        }
    }

    /**
     * Seeds the position with the last known fix, then starts periodic updates with
     * mLocationRequest.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (UIUtilities.checkLocationPermission((Activity) mFragment.getActivity(),mRootView)){
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            setUserLocation(lastLocation);
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 13 is handled, and only its first grant result is checked. A denial or
        // an empty result does nothing.
        switch (requestCode) {
            case 13:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleLocationPermissionGranted();
                }
                break;
        }
    }
    
    /**
     * Permission is checked again before location handling starts.
     */
    public void handleLocationPermissionGranted(){
        if (UIUtilities.checkLocationPermission((Activity) mFragment.getActivity(),mRootView)){
            initLocationManagment();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Waits for the next layout pass after the change, then reloads both paywall images from
     * resources so they match the new configuration.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        // The listener removes itself after one pass, using the older removal method below Jelly
        // Bean.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The images are reloaded only while the fragment is attached.
                if (isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    ImageView paywallImage = ((ImageView) mRootView.findViewById(R.id.special_section_paywall_img));
                    paywallImage.setImageDrawable(mFragment.getResources().getDrawable(R.drawable.special_section_paywall));
                    ImageView paywallText = ((ImageView) mRootView.findViewById(R.id.special_section_paywall_text));
                    paywallText.setImageDrawable(mFragment.getResources().getDrawable(R.drawable.special_section_paywall_text));
                }
            }
        });
    }

    /**
     * Restarts location updates if they are not running, re-registers the favorites receiver, and
     * checks the paywall again. If access was gained while away, that check drops the paywall and
     * rebuilds the panels through dismissPaywall.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mRequestingLocationUpdates)
            startLocationUpdates();
        registerFavReceiver();
        checkDropPaywall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the restart in onResume, so no fixes are requested while the page is paused.
        stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        // An IllegalArgumentException from unregistering is caught and ignored.
        try {
            getActivity().unregisterReceiver(mFavoriteBroadcastReceiver);
            unregisterBroadcastReceiver();
        }catch (IllegalArgumentException e){}
        // Removes the GPS status listener added in initLocationManagment and clears the field.
        if (mGpsStatusListener != null && getActivity() != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(mGpsStatusListener);
            mGpsStatusListener = null;
        }
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Keeps the container for the layout listener in onConfigurationChanged, then builds the year
     * toggle and applies the stored year. Applying the year also runs the paywall check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContainer = container;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_special_section_front_page, container, false);

        // The font is loaded once per view and shared by the year labels and the paywall buttons.
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Georgia.ttf");

        final TextView tv2015 = (TextView) mRootView.findViewById(R.id.tv_2015);
        final TextView tv2016 = (TextView) mRootView.findViewById(R.id.tv_2016);
        tv2015.setTypeface(mTypeface);
        tv2016.setTypeface(mTypeface);

        final View container2015 = mRootView.findViewById(R.id.container_2015);
        final View container2016 = mRootView.findViewById(R.id.container_2016);

        container2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set2015(container2015, container2016, tv2015, tv2016);
            }
        });

        container2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set2016(container2015, container2016, tv2015, tv2016);
            }
        });

        // Any stored value other than "2016" selects 2015.
        String curDataYear = mSharedPreferences.getString("prefs_special_section_data_year", "2016");
        if (curDataYear.equals("2016")) set2016(container2015, container2016, tv2015, tv2016);
        else set2015(container2015, container2016, tv2015, tv2016);

        return mRootView;
    }

    /**
     * Stores the year before configPaywallIfNeeded so the check sees the new value. Choosing 2015
     * always drops the paywall.
     */
    private void set2015(View container2015, View container2016, TextView tv2015, TextView tv2016) {
        mSharedPreferences.edit().putString("prefs_special_section_data_year", "2015").apply();

        configPaywallIfNeeded();

        // The selected year gets the highlight drawable and the primary color, while the other
        // gets no background (resource 0) and white text.
        container2015.setBackgroundResource(R.drawable.special_section_year_selected);
        container2016.setBackgroundResource(0);

        tv2015.setTextColor(ContextCompat.getColor(mFragment.getContext(), R.color.special_section_primary_color));
        tv2016.setTextColor(Color.WHITE);
    }

    /**
     * With 2016 the paywall stays unless hasJGoldAccess returns true.
     */
    private void set2016(View container2015, View container2016, TextView tv2015, TextView tv2016) {
        mSharedPreferences.edit().putString("prefs_special_section_data_year", "2016").apply();

        configPaywallIfNeeded();

        container2015.setBackgroundResource(0);
        container2016.setBackgroundResource(R.drawable.special_section_year_selected);

        tv2015.setTextColor(Color.WHITE);
        tv2016.setTextColor(ContextCompat.getColor(mFragment.getContext(), R.color.special_section_primary_color));
    }

    /**
     * Runs only while the paywall is shown. It wires the access button and, for users who are not
     * logged in, shows and wires the log-in button. Logged-in users see the access button only.
     */
    private void configPaywallIfNeeded() {
        if (!checkDropPaywall()) {

            Button getAccess = (Button) mRootView.findViewById(R.id.btn_special_section_get_access);
            getAccess.setTypeface(mTypeface);
            getAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonGetAccess();
                }
            });

            final Button logIn = (Button) mRootView.findViewById(R.id.btn_special_section_log_in);
            if (AuthManager.Instance.isLoggedIn()) {
                logIn.setVisibility(View.GONE);
            } else {
                logIn.setVisibility(View.VISIBLE);
                logIn.setTypeface(mTypeface);
                logIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buttonLogIn();
                    }
                });
            }
        }
    }

    /**
     * Replaces all three child fragments on each call, so the panels are rebuilt every time the
     * paywall is dropped. It returns early when the fragment is detached because child
     * transactions and the preferences need the activity.
     */
    private void setupViewFlipper() {
        if (!isAdded() || getActivity() == null){
            return;
        }
        SectionItem listSectionItem = new SectionItem();
        listSectionItem.setId(1000005);
        listSectionItem.setName(TextUtil.capitalize("J GOLD LIST"));

        FrontPageItem frontPageItemList = new FrontPageItem(FrontPageItem.PageType.SPECIAL, listSectionItem);
        mSpecialSectionListFragment = SpecialSectionListFragment.newInstance(frontPageItemList);
        getChildFragmentManager().beginTransaction().replace(R.id.list_container,mSpecialSectionListFragment).commit();

        mMapFragment = SpecialSectionMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map_container,mMapFragment).commit();


        SectionItem favoriteSectionItem = new SectionItem();
        favoriteSectionItem.setId(1000004);
        favoriteSectionItem.setName(TextUtil.capitalize("J GOLD FAVORITES"));

        FrontPageItem frontPageItemFavorites = new FrontPageItem(FrontPageItem.PageType.SPECIAL, favoriteSectionItem);

        mSpecialSectionFavoriteFragment = SpecialSectionListFragment.newInstance(frontPageItemFavorites );
        getChildFragmentManager().beginTransaction().replace(R.id.fav_container,mSpecialSectionFavoriteFragment).commit();

        // Loads the selected year's data into the three panels just created.
        refreshData();


        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.view_flipper_mapped_items);

        mListButton = (ImageButton) mRootView.findViewById(R.id.button_special_section_list);
        mMapButton = (ImageButton) mRootView.findViewById(R.id.button_special_section_map);
        mFavButton = (ImageButton) mRootView.findViewById(R.id.button_special_section_fav);
        mNavigationContainer = mRootView.findViewById(R.id.special_section_bottom_navigation);

        // Each tab button sets fade animations, switches the panel and logs a page view for the
        // panel now shown.
        mListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setInAnimation(mFragment.getActivity(),
                        android.R.anim.fade_in);
                mViewFlipper.setOutAnimation(mFragment.getActivity(),
                        android.R.anim.fade_out);
                mViewFlipper.getInAnimation().setAnimationListener(
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        }
                );
                mViewFlipper.clearAnimation();
                setListSelected(mViewFlipper);
                trackCurrentSpecialSectionFrontPageView();
            }
        });

        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setInAnimation(mFragment.getActivity(),
                        android.R.anim.fade_in);
                mViewFlipper.setOutAnimation(mFragment.getActivity(),
                        android.R.anim.fade_out);
                mViewFlipper.getInAnimation().setAnimationListener(
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        }
                );
                mViewFlipper.clearAnimation();
                setMapSelected(mViewFlipper);
                trackCurrentSpecialSectionFrontPageView();
            }
        });

        mFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewFlipper.setInAnimation(mFragment.getActivity(),
                        android.R.anim.fade_in);
                mViewFlipper.setOutAnimation(mFragment.getActivity(),
                        android.R.anim.fade_out);
                mViewFlipper.getInAnimation().setAnimationListener(
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        }
                );


                mViewFlipper.clearAnimation();
                setFavSelected(mViewFlipper);
                trackCurrentSpecialSectionFrontPageView();
            }
        });

        // Restores the last panel. The default label shares the list case, so an empty or unknown
        // value opens the list.
        String lastPanelSelected = mSharedPreferences.getString("prefs_special_section_last_panel", "");
        switch (lastPanelSelected){
            default:
            case "prefs_special_section_list":
                setListSelected(mViewFlipper);
                break;
            case "prefs_special_section_favorite":
                setFavSelected(mViewFlipper);
                break;
            case "prefs_special_section_map":
                setMapSelected(mViewFlipper);
                break;
        }
    }

    /**
     * Points the content manager at the local path for the stored year ("2016", anything else
     * meaning 2015). It then sends the full item list to the list and map panels and the saved
     * subset to favorites. With no items the panels keep what they had.
     */
    private void refreshData(){
        ThirdPartyContentManager thirdPartyContentManager = ThirdPartyContentManager.getInstance(getActivity());

        if (mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
            thirdPartyContentManager.configureSpecialSection(mFragment.getContext(), mFragment.getString(R.string.special_section_local_path_2016));
        } else {
            thirdPartyContentManager.configureSpecialSection(mFragment.getContext(), mFragment.getString(R.string.special_section_local_path_2015));
        }

        SpecialSection allSpecialSection = ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();
        if (allSpecialSection.getItems().size() > 0) {
            mSpecialSectionListFragment.notifyDataChanged(allSpecialSection.getItems());
            mMapFragment.notifyDataChanged(allSpecialSection.getItems());

            mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(allSpecialSection.getItems(),
                    UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, null)));
        }
    }

    /**
     * While detached, this only sets the flag that onAttach reads.
     */
    public void trackCurrentSpecialSectionFrontPageView(){
        if (!isAdded()){
            trackSpecialSection = true;
        }else {
            // Child index 0 is the list, 1 the map and 2 favorites, matching setDisplayedChild in
            // the selectors. Before setup the flipper is null, so a list view is logged.
            int displayedChild = mViewFlipper == null?0:mViewFlipper.getDisplayedChild();

            switch (displayedChild) {
                case 1:// Map
                    OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(getActivity(), "map:front", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(getActivity()), "map");
                    break;
                case 2:// Favorites
                    OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(getActivity(), "favorites:front", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(getActivity()), "favorites");
                    break;
                case 0:
                default:
                    OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(getActivity(), "front", AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(getActivity()), "list");
                    break;
            }
        }
    }

    /**
     * Each selector sets the location priority (high accuracy only for the map), swaps the tab
     * icons, and stores the panel key that setupViewFlipper reads back. It then shows the child
     * and makes sure the bar is visible.
     */
    private void setListSelected(ViewFlipper viewFlipper){
        if (mLocationRequest!=null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        mListButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor mSpecialSectionEditor = mSharedPreferences.edit();
        mSpecialSectionEditor.putString("prefs_special_section_last_panel", "prefs_special_section_list");
        mSpecialSectionEditor.apply();

        viewFlipper.setDisplayedChild(0);
        showNavigation();
    }
    private void setMapSelected(ViewFlipper viewFlipper){
        if (mLocationRequest!=null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_selected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);
        SharedPreferences.Editor mSpecialSectionEditor = mSharedPreferences.edit();
        mSpecialSectionEditor.putString("prefs_special_section_last_panel", "prefs_special_section_map");
        mSpecialSectionEditor.apply();

        viewFlipper.setDisplayedChild(1);
        showNavigation();
    }
    /**
     * Broadcasts the favorites action first, so the receiver from registerFavReceiver rebuilds the
     * saved list before the panel shows.
     */
    private void setFavSelected(ViewFlipper viewFlipper){
        Intent newFavIntent = new Intent(mFragment.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
        mFragment.getActivity().sendBroadcast(newFavIntent);
        if (mLocationRequest!=null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_save_selected);
        SharedPreferences.Editor mSpecialSectionEditor = mSharedPreferences.edit();
        mSpecialSectionEditor.putString("prefs_special_section_last_panel", "prefs_special_section_favorite");
        mSpecialSectionEditor.apply();

        viewFlipper.setDisplayedChild(2);
        showNavigation();
    }

    /**
     * Will hide the Navigation
     */
    public void hideNavigation(){
        // Slides the bar down by its own height. showNavigation returns it to a translation of 0.
        mNavigationContainer.animate().translationY(mNavigationContainer.getHeight()).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * Shows the navigation with an animation
     */
    public void showNavigation(){
        mNavigationContainer.animate().translationY(0).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Returns this pages {@link com.cyvarix.next.data.dataobjects.FrontPageItem}
     */
    public FrontPageItem getFrontPageItem(){
        // Null if the arguments could not be read in onCreate.
        return mFrontPageItem;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * If access already exists, it drops the paywall without leaving the page. Otherwise it opens
     * the login screen with k_initial_tab set to 1 when online, or shows the offline toast.
     */
    private void buttonLogIn(){
        if(AuthManager.Instance.hasJGoldAccess(getActivity())) {
            dismissPaywall();
        }else if(NetworkUtilities.isOnline(getActivity())) {
            Intent loginRegistrationIntent = new Intent(getActivity(), LoginRegisterActivity.class);
            loginRegistrationIntent.putExtra("k_initial_tab", 1);
            startActivity(loginRegistrationIntent);
        }else{
            NetworkUtilities.showOfflineToast(getActivity());
        }
    }

    /**
     * Returns true when the 2015 data is selected or the user has access, and in that case also
     * runs dismissPaywall, which rebuilds the panels and starts location. Otherwise it shows the
     * overlay and returns false.
     */
    private boolean checkDropPaywall() {
        boolean dropPaywall;
        if (mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2015") ||
                AuthManager.Instance.hasJGoldAccess(getActivity())) {
            dismissPaywall();
            dropPaywall = true;
        } else {
            showPaywall();
            dropPaywall = false;
        }

        return dropPaywall;
    }

    private void buttonGetAccess(){
        // Checks again first, so if access arrived in the meantime the paywall is simply dropped.
        if (!checkDropPaywall()) {
            if (!NetworkUtilities.isOnline(mFragment.getActivity())){
                NetworkUtilities.showOfflineToast(mFragment.getActivity());
            }else {
                // Replaces any earlier offers receiver with a new one for the local k_meter_change
                // broadcast, then opens the offers screen tagged with this instance's uuid.
                unregisterBroadcastReceiver();
                mOffersCompleteReceiver = initOffersCompleteReceiver();
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOffersCompleteReceiver, new IntentFilter("k_meter_change"));
                Intent getJGoldAccessIntent = new Intent(getActivity(), OffersActivity.class);
                getJGoldAccessIntent.putExtra("k_target_id", uuid);
                getJGoldAccessIntent.putExtra("k_jgold_enabled", true);
                getJGoldAccessIntent.putExtra("k_subscription_source", "JGoldClick");
                getActivity().startActivity(getJGoldAccessIntent);
            }
        }
    }
    /**
     * Only type 0 results for this instance trigger a new paywall check. Other types and other ids
     * are ignored.
     */
    private BroadcastReceiver initOffersCompleteReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(context != null){
                    String targetId = intent.getStringExtra("k_target_id");
                    if(isIntendedTarget(targetId)){
                        int type = intent.getIntExtra("k_type",-1);
                        switch(type){
                            case 0:
                                checkDropPaywall();
                                break;
                        }
                    }
                }
            }
        };
    }
    private boolean isIntendedTarget(String targetId){
        // A null or empty id never matches.
        if(!TextUtils.isEmpty(targetId) && (targetId.equals(uuid) || targetId.equals("k_all_targets")) ){
            return true;
        }
        return false;
    }

    public void showPaywall() {
        mRootView.findViewById(R.id.special_section_paywall_container).setVisibility(View.VISIBLE);
    }

    public void dismissPaywall() {
        mRootView.findViewById(R.id.special_section_paywall_container).setVisibility(View.GONE);
        // The offers receiver is no longer needed once the paywall is gone.
        unregisterBroadcastReceiver();
        setupViewFlipper();
        initLocationManagment();
    }

    /**
     * Does nothing when no receiver is pending or the fragment is detached. Clearing the field
     * lets buttonGetAccess register a new one.
     */
    private void unregisterBroadcastReceiver(){
        Context context = getActivity();
        if(mOffersCompleteReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mOffersCompleteReceiver);
            mOffersCompleteReceiver = null;
        }
    }
}
