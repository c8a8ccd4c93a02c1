/*
 * Exercises the guide tab of the main screen: the ranked list, the paywall on 2016, map pins and
 * their overlay card, favourites, the detail pager, stale saved names and distances once location
 * is granted. openGuide launches the app, taps the guide tab and then a year, settling after each.
 * settle alternates 50 ms looper steps with drawing the decor view onto a bitmap, then hands over
 * to StartRunner.settle. tap, find, pins and cards read the view tree by shown text, content
 * description and list card.
 */
package com.ixrovex.universalnews.specialsection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.authentication.inapppurchases.OffersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import host.DeviceLocationManager;
import start.StartRunner;

// The restaurant guide, reached as a reader reaches it: the app starts from the launcher and the
// reader taps the guide's tab on the main screen. The reader has no account and no JGold access.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SpecialSectionTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = StartRunner.returningReader();
    }

    private android.content.SharedPreferences prefs() {
        // The preferences file holding the guide's favourites and its last panel; one test seeds
        // it before launch.
        return app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the app and opens the guide's tab, then its year. */
    private Activity openGuide(String year) throws Exception {
        Activity main = StartRunner.launch(app);
        tap(main, "Best Restaurants");
        settle(main);
        tap(main, year);
        settle(main);
        return main;
    }

    /** Runs the main looper as StartRunner does, drawing the screen meanwhile as a device does
     *  (the pagers' scrolls move on when drawn). */
    static void settle(Activity main) throws Exception {
        // Twenty rounds of 50 ms move the looper clock 1 second in all, with a draw after each
        // round so that the pagers' scrolls move on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 1000, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
        StartRunner.settle(main);
    }

    static String screen(Activity main) {
        return StartRunner.visibleText(main.getWindow().getDecorView());
    }

    /** Taps the shown text (or what holds it and takes taps). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text to the nearest clickable ancestor. If no shown view has the
        // text, find returns null and this line throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        // contentEquals demands the whole text, not a prefix; the first shown match in depth-first
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map's pins by their titles (the user's dot has none). */
    static List<View> pins(View view, List<View> pins) {
        // Any shown view with a content description counts as a pin, which leaves out the user's
        // dot; the search then continues into its children as well.
        if (view.getContentDescription() != null && view.isShown()) {
            pins.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pins(((ViewGroup) view).getChildAt(i), pins);
            }
        }
        return pins;
    }

    static View pin(Activity main, String title) {
        // Throws an error naming the title if no shown pin has it, so a missing pin fails with a
        // clear message.
        for (View pin : pins(main.findViewById(R.id.jgold_map), new ArrayList<View>())) {
            if (title.contentEquals(pin.getContentDescription())) {
                return pin;
            }
        }
        throw new AssertionError("no pin " + title);
    }

    /** "rank name" of each card of the shown list, in order. */
    static List<String> cards(View list) {
        // Only attached RecyclerView children are read, so cards scrolled out of view are left
        // out, and rows without cell_title are skipped. Each entry is the rank and the title
        // joined by a space, for example "1 Test Kitchen Grill".
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.sectionRecyclerView);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View card = recycler.getChildAt(i);
            if (card.findViewById(R.id.cell_title) != null) {
                cards.add(((TextView) card.findViewById(R.id.special_section_list_rank)).getText() + " "
                        + ((TextView) card.findViewById(R.id.cell_title)).getText());
            }
        }
        return cards;
    }

    @Test
    public void the2015ListShowsTheRestaurantsByRank() throws Exception {
        Activity main = openGuide("2015");

        assertEquals(List.of("1 Test Kitchen Grill", "2 Demo Dumpling Bar"), cards(main.findViewById(R.id.list_container)));
        assertTrue(screen(main).contains("400 E 1st St, Los Angeles, CA 90012"));
    }

    @Test
    public void the2016GuideStaysBehindThePaywallForAReaderWithoutAccess() throws Exception {
        Activity main = openGuide("2015");
        // The 2016 tab is tapped while 2015 is open, so the 2015 list stays laid out under the
        // paywall.
        tap(main, "2016");
        settle(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.special_section_paywall_container).getVisibility());
        assertFalse(screen(main).contains("Sample Noodle House"));
        // a tap on the paywall's blank part, over the first card of the 2015 list under it, opens nothing
        int[] card = new int[2];
        ((RecyclerView) main.findViewById(R.id.list_container).findViewById(R.id.sectionRecyclerView)).getChildAt(0)
                .getLocationOnScreen(card);
        View screen = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, card[0] + 10, card[1] + 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, card[0] + 10, card[1] + 10, 0));
        settle(main);
        // vpPager exists only once a detail pager is open, so null shows the touch never reached
        // the card.
        assertNull(main.findViewById(R.id.vpPager));
        // Get access leads to the offers, for the guide.
        tap(main, "Get access");
        Intent offers = shadowOf(main).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        // The offers intent must carry k_jgold_enabled set to true.
        assertTrue(offers.getBooleanExtra("k_jgold_enabled", false));
    }

    @Test
    public void theMapPlacesOnePinPerRestaurantAndATapShowsItsCard() throws Exception {
        Activity main = openGuide("2015");
        main.findViewById(R.id.button_special_section_map).performClick();
        settle(main);

        List<String> titles = new ArrayList<>();
        for (View pin : pins(main.findViewById(R.id.jgold_map), new ArrayList<View>())) {
            titles.add(String.valueOf(pin.getContentDescription()));
        }
        // The pins follow the 2015 list order, one per restaurant.
        assertEquals(List.of("Test Kitchen Grill", "Demo Dumpling Bar"), titles);
        View card = main.findViewById(R.id.map_overlay_card);
        assertEquals(View.GONE, card.getVisibility());

        pin(main, "Demo Dumpling Bar").performClick();
        settle(main);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Demo Dumpling Bar", ((TextView) card.findViewById(R.id.cell_title)).getText().toString());
        assertEquals("500 N Spring St, Los Angeles, CA 90012", ((TextView) card.findViewById(R.id.cell_address)).getText().toString());
    }

    @Test
    public void aSavedRestaurantAppearsInTheFavouritesTab() throws Exception {
        Activity main = openGuide("2015");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_container).findViewById(R.id.sectionRecyclerView);
        // The second attached child is the rank-2 card; after saving it, the favourites tab must
        // list it alone.
        list.getChildAt(1).findViewById(R.id.cell_button_save).performClick();
        settle(main);

        main.findViewById(R.id.button_special_section_fav).performClick();
        settle(main);
        assertEquals(List.of("2 Demo Dumpling Bar"), cards(main.findViewById(R.id.fav_container)));
    }

    @Test
    public void theDetailPagerOpensOnTheTappedRestaurant() throws Exception {
        Activity main = openGuide("2015");
        tap(main, "Demo Dumpling Bar");
        settle(main);

        ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
        // The pager holds both 2015 restaurants and opens on the tapped one at index 1; only that
        // page's description is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String shown = screen(main);
        assertTrue(shown, shown.contains("Soup dumplings folded to order."));
        assertFalse(shown, shown.contains("Charcoal-grilled skewers and cold beer."));
    }

    // A saved name that the guide no longer lists leaves an empty place in the favourites; the
    // others still show and open.
    @Test
    public void aSavedNameTheGuideNoLongerHasIsSkipped() throws Exception {
        // Seeds the 2015 favourites with a name the list lacks and makes favourites the last
        // panel, so the guide opens on it. Set.of has no fixed order, and the test relies on none.
        prefs().edit().putStringSet("prefs_special_section_fav_items_2015", Set.of("Closed Diner", "Demo Dumpling Bar"))
                .putString("prefs_special_section_last_panel", "prefs_special_section_favorite").commit();
        Activity main = openGuide("2015");

        assertEquals(List.of("2 Demo Dumpling Bar"), cards(main.findViewById(R.id.fav_container)));
        tap(main, "Demo Dumpling Bar");
        settle(main);
        // The pager built from favourites has one page, so the unknown name adds none.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter().getCount());
    }

    // The map card of a restaurant without hours shows none, even after a card that had some.
    @Test
    public void aCardWithoutHoursShowsNoneAfterOneWithHours() throws Exception {
        Activity main = openGuide("2015");
        main.findViewById(R.id.button_special_section_map).performClick();
        settle(main);
        pin(main, "Test Kitchen Grill").performClick();
        settle(main);
        // The same hours view is reused across pins, so the second tap must hide it rather than
        // keep the first card's hours.
        View hours = main.findViewById(R.id.map_overlay_card).findViewById(R.id.cell_hours);
        assertEquals(View.VISIBLE, hours.getVisibility());

        pin(main, "Demo Dumpling Bar").performClick();
        settle(main);
        assertEquals(View.GONE, hours.getVisibility());
        assertFalse(screen(main).contains("Daily noon-10 p.m."));
    }

    // Location: the guide asks for the permission; once granted, with a location provider on, the
    // cards tell how far each restaurant is; when the providers go off (the GPS tells it stopped),
    // they no longer do.
    @Test
    public void withLocationOnTheCardsTellTheDistance() throws Exception {
        Activity main = openGuide("2015");
        main.findViewById(R.id.button_special_section_map).performClick();
        settle(main);
        // Opening the map requests coarse location with request code 13, which the test passes
        // back to onRequestPermissionsResult after granting it.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(13, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(13, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle(main);
        pin(main, "Test Kitchen Grill").performClick();
        settle(main);
        TextView distance = (TextView) main.findViewById(R.id.map_overlay_card).findViewById(R.id.cell_distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // From the city centre, where the reader stands until a location comes.
        assertEquals("0.63 mi", distance.getText().toString());

        // The page listens to the GPS once, however often it comes back (each year tap and resume).
        DeviceLocationManager locations = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));
        tap(main, "2015");
        settle(main);
        assertEquals(1, locations.gpsStatusListeners.size());

        // All three providers are turned off and then each listener is told the GPS stopped, after
        // which the next card's distance must be hidden.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        for (GpsStatus.Listener listener : locations.gpsStatusListeners) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }
        settle(main);
        pin(main, "Demo Dumpling Bar").performClick();
        settle(main);
        distance = (TextView) main.findViewById(R.id.map_overlay_card).findViewById(R.id.cell_distance);
        assertEquals(View.GONE, distance.getVisibility());
    }
}
