/*
 * Shows the special-section items as numbered pins on a map, with an overlay card describing the
 * tapped item. Items come from notifyDataChanged (kept as a pending list), from the current list,
 * or from the content manager. setUpMap waits for the map asynchronously. Its ready callback then
 * picks a data source and calls applyDataChanges, which rebuilds the item list on a background
 * thread and posts each marker insertion to the main thread through the shared Handler. A marker
 * tap swaps pin icons and calls setCardData, which fills the card and stores the clicked item name
 * in preferences. Nearly all state is static and is bound to the most recently created instance in
 * onCreate, which must run before any static helper.
 */
package com.ixrovex.universalnews.specialsection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.data.ThirdPartyContentManager;
import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Set;

public class SpecialSectionMapFragment extends Fragment {

    /**
     * Set in onCreate to the latest instance. The static helpers reach the activity, resources and
     * parent fragment through it.
     */
    private static Fragment mFragment;
    private static SupportMapFragment mMapFragment;
    /**
     * Current items. onCreate replaces this list, applyDataChanges rebuilds it, and both
     * getSpecialSectionItemFromTitle and applyDataChanges lock on it. It is also handed whole to
     * the activity when details are opened.
     */
    protected static ArrayList<SpecialSectionItem> mSpecialSectionItems;
    /**
     * Filled only by notifyDataChanged. The map-ready callback prefers it when it is non-empty,
     * and applyDataChanges clears it after use.
     */
    protected static ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;
    /**
     * Null until the map-ready callback runs and again after onDestroy. Every use checks for null
     * first.
     */
    private static GoogleMap mMap;
    /**
     * Created lazily in getIcon and reused for every pin. mDrawable holds the background last
     * given to it.
     */
    static IconGenerator mIconGenerator;
    static Drawable mDrawable;
    private static Typeface mTypeFacePin;
    private static Typeface mTypeFaceTitle;
    /**
     * Created in onCreate on the main thread. Background work posts map changes through it, so
     * they run on that thread in the order they were posted.
     */
    private static Handler mHandler;
    private static View mRootView;
    private static SharedPreferences mSharedPreferences;
    /**
     * The highlighted pin. Its icon is reset to the default pin on the next marker tap or map tap.
     */
    private static Marker mSelectedMarker;
    private static Marker mUserPositionMarker;
    /**
     * The selected item is cleared by a map tap. The shown item stays set, so updateSavedState can
     * still refresh the card's save icon afterwards.
     */
    private static SpecialSectionItem mSelectedSpecialSectionItem;
    private static SpecialSectionItem mShownSpecialSectionItem;
    // This allows us to change the layout when orientation changes.
    private ViewGroup mContainer;

    public SpecialSectionMapFragment() {
        // Required empty public constructor
    }


