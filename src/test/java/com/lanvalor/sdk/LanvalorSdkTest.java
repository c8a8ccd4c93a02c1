/*
 * Runs the ad SDK under Robolectric against StandInServer, which is started once for the class.
 * The SDK keeps its state in static singletons, so freshSdk clears them by reflection and
 * initializes the SDK again before each test, and StartedServices.run then carries out the
 * IntentServices the SDK starts. Placement tests use addPlacement with a RetryOnce listener that
 * re-targets a failed view once, and findText searches the resulting view tree for the ad's title.
 * The other tests build templates and placements from inline JSON through inflate and placement,
 * then check binding, parsing and layout directly.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalor.sdk.format.FormatFactory;
import com.lanvalor.sdk.mantis.ImageViewDetails2;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TemplateDetailsParser;
import com.lanvalor.sdk.mantis.TemplateViewInflater;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.PlacementParser;
import com.lanvalor.sdk.model.VideoAd;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The lanvalor SDK against the stand-in ad server (stubs/ads/lanvalor): start-up, the in-article
 * placement, its click-through, the wrapper view, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LanvalorSdkTest {
    /**
     * Template views that the two binding tests start from: a callout text, a retargeting icon
     * image and the main container; each test appends the views its format adds, such as a window
     * for format 15.
     */
    private static final String BASICS = "{\"type\":\"text\",\"name\":\"placementCallout\",\"role\":\"callout\"},"
            + "{\"type\":\"image\",\"name\":\"retargetingIcon\"},{\"type\":\"container\",\"name\":\"mainContainer\"}";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    /** The SDK keeps its state in singletons, which outlive a test in Robolectric's sandbox. */
    @Before
    public void freshSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshSdk(app);
    }

    /** Drops the SDK's singletons, left from an earlier test, and initializes it again for app. */
    public static void freshSdk(Application app) throws Exception {
        // Each pair is a class name and a static field name. Setting the field to null drops the
        // held object, and clearing LocalBroadcastManager's instance keeps receivers registered by
        // an earlier test from getting this test's broadcasts.
        String[][] singletons = {{"com.lanvalor.sdk.YMSdk", "instance"},
                {"com.lanvalor.sdk.DisplaySettings", "instance"},
                {"com.lanvalor.sdk.TemplateStorage", "instance"},
                {"com.lanvalor.sdk.DeviceInfoCollector", "instance"},
                {"com.lanvalor.sdk.model.PlacementDataManager", "instance"},
                {"com.lanvalor.sdk.model.TemplateManager", "instance"},
                {"com.lanvalor.sdk.model.AssetManager2", "instance"},
                {"com.lanvalor.sdk.controller.AdController", "controllers"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            // A renamed class or field makes Class.forName or getDeclaredField throw, so the test
            // fails instead of running with an earlier test's state.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The target is null because every field in the list is static.
            field.set(null, null);
        }
        // This static map is not in the singleton list, so it is emptied here;
        // initializeReadsTheConfiguration checks that it is filled again.
        ServerConfigParser.templateUrlsByFormat.clear();
        YMSdk.initialize(app, app.getString(R.string.lanvalor_app_id));
    }

    @Test
    public void initializeReadsTheConfiguration() throws Exception {
        StartedServices.run(app);

        // The map is keyed by format, then by a number; the entry for 280 under "18_1" must end
        // with the server's feature template path.
        assertTrue(ServerConfigParser.templateUrlsByFormat.get("18_1").get(280)
                .endsWith("/ads/lanvalor/files/feature_template.json"));
        assertTrue(AssetManager2.getInstance().isAssetCached("com.lanvalor.sdk.PLAY_BUTTON"));
    }

    @Test
    public void placementShowsTheAdsTitle() throws Exception {
        // addPlacement already ran the services once; this second run carries out the placement
        // request the new view started.
        YMPlacementView placementView = addPlacement("article", new RetryOnce("article"));
        StartedServices.run(app);

        assertNotNull(findText(placementView, "Deep Dish Week"));
    }

    @Test
    public void clickOpensTheClickThroughUrl() throws Exception {
        YMPlacementView placementView = addPlacement("article", new RetryOnce("article"));
        StartedServices.run(app);

        findText(placementView, "Deep Dish Week").performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // endsWith leaves the scheme, host and port of the click-through URL unchecked.
        assertTrue(opened.getDataString().endsWith("/ads/lanvalor/click/cr-1001"));
    }

    /** As the article screen does: a placement that fails is retried once, with the default one. */
    @Test
    public void failedPlacementRetriedWithTheDefaultShowsIt() throws Exception {
        // The first failure makes RetryOnce switch the view to "article", so the title can appear
        // only if the retried request ran.
        YMPlacementView placementView = addPlacement("no-such-placement", new RetryOnce("article"));
        StartedServices.run(app);

        assertNotNull(findText(placementView, "Deep Dish Week"));
    }

    /** The article screen's retry repeats the id when that was the default already. */
    @Test
    public void failedPlacementRetriedWithItselfIsRequestedAgain() throws Exception {
        RetryOnce retry = new RetryOnce("no-such-placement");
        addPlacement("no-such-placement", retry);
        StartedServices.run(app);

        // Both the first request and the retry fail; the second failure does not re-target, so the
        // count stops at 2 instead of retrying forever.
        assertEquals(2, retry.failures);
    }

    @Test
    public void configurationViewWrapsItsHeaderAndFooterPlacements() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        YMConfigurationView infoView = new YMConfigurationView.Builder(activity).addPlacementId("section").build();
        activity.setContentView(infoView);
        StartedServices.run(app);

        // The configuration view's first child is the wrapper, the wrapper's first child is the
        // header, and the header's first child is an image whose drawable is set once the services
        // have fetched it.
        YMWrapperView wrapper = (YMWrapperView) infoView.getChildAt(0);
        ViewGroup header = (ViewGroup) wrapper.getChildAt(0);
        assertNotNull(((ImageView) header.getChildAt(0)).getDrawable());

        // The screen built again asks for the wrapper again and gets it.
        YMConfigurationView again = new YMConfigurationView.Builder(activity).addPlacementId("section").build();
        // Replacing the content view and running the services again checks that a second request
        // for the same placement id also yields a header image.
        activity.setContentView(again);
        StartedServices.run(app);
        ViewGroup headerAgain = (ViewGroup) ((YMWrapperView) again.getChildAt(0)).getChildAt(0);
        assertNotNull(((ImageView) headerAgain.getChildAt(0)).getDrawable());
    }

    @Test
    public void placementRequestCarriesTheDeviceAndApp() throws Exception {
        // init with app supplies the package name and build values that the JSON below is compared
        // against.
        DeviceInfoCollector.getInstance().init(app);
        RequestData request = new RequestData();
        request.setSystemInfo(DeviceInfoCollector.getInstance().getDeviceInfo());
        request.setPlacementIds(Collections.singletonList("article"));

        JSONObject json = request.toJson();
        // bi carries the package name, syv the release string and sya the API level, as these
        // assertions pin them.
        assertEquals(app.getPackageName(), json.getString("bi"));
        assertEquals(Build.VERSION.RELEASE, json.getString("syv"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("sya"));
    }

    @Test
    public void stagingSwitchesTheHosts() {
        ApiUrls.setUseStaging(true);
        // finally turns staging off even when the assertion fails, because the setting is made
        // through a static call and would otherwise reach later tests.
        try {
            assertTrue(ApiUrls.getAdsUrl().contains("ads.stg."));
        } finally {
            ApiUrls.setUseStaging(false);
        }
        assertTrue(ApiUrls.getAdsUrl().contains("/ads.adnetwork."));
    }

    /** Format 15 is the image-only ad in a window; 20 is the video. */
    @Test
    public void imageOnlyFormatBindsItsAd() throws Exception {
        TemplateController template = inflate(BASICS + ",{\"type\":\"window\",\"name\":\"mainWindow\"}");
        Placement placement = placement(15, "\"image\":\"http://localhost/window.png\"", "");

        // There is no assertion: the test passes when bind returns without throwing for an
        // image-only ad in a window template.
        new FormatFactory().createFormat(15).bind(template, placement);
    }

    @Test
    public void emptyLoopingCarouselBinds() throws Exception {
        TemplateController template = inflate(BASICS + ",{\"type\":\"carousel\",\"name\":\"carouselList\"},"
                + "{\"type\":\"image\",\"name\":\"carouselIcon\"},{\"type\":\"text\",\"name\":\"carouselTitle\"}");
        // An empty items list with loop set to true is the edge case: binding must not throw when
        // there is nothing to loop over.
        Placement placement = placement(21,
                "\"swipe_header_logo\":\"http://localhost/logo.png\",\"highlight\":false,\"loop\":true", ",\"items\":[]");

        new FormatFactory().createFormat(21).bind(template, placement);
    }

    @Test
    public void videoAdWithAStaticImageKeepsItsPreview() throws Exception {
        Placement placement = placement(20, "\"video_upload\":\"http://localhost/v.mp4\",\"image_type\":\"static\","
                + "\"static_image\":\"http://localhost/still.png\"", "");

        // image_type "static" with a static_image URL must give the STATIC_IMAGE preview type,
        // even though a video URL is also given.
        assertEquals(VideoAd.PreviewType.STATIC_IMAGE, ((VideoAd) placement.getAdvertisements().get(0)).getPreviewType());
    }

    @Test
    public void aRecycledImageViewKeepsTheImageOfItsLastPresenter() {
        com.lanvalor.sdk.mantis.ImageView view = new com.lanvalor.sdk.mantis.ImageView(app);
        ImageViewPresenter earlier = new ImageViewPresenter(new ImageViewDetails2());
        earlier.attachView(view);
        // Two presenters attach to one view in turn, as when a view is recycled; the second one
        // now owns the view.
        new ImageViewPresenter(new ImageViewDetails2()).attachView(view);
        AssetManager2.getInstance().cacheBitmap("http://localhost/earlier.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        // The bitmap is cached before the callback, so the earlier presenter could find it; the
        // null drawable shows that it no longer sets images on a view it has lost.
        earlier.onAssetDownloaded("http://localhost/earlier.png");

        assertNull(view.getDrawable());
    }

    @Test
    public void viewWithoutDimensionsIsShown() throws Exception {
        TemplateController template = inflate("{\"type\":\"text\",\"name\":\"t\"}");

        // The text view declares no width or height; resizing the template must still leave it
        // visible.
        template.onSizeChanged(320, 100);

        assertEquals(View.VISIBLE, template.getView().getVisibility());
    }

    @Test
    public void textKeepsBothAlignments() throws Exception {
        TemplateController template = inflate(
                "{\"type\":\"text\",\"name\":\"t\",\"horizontalAlign\":\"center\",\"verticalAlign\":\"bottom\"}");

        TextView text = (TextView) template.getPresenter("t").getView();
        // The center and bottom alignments combine into one gravity value, so neither overwrites
        // the other.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, text.getGravity());
    }

    /** Adds a placement view to a screen, as the article screen does. */
    private YMPlacementView addPlacement(String placementId, RetryOnce listener) throws Exception {
        // Running the services first lets initialization finish before the view asks for a
        // placement.
        StartedServices.run(app);
        Activity activity = Robolectric.setupActivity(Activity.class);
        YMPlacementView placementView = new YMPlacementView.Builder(activity)
                .placementId(placementId).listener(listener).build();
        // The listener needs the view to re-target it on failure, and the view exists only after
        // build, so it is set afterwards.
        listener.view = placementView;
        activity.setContentView(placementView);
        return placementView;
    }

    /**
     * Counts display failures and, on the first one only, switches the view to retryId; later
     * failures are counted without a retry, so a retry that fails too ends the chain.
     */
    private static class RetryOnce implements YMPlacementListener {
        final String retryId;
        YMPlacementView view;
        int failures;

        RetryOnce(String retryId) {
            this.retryId = retryId;
        }

        @Override
        public void adDisplayFailed(YMException ex) {
            // The pre-increment makes the first failure compare as 1; with retryId equal to the
            // failing id, the second failure reaches 2 and is only counted.
            if (++failures == 1) {
                view.setPlacementId(retryId);
            }
        }

        @Override
        public void adDisplayed() {
        }

        @Override
        public void adLeavesApp() {
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null;
     * contentEquals compares against the CharSequence directly.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TemplateController inflate(String views) throws Exception {
        // Wraps the comma-separated view objects into a document of the form {"views":[...]},
        // parses it and inflates it for app.
        return new TemplateViewInflater().inflate(app,
                TemplateDetailsParser.parse(new JSONObject("{\"views\":[" + views + "]}")));
    }

    private static Placement placement(int format, String configurables, String more) throws Exception {
        // Builds a placement with a single ad: configurables goes inside the ad's configurables
        // object, and more is appended after the actions object, so when it is not empty it must
        // begin with a comma, as ",\"items\":[]" does.
        return new PlacementParser("pv", 1L).parsePlacement(new JSONObject("{\"placement_id\":\"p\","
                + "\"creative_format_id\":" + format + ",\"layout_data_url\":\"http://localhost/t.json\","
                + "\"ads\":[{\"cr_id\":\"c\",\"adv_id\":\"a\",\"configurables\":{" + configurables + "},"
                + "\"actions\":{\"primary\":{\"tracker_url\":\"http://localhost/click\"}}" + more + "}]}"));
    }
}
