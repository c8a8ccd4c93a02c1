/*
 * Tests article reading end to end: opening stories from cards, the free-article meter and its
 * wall, the cart-abandon ad, saving, sharing, search, topics, links, push-opened article screens,
 * house ads and the gallery header. Static helpers here, which other tests also use, find views by
 * shown text, read the article pager's current page and settle the activity after each action.
 * Before each test the SDK is reset and the meter count zeroed. After each test every followed
 * topic is unfollowed, so state from one test does not reach the next.
 */
package com.ixrovex.universalnews.contentdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ixrovex.authentication.CartAbandonActivity;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.util.Constants;
import com.lanvalor.sdk.LanvalorSdkTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import start.StartRunner;

// Reading articles, each screen reached the way the app reaches it (the main screen's cards and
// menus, a push that opens the main screen), against the stand-in server and the sample content.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReadingArticlesTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = StartRunner.returningReader();
        LanvalorSdkTest.freshSdk(app);
        // The meter count lives in the auth manager's storage, which outlives the test in the sandbox.
        AuthManager.Instance.getAuthStorage(app).putInt("premCnt", 0);
    }

    /**
     * Runs after every test, failing ones included. The loop walks a copy of the followed topics,
     * so unfollowing does not change the collection being iterated.
     */
    @After
    public void unfollowTopics() {
        // The topic manager is a singleton, which outlives the test in Robolectric's sandbox.
        for (TaxonomyItem topic : new ArrayList<>(((UniversalNewsApplication) app).getTopicManager().getFollowedTopics())) {
            ((UniversalNewsApplication) app).getTopicManager().unfollow(topic);
        }
    }

    /** The text view on the screen whose text is text, or null. */
    static TextView shown(View view, String text) {
        // A match needs equal text, a shown view and some part inside the window. The search is
        // depth-first, so the first match in child order wins, and null means none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()
                && view.getGlobalVisibleRect(new Rect())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the shown text views under view, scrolled into sight or not. */
    static String text(View view) {
        // Unlike shown, this does not require the view to be on screen, so paragraphs scrolled out
        // of sight still count. Each text is followed by a newline.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The article page that the article pager shows. */
    static View page(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager scrolls by whole pages, and child order need not follow page order. The
            // page in view is therefore the child whose left edge equals the scroll offset: with
            // 1080-px pages at scrollX 1080, it is the child at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no article page shown");
    }

    /** Starts the app to its main screen, shows the section tab at index and taps the card titled title. */
    private Activity openFromMainScreen(int tab, String title) throws Exception {
        Activity main = StartRunner.launch(app);
        showTab(main, tab);
        return openCard(main, title);
    }

    static Activity openCard(Activity main, String title) throws Exception {
        View card = shown(main.getWindow().getDecorView(), title);
        // Walks up from the title to the enclosing card_view, whose click opens the article. A
        // null title or a missing card ends in an exception.
        while (card.getId() != R.id.card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        StartRunner.settle(main);
        return main;
    }

    /**
     * With smoothScroll false the page switches at once, so settle only has to run the new page's
     * loading.
     */
    static void showTab(Activity main, int index) throws Exception {
        ((ViewPager) main.findViewById(R.id.s2s_view_pager)).setCurrentItem(index, false);
        StartRunner.settle(main);
    }

    static void swipeTo(Activity main, int index) throws Exception {
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(index, false);
        StartRunner.settle(main);
    }

    static void back(Activity main) throws Exception {
        main.onBackPressed();
        StartRunner.settle(main);
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Tab indexes in the default order: Saved, Best Restaurants, News, Sports, Entertainment.
     */
    private static final int NEWS = 2, SPORTS = 3, ENTERTAINMENT = 4;

    @Test
    public void articleOpenedFromItsCardShowsItsBodyAndTheNextOneASwipeAway() throws Exception {
        Activity main = openFromMainScreen(NEWS, "City council approves new bike lanes");

        // text collects every shown text on the current page, including off-screen paragraphs.
        String article = text(page(main));
        assertTrue(article, article.contains("The council voted 40-9 on Wednesday to build protected bicycle lanes"));
        assertTrue(article, article.contains("Work starts in June and should end before the first snow."));
        assertTrue(article, article.contains("Copyright © 2016, RedEye"));
        // the lanvalor placement "article" after the second paragraph
        assertTrue(article, article.contains("Deep Dish Week"));

        // Index 1 of the article pager is the next story in the section.
        swipeTo(main, 1);
        article = text(page(main));
        assertTrue(article, article.contains("Riders waited up to twenty minutes on crowded platforms"));
    }

    /** Taps the meterwall's Read now on the article shown: the wall goes and the count goes up. */
    static void readNow(Activity main) throws Exception {
        page(main).findViewById(R.id.read_now_button).performClick();
        StartRunner.settle(main);
        // The wall of the page in view must be GONE after the click.
        assertEquals(View.GONE, page(main).findViewById(R.id.article_detail_meterwall_container).getVisibility());
    }

    /** Reads the three metered sports stories, one after the other in the pager, then opens a fourth. */
    private Activity spendTheMeter() throws Exception {
        Activity main = openFromMainScreen(SPORTS, "Watch the walk-off double");
        // The first metered story reports 0 of 3 read. Each readNow spends one, so after three
        // stories the count is 3.
        assertTrue(text(page(main)), text(page(main)).contains("You have read 0 of 3 free articles."));
        readNow(main);
        swipeTo(main, 1);
        readNow(main);
        swipeTo(main, 2);
        readNow(main);
        // Back returns to the main screen so that a story from another section can be opened as
        // the fourth.
        back(main);
        showTab(main, NEWS);
        return openCard(main, "City council approves new bike lanes");
    }

    @Test
    public void meterRefusesAnArticlePastTheFreeCount() throws Exception {
        Activity main = spendTheMeter();

        // With the meter spent, the wall hides its read buttons and shows only the single
        // subscription button.
        View wall = page(main).findViewById(R.id.article_detail_meterwall_container);
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.subscription_meter_buttons).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.subscription_meter_button).getVisibility());
        // the photo header above it is all that shows: the wall, opaque, lies over the body
        Rect covered = new Rect(), paragraph = new Rect();
        wall.getGlobalVisibleRect(covered);
        shown(page(main), "The council voted 40-9 on Wednesday to build protected bicycle lanes on three downtown streets.")
                .getGlobalVisibleRect(paragraph);
        // The paragraph's visible rectangle must lie wholly inside the wall's, proving the wall
        // covers the body. Both rectangles are printed if it doesn't.
        assertTrue(paragraph + " " + covered, covered.contains(paragraph));
    }

    // Past the meter, Subscribe offers an ad to watch for the device's advertising id; the ad's credit
    // lets the story through, while billing still answers unpaid.
    @Test
    public void watchingTheCartAbandonAdLetsTheStoryThrough() throws Exception {
        Activity main = spendTheMeter();
        // Subscribe starts the offers screen for a result. Robolectric records that start without
        // running it, so the screen is built from the intent by hand.
        page(main).findViewById(R.id.subscription_meter_button).performClick();
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        StartRunner.settle(offers);
        assertTrue(StartRunner.visibleText(offers.getWindow().getDecorView()).contains("Watch an Ad"));
        RecyclerView grid = offers.findViewById(R.id.gvOffers);
        // The last offer in the grid is taken as the ad offer, and its button starts the
        // cart-abandon screen for a result.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.bvSubscribe).performClick();

        CartAbandonActivity ad = Robolectric.buildActivity(CartAbandonActivity.class,
                shadowOf(offers).getNextStartedActivityForResult().intent).setup().get();
        WebView web = ad.findViewById(R.id.webviewAd);
        // the page's part: once loaded it is handed the ad, then reports the credit and the close
        WebViewClient adPage = shadowOf(web).getWebViewClient();
        // Calling onPageFinished directly makes the screen hand the ad to the page, which shows in
        // the last loaded URL.
        adPage.onPageFinished(web, "file:///android_asset/html/trueX.html");
        String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.advertising_id_key), null);
        String started = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must name the ad and the advertising id from the default preferences. A
        // null id fails at once.
        assertTrue(started, deviceId != null && started.contains("sample-cart-abandon-1") && started.contains(deviceId));
        // The page's two custom-scheme URLs are fed in order: the credit first, then the close.
        adPage.shouldOverrideUrlLoading(web, "CartAbandon:engagement:onCredit");
        adPage.shouldOverrideUrlLoading(web, "CartAbandon:activity:onClose");
        StartRunner.settle(main);

        assertEquals(View.GONE, page(main).findViewById(R.id.article_detail_meterwall_container).getVisibility());
        // The ad's credit alone lifts the wall, and the reader is still not a subscriber.
        assertFalse(AuthManager.Instance.isSubscribed());
    }

    /** Drags a finger up the screen from fromY to toY at x. */
    static void drag(Activity activity, int x, int fromY, int toY) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // All events share the down time now, and their event times advance by 10 ms per step.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves split the drag evenly. From 120 to 20 px below the top, the moves land at
            // 110, 100, and so on down to 20, in integer steps of 10 px.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
        }
        // The up event comes 10 ms after the last move, at toY. Moving the finger up asks the view
        // to scroll its content down.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x, toY, 0));
        StartRunner.settle(activity);
    }

    // A story without a photo shows its top where the header would be; while the wall is up a drag
    // there scrolls nothing, and once Read now lets the story through, the drag scrolls its body.
    @Test
    @Config(qualifiers = "h470dp")
    public void meterwallKeepsTheBodyOfAStoryWithoutPhotoFromScrolling() throws Exception {
        Activity main = openFromMainScreen(SPORTS, "Watch the walk-off double");
        // Index 2 is the third sports story, which is still behind its wall.
        swipeTo(main, 2);
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.article_detail_meterwall_container).getVisibility());
        View scroll = page(main).findViewById(R.id.article_content_scroll_container);

        int[] top = new int[2];
        scroll.getLocationOnScreen(top);
        // A 100 px upward drag that starts 120 px below the scroll container's top.
        drag(main, 100, top[1] + 120, top[1] + 20);
        // While the wall is up, scrollY stays 0.
        assertEquals(0, scroll.getScrollY());

        readNow(main);
        drag(main, 100, top[1] + 120, top[1] + 20);
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void savedArticleIsListedInTheSavedSection() throws Exception {
        // The save manager is a singleton that outlives other tests' saves: it rereads this test's store.
        ((UniversalNewsApplication) app).getSaveManager().unsave("p2p-1001");
        Activity main = openFromMainScreen(NEWS, "City council approves new bike lanes");
        menu(main).performIdentifierAction(R.id.action_save, 0);
        StartRunner.settle(main);
        // Icon level 1 shows the saved state.
        assertEquals(1, menu(main).findItem(R.id.action_save).getIcon().getLevel());

        back(main);
        // Tab 0 is Saved, and only the story saved here should be listed.
        showTab(main, 0);
        String saved = StartRunner.visibleText(main.getWindow().getDecorView());
        assertTrue(saved, saved.contains("City council approves new bike lanes"));
        assertFalse(saved, saved.contains("Late trains frustrate morning commuters"));
    }

    @Test
    public void shareCarriesTheShortLink() throws Exception {
        addMessagingApp();
        Activity main = openFromMainScreen(NEWS, "City council approves new bike lanes");
        String text = share(main);
        // The shared text is the headline, a newline, then a short link on the local server that
        // ends in word characters.
        assertTrue(text, text.matches("City council approves new bike lanes\nhttp://127\\.0\\.0\\.1:8765/short/\\w+"));
    }

    /** A messaging app that takes shared text, the one share target. */
    private void addMessagingApp() throws Exception {
        // With one matching activity, the share submenu has a single target, which share picks at
        // index 0.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, sendText);
    }

    @Test
    public void searchFindsASampleArticle() throws Exception {
        Activity main = StartRunner.launch(app);
        menu(main).performIdentifierAction(R.id.search, 0);
        StartRunner.settle(main);
        EditText query = (EditText) main.findViewById(R.id.search_query);
        query.setText("ninth inning");
        // Sending the search action to onEditorAction submits the query as the keyboard would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartRunner.settle(main);

        String found = StartRunner.visibleText(main.getWindow().getDecorView());
        assertTrue(found, found.contains("Late rally lifts the home team"));
        // The query matches only the late-rally story.
        assertFalse(found, found.contains("City council approves new bike lanes"));
        openCard(main, "Late rally lifts the home team");
        assertTrue(text(page(main)).contains("A double off the wall in the ninth inning"));
    }

    @Test
    public void followingATopicListsItsArticles() throws Exception {
        Activity main = openFromMainScreen(NEWS, "City council approves new bike lanes");
        // The follow card under the article names its topic.
        View follow = page(main).findViewById(R.id.follow_card);
        assertEquals("Transit", ((TextView) follow.findViewById(R.id.follow_text)).getText().toString());
        follow.performClick();
        StartRunner.settle(main);

        back(main);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.s2s_view_pager);
        // The followed topic becomes the last tab. Its list holds both transit stories and not the
        // sports one.
        assertEquals("Transit", tabs.getAdapter().getPageTitle(tabs.getAdapter().getCount() - 1));
        showTab(main, tabs.getAdapter().getCount() - 1);
        String topic = StartRunner.visibleText(main.getWindow().getDecorView());
        assertTrue(topic, topic.contains("City council approves new bike lanes"));
        assertTrue(topic, topic.contains("Late trains frustrate morning commuters"));
        assertFalse(topic, topic.contains("Late rally lifts the home team"));
    }

    @Test
    public void bodyLinkToAStoryOfTheSiteOpensThatStory() throws Exception {
        Activity main = openFromMainScreen(ENTERTAINMENT, "Five patios to try this weekend");
        // The paragraph's first clickable span is the link, and calling its onClick simulates a
        // tap.
        TextView paragraph = shown(page(main), "Cycling there? The council approved new bike lanes.");
        ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), ClickableSpan.class)[0].onClick(paragraph);
        StartRunner.settle(main);

        // The linked story, p2p-1001, opens in the container fragment of the same activity.
        ArticleDetailFragment opened = (ArticleDetailFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals("p2p-1001", opened.getCurrentItem().get_content_id());
        assertTrue(text(opened.getView()).contains("The council voted 40-9"));
    }

    @Test
    public void otherLinksOpenThePlayStoreOrTheWebScreen() throws Exception {
        MainActivity main = (MainActivity) StartRunner.launch(app);
        // Clears the intents left from the launch so the next one popped belongs to the link.
        shadowOf(main).clearNextStartedActivities();
        String play = "https://play.google.com/store/apps/details?id=com.example.game";
        main.onWebLinkClicked(play);
        // A store link is passed on as an intent carrying the same URL as its data.
        assertEquals(play, shadowOf(main).getNextStartedActivity().getDataString());

        String elsewhere = "http://localhost:8765/elsewhere.html";
        // Any other URL opens GenericWebFragment in the container, with the URL stored under
        // Constants.WEB_URL.
        main.onWebLinkClicked(elsewhere);
        StartRunner.settle(main);
        Fragment web = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(web instanceof GenericWebFragment);
        assertEquals(elsewhere, web.getArguments().getString(Constants.WEB_URL));
    }

    /** A push on an article: the app's push receiver starts the main screen with its id. */
    static Intent push(String p2pId) {
        // NEW_TASK is set because the intent is started from outside an activity. The extras give
        // the main screen the article id and a notification source.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("p2pid-key", p2pId).putExtra("source-key", "src-notification");
    }

    /** The screen that activity started for an article. */
    static Intent articleScreen(Activity activity) {
        Intent started;
        // Pops started intents until one targets ArticleActivity. Intents popped along the way are
        // discarded, and running out ends in an AssertionError.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ArticleActivity.class.getName())) {
                return started;
            }
        }
        throw new AssertionError("no article screen started");
    }

    /** The article screen that a push on the article opens, through the main screen. */
    private static ArticleActivity pushed(String p2pId) throws Exception {
        // The main activity handles the push and starts the article screen, which is then built
        // from that intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, push(p2pId)).setup().get();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, articleScreen(main)).setup().get();
        StartRunner.settle(article);
        return article;
    }

    @Test
    public void deepLinkOpensTheArticleScreenOnThatArticle() throws Exception {
        ArticleActivity article = pushed("p2p-1003");

        String text = StartRunner.visibleText(article.getWindow().getDecorView());
        assertTrue(text, text.contains("Late rally lifts the home team"));
        assertTrue(text, text.contains("A double off the wall in the ninth inning"));
        // an article opened from a push is free
        assertEquals(0, ((ViewGroup) article.findViewById(R.id.article_detail_meterwall_container)).getChildCount());
    }

    @Test
    public void secondDeepLinkReplacesTheArticleShownWithItsOwn() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, push("p2p-1001")).setup();
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class, articleScreen(main.get())).setup();
        StartRunner.settle(article.get());

        // The second push goes to the running main activity, and the article screen it starts is
        // delivered to the existing article screen as a new intent, not built as a new screen.
        main.newIntent(push("p2p-1003"));
        article.newIntent(articleScreen(main.get()));
        StartRunner.settle(article.get());

        String text = StartRunner.visibleText(article.get().getWindow().getDecorView());
        assertTrue(text, text.contains("Late rally lifts the home team"));
        assertFalse(text, text.contains("City council approves new bike lanes"));
        // Save keeps the article shown, and only its page listens for follows.
        menu(article.get()).performIdentifierAction(R.id.action_save, 0);
        assertTrue(((UniversalNewsApplication) app).getSaveManager().isSaved("p2p-1003"));
        assertFalse(((UniversalNewsApplication) app).getSaveManager().isSaved("p2p-1001"));
        // Exactly one receiver for the follow action means the page that was replaced has
        // unregistered its own.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(app.getPackageName() + app.getString(R.string.follow_intent))).size());
    }

    @Test
    public void deepLinkToAStoryTheServerDoesNotHaveSaysSo() throws Exception {
        ArticleActivity article = pushed("p2p-9999");

        String text = StartRunner.visibleText(article.getWindow().getDecorView());
        // p2p-9999 is not served, so the screen shows the not-available message.
        assertTrue(text, text.contains("This story is not available."));
    }

    @Test
    public void houseAdShownForAFailedBannerInTheArticleScreenOpensItsTarget() throws Exception {
        ArticleActivity article = pushed("p2p-1003");

        // The stand-in ad service has no ad; the subscription service's configuration names a house ad.
        View image = article.findViewById(R.id.dfp_adtop_container).findViewById(R.id.ad_placeholder_networkimageview);
        // The placeholder must be shown, have height and be on screen before its parent is tapped.
        assertTrue(image.isShown() && image.getHeight() > 0 && image.getGlobalVisibleRect(new Rect()));
        ((View) image.getParent()).performClick();
        // Tapping the house ad opens its target story, and the deep-link progress is hidden once
        // the story is shown.
        StartRunner.settle(article);

        String text = StartRunner.visibleText(article.getWindow().getDecorView());
        assertTrue(text, text.contains("Five patios to try this weekend"));
        assertEquals(View.GONE, article.findViewById(R.id.deep_link_progress).getVisibility());
    }

    @Test
    public void interstitialUnitOfAZoneSitsInTheBasesInterstitialFolder() {
        // Sets the ad unit base on the shared INSTANCE that the ids below are built from.
        AdMobDFP.Ad.INSTANCE.setAdUnitBase("/0000/redeye");
        assertEquals("/0000/redeye/interstitial/news", AdMobDFP.Ad.INSTANCE.getAdUnitId("news", AdMobDFP.AdType.INTERSTITIAL));
        // A leading slash on the zone gives the same id, so base and zone are joined by exactly
        // one slash. Interstitial units add an interstitial folder, and standard units do not.
        assertEquals("/0000/redeye/interstitial/news", AdMobDFP.Ad.INSTANCE.getAdUnitId("/news", AdMobDFP.AdType.INTERSTITIAL));
        assertEquals("/0000/redeye/news", AdMobDFP.Ad.INSTANCE.getAdUnitId("/news", AdMobDFP.AdType.STANDARD));
    }

    /** Chooses the only share target of the article shown and gives the text it was sent. */
    static String share(Activity main) {
        menu(main).performIdentifierAction(R.id.action_share, 0);
        // The share item's submenu lists the targets after the action has been performed.
        SubMenu targets = menu(main).findItem(R.id.action_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        // Pops the intent that the chosen target started and returns its EXTRA_TEXT.
        return shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void galleryHeaderTappedGoesFullScreenSharingItsPhotoUntilBack() throws Exception {
        addMessagingApp();
        Activity main = openFromMainScreen(NEWS, "City council approves new bike lanes");
        View header = page(main).findViewById(R.id.gallery_container_container);
        View scroll = page(main).findViewById(R.id.article_content_scroll_container);
        long now = SystemClock.uptimeMillis();
        // Sent to the scroll container, a tap 10 px above the header's bottom edge lands on the
        // header inside it.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, header.getHeight() - 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, header.getHeight() - 10, 0));
        StartRunner.settle(main);

        // The container holds the content pager, and its first child fragment is the article page.
        ArticleDetailFragment article = (ArticleDetailFragment) ((ContentPagerFragment) ((FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.container)).getChildFragmentManager().getFragments().get(0);
        MediaGalleryFragment gallery = (MediaGalleryFragment) article.getChildFragmentManager().findFragmentById(R.id.gallery_container);
        assertTrue(gallery.isFullScreen());
        // In full screen the current item is the gallery photo p2p-2001, so share sends that
        // photo's caption and link.
        assertEquals("p2p-2001", article.getCurrentItem().get_content_id());
        assertTrue(share(main).startsWith("A painted lane on Dearborn Street\nhttp://127.0.0.1:8765/short/"));

        // A back key-up sent to the page leaves full screen instead of leaving the article, and
        // share returns to the article's headline.
        page(main).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartRunner.settle(main);
        assertFalse(gallery.isFullScreen());
        assertTrue(share(main).startsWith("City council approves new bike lanes\n"));
    }
}
