/*
 * Follows a reader from a locked story's meterwall to the offers screen and through a purchase
 * that does not go through. setUp starts the server, installs PlayStoreBilling, signs out, waits
 * for the rules, and then has a bare FragmentActivity host an AuthManagerTest.ArticleHost whose
 * story gets the meterwall. subscribe() taps Subscribe, builds OffersActivity from the recorded
 * intent and waits until every offer is laid out. The test then checks the listed offers, the
 * failed-purchase broadcast and the Answers event, and that the story is still locked afterwards.
 */
package com.ixrovex.authentication.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.management.AuthManagerTest.ArticleHost;
import com.ixrovex.subscription.util.AnswersNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Await;
import standin.PlayStoreBilling;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {
    /**
     * A news story URL on the local server, which the meter checks.
     */
    private static final String STORY = "http://127.0.0.1:8765/site/news/story-1";
    private Context context;
    private FragmentActivity reader;
    private ArticleHost article;
    /**
     * A new id for each test instance; AuthManagerTest shows that a story already read reopens
     * without the wall, so a repeated id would not be locked.
     */
    private final String storyId = "locked-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        Config.setContext(context);
        PlayStoreBilling.install(context);
        AuthManager.Instance.logOut(context);
        final boolean[] rules = {false};
        // The offers and the meter come from the rules, so the test waits until they have loaded.
        AuthManager.Instance.init(context, (response, message) -> rules[0] = true, true);
        Await.until(() -> rules[0]);

        reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        article = new ArticleHost();
        // commitNow attaches the host at once, so getActivity() is non-null when open() calls
        // AuthManager.
        reader.getSupportFragmentManager().beginTransaction().add(android.R.id.content, article).commitNow();
        article.open(storyId, STORY);
        // Every test therefore starts with the story behind the meterwall.
        assertEquals("NeedSubscribe", article.outcome);
    }

    /** Taps Subscribe on the meterwall and opens the offers screen it asks for. */
    private ActivityController<OffersActivity> subscribe() {
        article.wall.getView().findViewById(R.id.subscribe_button).performClick();
        // The wall starts the offers screen for a result, so its intent is read from the
        // activities the reader screen has started.
        IntentForResult offers = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(OffersActivity.class.getName(), offers.intent.getComponent().getClassName());
        ActivityController<OffersActivity> screen = Robolectric.buildActivity(OffersActivity.class, offers.intent).setup();
        RecyclerView grid = screen.get().findViewById(R.id.gvOffers);
        Await.until(() -> grid.getAdapter() != null);
        // One second of looper time lets the RecyclerView bind and lay out its rows, and the next
        // line checks that each adapter item has a child view, so shown() covers every offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        return screen;
    }

    /**
     * Reads the TextView with the given id from each laid-out row, in order.
     */
    private static List<String> shown(OffersActivity screen, int id) {
        RecyclerView grid = screen.findViewById(R.id.gvOffers);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The attributes of the purchase event the Answers kit was last given. */
    private static Map<?, ?> loggedPurchase() throws ReflectiveOperationException {
        // Answers keeps its events in a private list and each event keeps its attributes in a
        // private map, so both are read through reflection.
        Field events = Answers.class.getDeclaredField("events");
        Field attributes = AnswersEvent.class.getDeclaredField("attributes");
        events.setAccessible(true);
        attributes.setAccessible(true);
        Object last = null;
        for (Object event : (List<?>) events.get(Answers.getInstance())) {
            // Overwrites on each match, so the last PurchaseEvent wins; if none was logged, last
            // stays null and the attribute read below throws, failing the test.
            last = event instanceof PurchaseEvent ? event : last;
        }
        return (Map<?, ?>) attributes.get(last);
    }

    @Test
    public void offersListedAndBuyingEndsUnpaidWithTheArticleLocked() throws Exception {
        ActivityController<OffersActivity> screen = subscribe();
        OffersActivity offers = screen.get();
        assertEquals(View.GONE, offers.findViewById(R.id.offers_progress).getVisibility());
        assertEquals(View.VISIBLE, offers.findViewById(R.id.offers_login).getVisibility());
        // the service's two offers; the restaurant guide's in-app offer is not one of them here
        assertEquals(List.of("Digital monthly", "Digital yearly"), shown(offers, R.id.tvOfferText));
        assertEquals(List.of("$4.99 / Month", "$49.99 / Month"), shown(offers, R.id.bvSubscribe));

        RecyclerView grid = offers.findViewById(R.id.gvOffers);
        grid.getChildAt(0).findViewById(R.id.bvSubscribe).performClick();
        String purchase = AnswersNotification.getPurchaseIntent(context);
        // Waits among the application's recorded broadcasts for one whose action is the purchase
        // action.
        Await.until(() -> shadowOf((Application) context).getBroadcastIntents().stream().anyMatch(i -> purchase.equals(i.getAction())));
        Intent reported = shadowOf((Application) context).getBroadcastIntents().stream().filter(i -> purchase.equals(i.getAction())).findFirst().get();
        // The default is true, so this fails both when the extra is missing and when it reports
        // success.
        assertFalse(reported.getBooleanExtra(AnswersNotification.PURCHASE_SUCCESS, true));
        // the application logs it to Answers with the offer's price read from its "$4.99"
        shadowOf(Looper.getMainLooper()).idle();
        // BigDecimal.equals compares scale as well as value, so the logged price must be exactly
        // 4.99 with two decimal places.
        assertEquals(new BigDecimal("4.99"), loggedPurchase().get("itemPrice"));
        assertEquals(false, loggedPurchase().get("success"));
        // A failed purchase leaves the offers open, with RESULT_CANCELED and no subscription.
        assertFalse(offers.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offers).getResultCode());
        assertFalse(AuthManager.Instance.isSubscribed());

        // leaving the offers leaves the meterwall up, and the story stays locked
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NeedSubscribe", article.outcome);
        // Opening the same story again still gets the wall.
        article.open(storyId, STORY);
        assertEquals("NeedSubscribe", article.outcome);
    }
}