    public static SpecialSectionMapFragment newInstance() {
        SpecialSectionMapFragment fragment = new SpecialSectionMapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first, because the following lines read the activity and resources
        // through mFragment.
        mFragment = this;
        mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        // A new list for each instance, so items from an earlier instance are dropped.
        mSpecialSectionItems = new ArrayList<SpecialSectionItem>();
        mHandler = new Handler();
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(), getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        // Inflate the layout for this fragment
        int layoutId = R.layout.fragment_special_section_map;
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        mRootView = inflater.inflate(layoutId, container, false);
        // A new map fragment is created on each view creation, and replace swaps out any previous
        // one in the map container.
        mMapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.jgold_map, mMapFragment).commit();
        // This only registers a callback. The map, the camera position and the markers arrive
        // later, once the map is ready.
        setUpMap();
        return mRootView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so it runs once per configuration change.
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Activity activity = getActivity();
                // The fragment may be detached between the change and the layout pass, so the
                // views are touched only while it is still attached to an activity.
                if (activity != null && SpecialSectionMapFragment.this.isAdded() && !mFragment.isDetached()) {
                    RoundNetworkImageView mainImageView = (RoundNetworkImageView)
                            mRootView.findViewById(R.id.cell_main_image);
                    View hours_container = mRootView.findViewById(R.id.cell_hours);

                    if (mainImageView != null && !mFragment.isDetached()) {
                        if (mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mainImageView.setVisibility(View.GONE);
                            hours_container.setVisibility(View.GONE);
                        } else {
                            mainImageView.setVisibility(View.VISIBLE);
                            hours_container.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the marker-click listener with the item that was tapped. It marks the item as
     * both shown and selected, saves its name, and reveals the overlay card. It then rewires the
     * map-tap, details, directions and save handlers and fills each card field. Every field is set
     * or hidden on each call because the card views are reused from the previous item.
     */
    private static void setCardData(final SpecialSectionItem specialSectionItem) {
        mShownSpecialSectionItem = specialSectionItem;
        mSelectedSpecialSectionItem = specialSectionItem;
        // The data-year preference chooses which of two keys stores the clicked name. A missing
        // preference counts as the default year, and the same check is repeated wherever these
        // keys are read or written.
        if(mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
            mSharedPreferences.edit().putString("prefs_special_section_clicked_item_2016", mSelectedSpecialSectionItem.getName()).apply();
        } else {
            mSharedPreferences.edit().putString("prefs_special_section_clicked_item_2015", mSelectedSpecialSectionItem.getName()).apply();
        }
        ((SpecialSectionPageFragment) mFragment.getParentFragment()).scrollToLast();

        mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.VISIBLE);
        // Replaced on every card display. When there is a selection, a map tap restores the
        // default pin icon, clears the selection and removes the stored last panel and clicked
        // item. In every case it hides the card.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                    try {
                        // An IllegalArgumentException while restoring the icon is swallowed, so
                        // the selection is still cleared.
                        mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                    } catch(IllegalArgumentException e) {

                    }
                    mSelectedMarker = null;
                    mSelectedSpecialSectionItem = null;

                    SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                    prefsEditor.putString("prefs_special_section_last_panel", null);

                    if(mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
                        prefsEditor.putString("prefs_special_section_clicked_item_2016", null);
                    } else {
                        prefsEditor.putString("prefs_special_section_clicked_item_2015", null);
                    }
                    prefsEditor.apply();
                }
                mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.GONE);
            }
        });
        // In layouts that have a flag view, only the flag opens details. The card gets an empty
        // listener so it stays clickable without doing anything. Without a flag view, the whole
        // card opens details.
        View clickInView = mRootView.findViewById(R.id.card_view_flag);
        if (clickInView == null) {
            clickInView = mRootView.findViewById(R.id.card_view);
        } else {
            mRootView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        clickInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the map as the last panel and stores the item name before handing the
                // full list to the activity. The activity must implement MainCallbacks.
                SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                prefsEditor.putString("prefs_special_section_last_panel", "prefs_special_section_map");

                if(mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
                    prefsEditor.putString("prefs_special_section_clicked_item_2016", specialSectionItem.getName());
                } else {
                    prefsEditor.putString("prefs_special_section_clicked_item_2015", specialSectionItem.getName());
                }
                prefsEditor.apply();

                MainCallbacks callback = (MainCallbacks) mFragment.getActivity();
                callback.onSpecialSectionItemSelected(mSpecialSectionItems, specialSectionItem.getName());
            }
        });

        TextView title = (TextView) mRootView.findViewById(R.id.cell_title);
        if (mTypeFaceTitle != null) {
            title.setTypeface(mTypeFaceTitle);
        }
        title.setText(specialSectionItem.getName());

        // Add Special Section Rank to Card View
        TextView rank = (TextView) mRootView.findViewById(R.id.special_section_list_rank);
        if (mTypeFacePin != null) {
            rank.setTypeface(mTypeFacePin);
        }
        rank.setText(String.valueOf(specialSectionItem.getRank()));

        TextView distanceTV = (TextView) mRootView.findViewById(R.id.cell_distance);

        // The user and item locations are compared in meters, and the result is converted to miles
        // for display.
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        Location itemLocation = new Location("");
        itemLocation.setLatitude(specialSectionItem.getLat());
        itemLocation.setLongitude(specialSectionItem.getLon());
        // distanceTo method returns location in meters, so we use a util method to convert it to miles.
        String distance = UIUtilities.convertMetersToMiles(itemLocation.distanceTo(userLocation)) + " mi";

        // The distance is shown only while GPS is enabled.
        if(distance == null || distance.length() == 0 || distance == null || !SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            distanceTV.setVisibility(View.GONE);
        } else {
            distanceTV.setVisibility(View.VISIBLE);
            distanceTV.setText(distance);
        }

        mRootView.findViewById(R.id.directions_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Perform navigation intent
                String navigationUrl = mFragment.getString(R.string.special_section_nav_url, specialSectionItem.getAddress());
                Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl));
                mFragment.startActivity(navIntent);
            }
        });

        TextView priceTV = (TextView) mRootView.findViewById(R.id.cell_price);
        // The price is drawn as that many dollar signs. For example, 3 gives "$$$", while 0 or a
        // negative value gives an empty string and hides the view.
        int price = specialSectionItem.getPrice();
        String priceString = "";
        for (int i = 0; i < price; i++) {
            priceString += "$";
        }

        if (priceString.length() == 0 || priceTV == null) {
            priceTV.setVisibility(View.GONE);
        } else {
            priceTV.setVisibility(View.VISIBLE);
            priceTV.setText(priceString);
        }


        // Address, phone, website and hours follow the same rule: a null or empty value hides its
        // view, so nothing from the previous card lingers.
        TextView addressTV = (TextView) mRootView.findViewById(R.id.cell_address);
        String text = specialSectionItem.getAddress();
        if (addressTV != null) {
            if (text == null || text.length() == 0 || addressTV == null) {
                addressTV.setVisibility(View.GONE);
            } else {
                addressTV.setVisibility(View.VISIBLE);
                addressTV.setText(text);
            }
        }

        TextView phoneNumberTV = (TextView) mRootView.findViewById(R.id.cell_phone_number);
        if (phoneNumberTV != null) {
            text = specialSectionItem.getPhone_number();
            if (text == null || text.length() == 0 || phoneNumberTV == null) {
                phoneNumberTV.setVisibility(View.GONE);
            } else {
                phoneNumberTV.setVisibility(View.VISIBLE);
                phoneNumberTV.setText(text);
            }
        }

        TextView phoneWebsiteTV = (TextView) mRootView.findViewById(R.id.cell_website);
        if (phoneWebsiteTV != null) {
            text = specialSectionItem.getWebsite();
            if (text == null || text.length() == 0 || phoneWebsiteTV == null) {
                phoneWebsiteTV.setVisibility(View.GONE);
            } else {
                phoneWebsiteTV.setVisibility(View.VISIBLE);
                phoneWebsiteTV.setText(text);
            }
        }

        TextView hoursTV = (TextView) mRootView.findViewById(R.id.cell_hours_text);
        if (hoursTV != null) {
            View hoursContainer = mRootView.findViewById(R.id.cell_hours);

            text = specialSectionItem.getHours();
            if (text == null || text.length() == 0 || hoursTV == null) {
                hoursContainer.setVisibility(View.GONE);
            } else {
                hoursContainer.setVisibility(View.VISIBLE);
                hoursTV.setText(text);
            }

            // This check runs after the text check: the hours container is hidden in landscape,
            // and shown in portrait when there are hours (else the last card's hours would show).
            if (mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hoursContainer.setVisibility(View.GONE);
            } else if (text != null && text.length() > 0) {
                hoursContainer.setVisibility(View.VISIBLE);
            }
        }

        RoundNetworkImageView mainImageView = (RoundNetworkImageView)
                mRootView.findViewById(R.id.cell_main_image);

        if (mainImageView != null) {
            if (mFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainImageView.setVisibility(View.GONE);
            } else {
                mainImageView.setVisibility(View.VISIBLE);
            }
            // The image URL is resized for this view before loading. With no URL, the image keeps
            // whatever it showed last.
            String photoUrl = specialSectionItem.getImage_url();

            if (photoUrl != null) {
                photoUrl = formatPhotoUrl(mainImageView, photoUrl);
                if (mainImageView != null) {
                    setImageURLOnIV(mainImageView, photoUrl);
                }
            }
        }

        ImageView favoriteImageView = (ImageView) mRootView.findViewById(R.id.cell_button_save);
        if (favoriteImageView != null) {
            // The item is stored as a tag, so the shared click handler reads it from the view
            // instead of a captured variable.
            favoriteImageView.setTag(R.id.special_section_item, specialSectionItem);
            UIUtilities.applyLargerTouchDeligateToButton(favoriteImageView);
            // Image level 1 marks a saved item and level 0 an unsaved one. handleFavoriteClicked
            // uses the same mapping.
            favoriteImageView.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, specialSectionItem) ? 1 : 0);
            favoriteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFavoriteClicked(v);
                }
            });
        }
        // Apply the title font to the flag region.
        TextView flagTitle = (TextView) mRootView.findViewById(R.id.flag_title);
        if (mTypeFaceTitle != null && flagTitle != null) {
            flagTitle.setTypeface(mTypeFaceTitle);
        }
    }

    /**
     * The item comes from the view's tag, set in setCardData. After the sync call, the new state
     * is taken from the returned set: the item's name being present means it is saved. That state
     * drives the icon level, the snackbar text and the tracked value.
     */
    private static void handleFavoriteClicked(View v) {
        SpecialSectionItem specialSectionItem = (SpecialSectionItem) v.getTag(R.id.special_section_item);
        Set<String> savedSet = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(),
                mSharedPreferences, specialSectionItem.getName());
        boolean isFavorited = savedSet.contains(specialSectionItem.getName());
        ((ImageView) v).setImageLevel(isFavorited ? 1 : 0);
        Snackbar snackbar = Snackbar.make(v, (isFavorited ? "Restaurant saved" : "Restaurant unsaved"), Snackbar.LENGTH_LONG);
        UIUtilities.centerSnackBarText(snackbar);
        snackbar.show();
        // The tracked value is 1 for saved and 0 for unsaved. It is sent along with the login
        // state and the account id for the "map:front" context.
        OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageAction(
                mFragment.getActivity(), "save",
                (isFavorited ? 1 : 0), "map:front", AuthManager.Instance.isLoggedIn(),
                AuthManager.Instance.getMasterId(mFragment.getActivity()), specialSectionItem.getName(), "front");
    }

    /**
     * Re-reads the saved state of the item last shown on the card. Nothing happens before any card
     * has been shown.
     */
    public void updateSavedState() {
        if (mShownSpecialSectionItem != null) {
            ImageView favoriteImageView = (ImageView) mRootView.findViewById(R.id.cell_button_save);
            if (favoriteImageView != null) {
                favoriteImageView.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, mShownSpecialSectionItem) ? 1 : 0);
            }
        }
    }

    /**
     * The view is made visible when a response arrives. Errors are ignored, so the visibility set
     * earlier in setCardData stays as it was.
     */
    private static void setImageURLOnIV(final NetworkImageView iv, String photoUrl) {
        iv.setImageUrl(photoUrl, VolleySingleton.getInstance(mFragment.getActivity()).getImageLoader(), new ImageLoader.ImageListener() {
            @Override
            public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                iv.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Replaces a trailing "/<n>/<w>x<h>" with "/<layout width>x<window height / 3>". For example,
     * ".../600/400x300" with a layout width of 200 and a decor height of 1800 becomes
     * ".../200x600". A URL without that ending is returned unchanged. A width given as a layout
     * constant such as MATCH_PARENT inserts its negative value.
     */
    private static String formatPhotoUrl(RoundNetworkImageView iv, String photoUrl) {
        return photoUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + iv.getLayoutParams().width + "x" + mFragment.getActivity().getWindow().getDecorView().getHeight() / 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the map makes later callbacks and posted runnables skip their map work.
        mMap = null;
        mSpecialSectionItems.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 13 is handled. When the first permission is granted and the map
        // exists, the my-location layer is enabled, and a SecurityException is ignored. Other
        // codes fall through with no effect.
        switch (requestCode) {
            case 13: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mMap != null) {
                    try {
                        mMap.setMyLocationEnabled(true);
                    } catch(SecurityException e) {

                    }
                }
                return;
            }
        }
    }

    public static void setMyMapLocationEnabled() {
        // The layer is turned on only once the map exists and the permission check on the current
        // activity passes.
        if(mMap != null && UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * When the map is ready, the callback stores it, enables the location layer, centers the
     * camera on the city at zoom 10.5 and installs the marker-tap listener. It then loads data by
     * priority: a non-empty pending list first, then the current list, then the content manager's
     * section. If all three are empty, no markers are drawn.
     */
    private static void setUpMap() {
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                SpecialSectionMapFragment.setMyMapLocationEnabled();

                double latitude = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLatitude();
                double longitude = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLongitude();

                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.5f));
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The previously selected pin is reset to its default icon before the
                            // new one is highlighted.
                            if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                                try {
                                    mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                } catch(IllegalArgumentException e) {

                                }
                            }
                            mSelectedMarker = marker;
                            // Marker titles are item names, so a tap is mapped back to its item by
                            // name. If no item matches, the card is left unchanged.
                            mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(marker.getTitle());
                            if (mSelectedSpecialSectionItem != null) {
                                try {
                                    marker.setIcon(getIcon(R.drawable.map_pin_selected_state, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                } catch(IllegalArgumentException e) {

                                }
                                setCardData(mSelectedSpecialSectionItem);
                            }
                            // Returning false keeps the map's default tap behavior of moving the
                            // camera to the marker and showing its info window.
                            return false;
                        }
                    });
                }

                if (mPendingSpecialSectionItems != null && mPendingSpecialSectionItems.size() > 0) {
                    applyDataChanges(mPendingSpecialSectionItems);
                } else if (mSpecialSectionItems != null && mSpecialSectionItems.size() > 0) {
                    applyDataChanges(mSpecialSectionItems);
                } else {
                    // As a last resort, the items come from the content manager's current special
                    // section.
                    SpecialSection specialSection = ThirdPartyContentManager.getInstance(mFragment.getActivity()).getSpecialSection();
                    if (specialSection.getItems().size() > 0) {
                        applyDataChanges(specialSection.getItems());
                    }
                }
            }
        });
    }

    /**
     * A linear scan for an exact name match. The first match wins and null means none was found.
     * The lock keeps the scan from overlapping applyDataChanges' rebuild of the same list.
     */
    private static SpecialSectionItem getSpecialSectionItemFromTitle(String title) {
        synchronized (mSpecialSectionItems) {
            for(SpecialSectionItem item : mSpecialSectionItems) {
                if(item.getName().equals(title)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Only stores a copy. Markers are redrawn from it the next time the map-ready callback in
     * setUpMap runs, because that is the only place applyDataChanges is called.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> specialSectionItems) {
        mPendingSpecialSectionItems = new ArrayList<SpecialSectionItem>();
        mPendingSpecialSectionItems.addAll(specialSectionItems);
    }

    private static void applyDataChanges(final ArrayList<SpecialSectionItem> inputSpecialSectionItems) {
        // Rebuilds the item list and the map markers on a background thread.
        final ArrayList<SpecialSectionItem> specialSectionItems = new ArrayList<SpecialSectionItem>(inputSpecialSectionItems);
        AsyncTask<Context, Void, Void> asyncTask = new AsyncTask<Context, Void, Void>() {
            protected Void doInBackground(Context... params) {
                // The whole rebuild holds the item-list lock, so title lookups from the main
                // thread wait until it finishes.
                synchronized (mSpecialSectionItems) {
                    if (specialSectionItems != null) {
                        mSelectedMarker = null;
                        mSpecialSectionItems.clear();
                        mSpecialSectionItems.addAll(specialSectionItems);
                    }
                    if (mMap != null) {
                        // Clearing the map is posted to the main thread before any marker
                        // insertion, and the Handler runs posts in order. Old markers are
                        // therefore removed before the new ones appear.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMap != null) {
                                    mMap.clear();
                                }
                            }
                        });
                        // The last clicked name is read back so the selection survives the
                        // rebuild. It is looked up in the list that was just replaced.
                        String lastClickedItemName;
                        if(mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
                            lastClickedItemName = mSharedPreferences.getString("prefs_special_section_clicked_item_2016", null);
                        } else {
                            lastClickedItemName = mSharedPreferences.getString("prefs_special_section_clicked_item_2015", null);
                        }
                        if(lastClickedItemName != null) {
                            mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(lastClickedItemName);
                        }
                        for (SpecialSectionItem item : specialSectionItems) {
                            // A latitude or longitude of exactly 0 is treated as having no
                            // location, so that item gets no pin.
                            if (!(item.getLat() == 0 || item.getLon() == 0)) {
                                addMarker(item);
                            }
                        }
                        bringSelectedMarkerToFront();
                    }
                    if (mPendingSpecialSectionItems != null) {
                        mPendingSpecialSectionItems.clear();
                    }
                    if (mSpecialSectionItems.size() <= 0 && specialSectionItems.size() > 0) {
                        mSpecialSectionItems.addAll(specialSectionItems);
                    }
                    return null;
                }
            }

            // Runs on the main thread after doInBackground's posts were queued on the same looper.
            // The earlier map clear therefore runs before the user dot is added and cannot erase
            // it.
            protected void onPostExecute(Void info) {
                super.onPostExecute(null);
                if(SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
                    addUserLocationMarker();
                }
            }
        };
        asyncTask.execute(mFragment.getActivity());
    }

    private static void bringSelectedMarkerToFront() {
        // Shows the selected marker's info window after a delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSelectedMarker != null) {
                    mSelectedMarker.showInfoWindow();
                }
            }
        }, 2000);
    }

    private static void addUserLocationMarker() {
        // The position is read when this is called, and the marker is stored for later moves by
        // updateUserPositionMarker.
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_position_dot_icon));
        if (mMap != null) {
            mUserPositionMarker = mMap.addMarker(markerOptions);
        }
    }

    /**
     * Moves the existing user dot to the current location, or adds a new dot if there is none or
     * the map is missing. Nothing happens while GPS is off.
     */
    public void updateUserPositionMarker() {
        if(SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            if (mMap != null && mUserPositionMarker != null) {
                Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
                mUserPositionMarker.setPosition(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
            } else {
                addUserLocationMarker();
            }
        }
    }


    /**
     * Called on the background thread. The options and icon are built there, and only the map
     * insertion is posted to the main thread. A null icon, which happens when the fragment is no
     * longer attached, skips the item entirely.
     */
    private static void addMarker(SpecialSectionItem item) {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(item.getLat(), item.getLon()))
                .title(item.getName()).snippet(item.getAddress());
        boolean setSelected = false;
        // The item whose name matches the restored selection gets the selected pin.
        if (mSelectedSpecialSectionItem != null && mSelectedSpecialSectionItem.getName().equals(item.getName())) {
            BitmapDescriptor bitmapDescriptor = getIcon(R.drawable.map_pin_selected_state, String.valueOf(item.getRank()));
            if (bitmapDescriptor == null) {
                return;
            } else {
                markerOptions.icon(bitmapDescriptor);
            }
            setSelected = true;
        } else {
            BitmapDescriptor bitmapDescriptor = getIcon(R.drawable.map_pin_default, String.valueOf(item.getRank()));
            if (bitmapDescriptor == null) {
                return;
            } else {
                markerOptions.icon(bitmapDescriptor);
            }
        }

        final boolean finSetSelected = setSelected;
        final MarkerOptions finMarkerOptions = markerOptions;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap != null) {
                    // The selection is checked again on the main thread because a map tap may have
                    // cleared it in the meantime. For the selected item, this restores the
                    // highlighted marker and the shown item, saves the name again and scrolls the
                    // parent. The card itself is not reopened here.
                    if (finSetSelected && mSelectedSpecialSectionItem != null) {
                        mSelectedMarker = mMap.addMarker(finMarkerOptions);
                        mShownSpecialSectionItem = mSelectedSpecialSectionItem;
                        if(mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
                            mSharedPreferences.edit().putString("prefs_special_section_clicked_item_2016", mSelectedSpecialSectionItem.getName()).apply();
                        } else {
                            mSharedPreferences.edit().putString("prefs_special_section_clicked_item_2015", mSelectedSpecialSectionItem.getName()).apply();
                        }
                        ((SpecialSectionPageFragment) mFragment.getParentFragment()).scrollToLast();
                    } else {
                        mMap.addMarker(finMarkerOptions);
                    }
                }
            }
        });
    }

    /**
     * Synchronized because it is called from both the background rebuild and main-thread taps, and
     * they share the generator and mDrawable. It returns null whenever the fragment is not
     * attached to an activity. Otherwise it renders the given text centered on the pin drawable:
     * default pins use the section's primary color and other pins use white.
     */
    private static synchronized BitmapDescriptor getIcon(int iconRes, String iconText) {
        if (mIconGenerator == null) {
            mIconGenerator = new IconGenerator(mFragment.getActivity());
        }

        if (!mFragment.isAdded() || mFragment.getActivity() == null || mFragment.isDetached()) {
            return null;
        }

        mDrawable = ResourcesCompat.getDrawable(mFragment.getResources(), iconRes, null);
        mIconGenerator.setBackground(mDrawable);
        if (mFragment == null || mFragment.getActivity() == null || mFragment.isDetached()) return null;

        TextView tv = new TextView(mFragment.getActivity());
        // The text view is as wide as the drawable, so the text is centered over the pin.
        tv.setWidth(mDrawable.getIntrinsicWidth());
        tv.setText(iconText);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (mTypeFacePin != null) {
            tv.setTypeface(mTypeFacePin);
        }
        if (mFragment.isAdded()) {
            if (iconRes == R.drawable.map_pin_default) {
                tv.setTextColor(ResourcesCompat.getColor(mFragment.getResources(), R.color.special_section_primary_color, null));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            mIconGenerator.setContentView(tv);
            // Top padding of 9 density units for the pin text
            mIconGenerator.setContentPadding(0, 9 * (int) mFragment.getResources().getDisplayMetrics().density, 0, 0);
            // The generator renders the background with the text into a bitmap, and the bitmap is
            // wrapped for the marker.
            return BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon());
        } else {
            return null;
        }
    }
}
