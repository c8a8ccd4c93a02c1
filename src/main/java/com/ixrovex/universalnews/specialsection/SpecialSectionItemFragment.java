/*
 * Shows the detail screen for one special-section item passed in through the fragment arguments.
 * onCreate unpacks the item and loads a preferences file and two fonts into static fields.
 * onCreateView inflates the layout into the static root view and fills it through setContentData,
 * which sets text, visibility and click handlers that start intents for directions, dialing, the
 * website and email. The favorite menu action passes the item's name to a saved set, shows a
 * snackbar, asks for the menu to be prepared again so its star matches, and reports the action to
 * analytics. Every lifecycle callback notifies Ensighten before delegating to the superclass.
 */
package com.ixrovex.universalnews.specialsection;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.Set;

/**
 * Detail screen for one SpecialSectionItem. Several fields are static and are overwritten by each
 * onCreate and onCreateView, so they refer to the instance set up most recently. The static
 * setContentData reads them, and its click listeners use the fragment current when they were set.
 */
public class SpecialSectionItemFragment extends Fragment {

    private UniversalNewsApplication App;
    // Field Vars
    String TAG = SpecialSectionItemFragment.class.getSimpleName();
    // Static Fields
    private static View mRootView;
    /**
     * Set in both onCreate and onCreateView, and cleared in onDestroy only while it still points
     * at the destroying instance. setImageURLOnIV and formatPhotoUrl read it directly, so they
     * need the latest instance to still be attached to an activity.
     */
    private static Fragment mFragment;
    private static SharedPreferences mSharedPreferences;

    /**
     * Both fonts are static, so each new instance reloads them and replaces the ones earlier
     * instances used; setContentData applies them only when non-null.
     */
    private static Typeface mTypeFacePin;
    private static Typeface mTypeFaceTitle;
    /**
     * Kept from onAttach.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Set in onCreateView; onConfigurationChanged reaches the view tree observer through it.
     */
    private ViewGroup mContainer;
    /**
     * Read from the arguments in onCreate; used by the menu code and passed to setContentData.
     */
    private SpecialSectionItem mSpecialSectionItem;

    /**
     * The framework re-creates fragments through a public no-argument constructor; newInstance is
     * what supplies the item.
     */
    public SpecialSectionItemFragment() {
    }

