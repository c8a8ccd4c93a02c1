/*
 * Tests fetching sections, articles, galleries, search results and followed-topic items from
 * StandInServer's sample content, then checks what the cache helpers read back. DataManager hands
 * its results to listeners that fill AtomicReferences, and await runs the main looper until those
 * are set. The DSWebCacheInterface calls, by contrast, return their lists or items directly.
 */
package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.managers.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

// Feeds fetched from the stand-in content server (stubs/content) and cached by the provider.
@RunWith(RobolectricTestRunner.class)
public class DSWebCacheInterfaceTest {
    private Context context;
    private DataManager dataManager;

    @Before
    public void startServer() throws Exception {
        // Called before each test, so the server is running before DataManager makes any request.
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Each test gets DataManager through that test's own application.
        dataManager = DataManager.getInstance(context);
    }

    @Test
    public void sectionsAreFetchedAndCached() throws Exception {
        AtomicReference<ArrayList<SectionItem>> fetched = new AtomicReference<>();
        dataManager.getSections(DataManager.DataSource.NETWORK, fetched::set);

        // The sample content has exactly three sections.
        assertEquals(3, await(fetched).size());
        List<String> cached = dataManager.getSectionNames();
        assertTrue(cached.containsAll(List.of("News", "Sports", "Entertainment")));
        // The cache maps section id "12" to "News", so the fetch stored section ids as well as
        // names.
        assertEquals("News", DSCacheAccessHelper.getSectionNameFromTribSectionId(context, "12"));
    }

    @Test
    public void sectionItemOpensAsTheFullArticleWithItsPhotos() throws Exception {
        AtomicReference<ArrayList<ContentItem>> front = new AtomicReference<>();
        dataManager.getSection(DataManager.DataSource.NETWORK, "12", front::set);
        ContentItem first = await(front).get(0);
        // An item taken from a section listing is marked incomplete, so getContentItem has to load
        // the full article.
        assertTrue(first.isIncomplete());

        AtomicReference<Object> opened = new AtomicReference<>();
        // On failure the callback stores the string "failed", so the cast below throws a
        // ClassCastException instead of the test timing out on null.
        dataManager.getContentItem(first, "12", (success, data) -> opened.set(success ? data : "failed"));
        ContentItem article = (ContentItem) await(opened);
        assertEquals("p2p-1001", article.get_content_id());
        assertEquals(2, article.get_childContentItems().length);
        // The photo URL includes the local server's host and port, as served by the sample
        // content.
        assertEquals("http://127.0.0.1:8765/ds/photos/photo-street.png",
                article.get_childContentItems()[0].getPhotoservice_url());
    }

    @Test
    public void linkedGalleryIsFetchedByIdAndCachedWithItsPhotos() {
        // The full article is returned directly; the cached copy is then read back by its id.
        ContentItem article = DSWebCacheInterface.PullSingleContentItem(context, "p2p-1004", "1000001", 0, 1,
                "full", "Gallery", true, "&tax_include=true&include_related=false", true);

        // The gallery reports three child photos.
        assertEquals(3, article.getChild_photo_count());
        ContentItem cached = DSCacheInterface.PullContentItemFromCache(context, "p2p-1004");
        assertEquals(3, cached.get_childContentItems().length);
        // The cached copy keeps the parent id that was passed in, "1000001".
        assertEquals("1000001", cached.getParent_id());
    }

    @Test
    public void searchFindsAnArticleByAWordOfItsBody() throws Exception {
        AtomicReference<ArrayList<ContentItem>> found = new AtomicReference<>();
        dataManager.performContentSearch("signal", found::set);

        // Only p2p-1002 contains the word "signal" in its body.
        assertEquals(1, await(found).size());
        assertEquals("p2p-1002", found.get().get(0).get_content_id());
    }

    @Test
    public void followedTopicItemsAreCachedUnderTheTopic() {
        ArrayList<ContentItem> items = DSWebCacheInterface.PullFollowingSectionAndCache(context, "topic-transit", 10, true);

        assertEquals(2, items.size());
        // The items are cached under the topic key itself.
        assertEquals(2, DSCacheInterface.PullContentFromCache(context, "topic-transit").size());
        // Nothing was stored under "-1", so the items went only to the topic.
        assertEquals(0, DSCacheInterface.PullContentFromCache(context, "-1").size());
    }

    /** Runs the main looper until the background task has handed its result to the listener. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep plus an idle main looper, about five seconds. It
        // returns null on timeout, and the caller's next step then fails.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