    /**
     * Stores the item as a Parcelable under the key onCreate reads back, so the item survives
     * re-creation through the arguments bundle.
     */
    public static SpecialSectionItemFragment newInstance(
            SpecialSectionItem specialSectionItem) {
        // Static methods report to Ensighten with a null target plus the class and method names.
        Ensighten.evaluateEvent(null,
                "com.ixrovex.universalnews.specialsection.SpecialSectionItemFragment",
                "newInstance", new Object[]{specialSectionItem});

        SpecialSectionItemFragment fragment =
                new SpecialSectionItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_special_section_item", specialSectionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});

        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EnsightenActivityHandler
                .onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});

        super.onCreate(savedInstanceState);
        // Recorded before the fonts are loaded through mFragment.getActivity() below, and before
        // setContentData runs, so the static helpers see this instance.
        mFragment = this;
        setHasOptionsMenu(true);
        // Mode 0 is the private mode; the same preferences object is handed to
        // UIUtilities.syncSpecialSectionFavItems for favorites.
        mSharedPreferences = mFragment.getActivity().getSharedPreferences(
                "secure_preferences", 0);
        // Requires creation through newInstance; otherwise getArguments returns null here.
        mSpecialSectionItem = getArguments().getParcelable("k_special_section_item");

        // Font asset paths come from string resources rather than being written in code.
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(),
                getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(),
                mFragment.getResources().getString(R.string.font_special_title));
        Ensighten.processView(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
                new Object[]{inflater, container, savedInstanceState});

        mInflater = inflater;
        mContainer = container;
        // Set again here so that a view re-created for this instance points the static state back
        // to it.
        mFragment = this;

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_special_section_item, container, false);

        // Must follow inflation, since setContentData finds every view through mRootView.
        setContentData(mSpecialSectionItem);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Ensighten.evaluateEvent(this, "onCreateOptionsMenu", new Object[]{menu, inflater});

        // Adds the favorite item; its icon is chosen later in onPrepareOptionsMenu.
        inflater.inflate(R.menu.special_section_item_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Ensighten.evaluateEvent(this, "onOptionsItemSelected", new Object[]{item});
        // Handle item selection
        int id = item.getItemId();
        // Only the favorite id is acted on, and every item, handled or not, still goes to the
        // superclass, whose result is returned.
        switch (id) {
            case R.id.favorite: {
                toggleFavorite();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The set returned after passing the item's name decides both the message and the tracked
     * value: if the name is in it afterwards, the snackbar says saved and 1 is sent, otherwise
     * unsaved and 0.
     */
    private void toggleFavorite() {
        Ensighten.evaluateEvent(this, "toggleFavorite", null);

        // Skipped when detached, since the context, the view and the activity are all needed
        // below.
        if (getActivity() != null) {
            Set<String> savedSet = UIUtilities.syncSpecialSectionFavItems(
                    getActivity().getApplicationContext(),
                    mSharedPreferences,
                    mSpecialSectionItem.getName());
            boolean isFavorited = savedSet
                    .contains(mSpecialSectionItem.getName());
            String snackMessage = isFavorited ? "Restaurant saved" : "Restaurant unsaved";
            // Anchored to this fragment's root view.
            Snackbar snackbar = Snackbar.make(getView(), snackMessage, Snackbar.LENGTH_LONG);
            UIUtilities.centerSnackBarText(snackbar);
            snackbar.show();
            // Makes the framework call onPrepareOptionsMenu again, so the star follows the new
            // saved state.
            getActivity().invalidateOptionsMenu();
            // Sends the save action with 1 or 0, the login state and the master id from
            // AuthManager, and the item's name.
            OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageAction(
                    getActivity(),
                    "save",
                    isFavorited ? 1 : 0,
                    "restaurant",
                    AuthManager.Instance.isLoggedIn(),
                    AuthManager.Instance.getMasterId(getActivity()),
                    mSpecialSectionItem.getName(),
                    "restaurant");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Ensighten.evaluateEvent(this, "onPrepareOptionsMenu", new Object[]{menu});

        // Passes null instead of a name, unlike toggleFavorite, and only reads the returned set.
        Set<String> savedSet = UIUtilities.syncSpecialSectionFavItems(
                getActivity(),
                mSharedPreferences,
                null);
        boolean isFavorited = savedSet
                .contains(mSpecialSectionItem.getName());

        // Selected star when the item's name is in the set, unselected otherwise.
        if (isFavorited) {
            menu.findItem(R.id.favorite).setIcon(
                    R.drawable.article_page_star_selected);
        } else {
            menu.findItem(R.id.favorite).setIcon(
                    R.drawable.article_page_star_unselected);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills mRootView for the given item. It relies on onCreate and onCreateView having set
     * mRootView, mFragment, mSharedPreferences and the fonts. The listeners keep the item passed
     * in, not whatever item the fields hold when clicked.
     */
    private static void setContentData(final SpecialSectionItem specialSectionItem) {
        Ensighten.evaluateEvent(null,
                "com.ixrovex.universalnews.specialsection.SpecialSectionItemFragment",
                "setContentData", new Object[]{specialSectionItem});

        // Held locally so the listeners below keep acting through the fragment that set them.
        final Fragment mFragment = SpecialSectionItemFragment.mFragment;
        TextView textView;
        String text = "";
        String photoUrl = "";
        RoundNetworkImageView roundNetworkImageView;

        // Page Title
        textView = (TextView) mRootView.findViewById(R.id.cell_title);
        // Each font is applied only if it loaded.
        if (mTypeFaceTitle != null) {
            textView.setTypeface(mTypeFaceTitle);
        }
        textView.setText(specialSectionItem.getName());

        // Rank
        textView = (TextView) mRootView.findViewById(R.id.special_section_list_rank);
        if (mTypeFacePin != null) {
            textView.setTypeface(mTypeFacePin);
        }
        // String.valueOf is needed because setText with an int looks the number up as a string
        // resource.
        textView.setText(String.valueOf(specialSectionItem.getRank()));

        // Distance
        textView = (TextView) mRootView.findViewById(R.id.cell_distance);
        // distanceTo yields meters, which are converted to miles and given a " mi" suffix.
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        // Built only to hold the item's coordinates for distanceTo.
        Location itemLocation = new Location("");
        itemLocation.setLatitude(specialSectionItem.getLat());
        itemLocation.setLongitude(specialSectionItem.getLon());
        String distance = UIUtilities.convertMetersToMiles(itemLocation.distanceTo(userLocation))
                + " mi";

        // The distance is shown only while the location manager reports GPS enabled; otherwise the
        // view is hidden.
        if (distance != null && distance.length() > 0 && distance != null
                && SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(distance);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Formats the navigation-URL string resource with the item's address and opens the result
        // with a VIEW intent.
        mRootView.findViewById(R.id.directions_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                String navigationUrl = mFragment
                        .getString(R.string.special_section_nav_url, specialSectionItem.getAddress());

                Intent navIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(navigationUrl));
                mFragment.startActivity(navIntent);
            }
        });

        // Price
        textView = (TextView) mRootView.findViewById(R.id.cell_price);

        // Price is a count of dollar signs: 3 gives "$$$", while 0 or a negative value leaves the
        // text empty and hides the view.
        int price = specialSectionItem.getPrice();
        text = "";
        for (int i = 0; i < price; i++) {
            text += "$";
        }

        // The same rule holds for the fields below: non-empty text is shown, and null or empty
        // text hides the view.
        if (text != null && text.length() > 0 && textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Address
        textView = (TextView) mRootView.findViewById(R.id.cell_address);
        text = specialSectionItem.getAddress();

        if (text != null && text.length() > 0 && textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Phone Number
        textView = (TextView) mRootView.findViewById(R.id.cell_phone_number);
        text = specialSectionItem.getPhone_number();

        if (text != null && text.length() > 0 && textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Set whether or not the number is shown; it dials only on devices with telephony, trims
        // the stored number and opens the dialer with it without placing the call.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                if (mFragment.getActivity().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + specialSectionItem.getPhone_number().trim()));
                    mFragment.getActivity().startActivity(intent);
                }
            }
        });

        // Website
        textView = (TextView) mRootView.findViewById(R.id.cell_website);
        text = specialSectionItem.getWebsite();

        if (text != null && text.length() > 0 && textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Reads the website from the item at click time rather than from the text shown.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                String url = specialSectionItem.getWebsite();
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mFragment.getActivity().startActivity(i);
            }
        });

        // Hours
        textView = (TextView) mRootView.findViewById(R.id.cell_hours_text);
        text = specialSectionItem.getHours();

        if (text != null && text.length() > 0 && textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Description
        textView = (TextView) mRootView.findViewById(R.id.cell_description_text);
        text = specialSectionItem.getDescription();

        // Parsed as HTML; with no else branch, the view keeps its layout text and visibility when
        // the description is empty.
        if (text != null && text.length() > 0 && textView != null) {
            textView.setText(Html.fromHtml(text));
        }

        textView = (TextView) mRootView.findViewById(R.id.author_email);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            mFragment.getString(R.string.special_section_email));
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            mFragment.getString(R.string.special_section_flag_title));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "In reguards to " + specialSectionItem.getName() + "\n");
                    intent.setType("text/plain");
                    mFragment.getActivity()
                            .startActivity(Intent.createChooser(intent, "Send Email"));
                }
            });
        }

        // Photo
        roundNetworkImageView = (RoundNetworkImageView) mRootView.findViewById(R.id.cell_main_image);
        // A null URL leaves the image view untouched; otherwise the URL is resized for the view
        // before loading.
        photoUrl = specialSectionItem.getImage_url();
        if (photoUrl != null) {
            photoUrl = formatPhotoUrl(roundNetworkImageView, photoUrl);
            if (roundNetworkImageView != null) {
                setImageURLOnIV(roundNetworkImageView, photoUrl);
            }
        }

        // The flag title uses the same title font as the page title.
        textView = (TextView) mRootView.findViewById(R.id.flag_title);
        if (mTypeFaceTitle != null && textView != null) {
            textView.setTypeface(mTypeFaceTitle);
        }

        // Opens a chooser for a plain-text send intent addressed to the email string resource,
        // with the subject from resources.
        textView = (TextView) mRootView.findViewById(R.id.author_email);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                String url = mFragment.getString(R.string.special_section_email);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        mFragment.getString(R.string.special_section_email_subject));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                mFragment.getActivity()
                        .startActivity(Intent.createChooser(emailIntent, "Send an email using..."));
            }
        });


        // Opens a fixed web address in a VIEW intent.
        textView = (TextView) mRootView.findViewById(R.id.author_twitter);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://twitter.com/example_author"));
                mFragment.getActivity().startActivity(intent);
            }
        });

        textView = (TextView) mRootView.findViewById(R.id.author_copyright);
        if (mSharedPreferences.getString("prefs_special_section_data_year", "2016").equals("2016")) {
            textView.setText(mFragment.getString(R.string.special_section_copyright_2016));
        } else {
            textView.setText(mFragment.getString(R.string.special_section_copyright_2015));
        }
    }

    /**
     * Loads through the image loader from VolleySingleton and makes the view visible once a
     * response arrives; errors leave visibility unchanged.
     */
    private static void setImageURLOnIV(final NetworkImageView iv, String photoUrl) {
        Ensighten
                .evaluateEvent(null,
                        "com.ixrovex.universalnews.specialsection.SpecialSectionItemFragment",
                        "setImageURLOnIV", new Object[]{iv, photoUrl});

        iv.setImageUrl(photoUrl,
                VolleySingleton.getInstance(mFragment.getActivity()).getImageLoader(),
                new ImageLoader.ImageListener() {
                    @Override
                    public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Ensighten.evaluateEvent(this, "onResponse",
                                new Object[]{response, new Boolean(isImmediate)});

                        iv.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Ensighten.evaluateEvent(this, "onErrorResponse", new Object[]{error});
                    }
                });
    }

    /**
     * Replaces a trailing "/digits/WxH" with "/" plus the view's layout width, "x" and a third of
     * the window's decor view height. For example "/img/12/800x600" with width 400 and a window
     * height of 1500 becomes "/img/400x500", dropping the first number too; a URL that does not
     * end in this pattern is returned unchanged.
     */
    private static String formatPhotoUrl(RoundNetworkImageView iv, String photoUrl) {
        Ensighten
                .evaluateEvent(null,
                        "com.ixrovex.universalnews.specialsection.SpecialSectionItemFragment",
                        "formatPhotoUrl", new Object[]{iv, photoUrl});

        int desiredHeight = mFragment.getActivity().getWindow().getDecorView().getHeight() / 3;
        int desiredWidth = iv.getLayoutParams().width;
        photoUrl = photoUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$",
                "/" + desiredWidth + "x" + desiredHeight);
        return photoUrl;
    }

    /**
     * onStart, onResume, onPause and onViewStateRestored also pass the fragment to
     * Ensighten.processView after the superclass call.
     */
    @Override
    public void onResume() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);

        super.onResume();
        Ensighten.processView(this, "onResume");
    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);

        // Cleared only if it still points at this instance, so destroying an older instance does
        // not wipe the pointer a newer one set.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});

        super.onConfigurationChanged(newConfig);
        // Check if the Fragment is still in process of being added
        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        // Added after every configuration change; it removes itself on its first call, so it runs
        // once per change.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Ensighten.evaluateEvent(this, "onGlobalLayout", null);

                mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Exits when the fragment is no longer added; nothing else follows this check.
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});

        super.onActivityCreated(bundle);
    }

    /**
     * Forwards the request code, result code and data unchanged.
     */
    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        EnsightenActivityHandler
                .onLifecycleMethod(this, "onActivityResult", new Object[]{i, i1, intent});

        super.onActivityResult(i, i1, intent);
    }

    @Override
    public void onDestroyView() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);

        // Cleared only when the static root is this fragment's own view, so a newer instance's
        // view is kept.
        if (mRootView == getView()) {
            mRootView = null;
        }
        super.onDestroyView();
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
}
