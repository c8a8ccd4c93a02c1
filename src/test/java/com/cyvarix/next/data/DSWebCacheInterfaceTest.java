package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

// Feeds fetched from the stand-in content server (stubs/content) and cached by the provider.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSWebCacheInterfaceTest {
    private Context context;

    @Before
    public void startServer() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sectionsAreFetchedAndCached() {
        List<String> names = new ArrayList<>();
        for (SectionItem section : DSWebCacheInterface.PullSectionsAndCache(context)) {
            names.add(section.getName());
        }
        assertTrue(names.containsAll(List.of("News", "Sports", "Entertainment")));
        assertEquals(3, DSCacheInterface.PullSectionsFromCache(context).size());
        assertEquals("News", DSCacheAccessHelper.getSectionNameFromTribSectionId(context, "12"));
    }

    @Test
    public void articleIsFetchedWithItsPhotosAndCached() {
        ContentItem article = DSWebCacheInterface.PullSingleContentItem(context, "p2p-1001", "1000001", 0, 1,
                "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", true);

        assertEquals("City council approves new bike lanes", article.get_title());
        assertEquals(2, article.get_childContentItems().length);
        assertEquals("http://127.0.0.1:8765/ds/photos/photo-street.png",
                article.get_childContentItems()[0].getPhotoservice_url());
        ContentItem cached = DSCacheInterface.PullContentItemFromCache(context, "p2p-1001");
        assertEquals(2, cached.get_childContentItems().length);
        assertEquals("Transit", cached.getTaxonomy().getAllTaxonomyItems().get(0).getName());
    }

    @Test
    public void searchFindsAnArticleByAWordOfItsBody() {
        ArrayList<ContentItem> found = DSContentFeedParsing.parseFeedForContentItemsArray(
                DSWebCacheInterface.RequestContentSearch(context, "signal"), "search_id");

        assertEquals(1, found.size());
        assertEquals("p2p-1002", found.get(0).get_content_id());
    }

    @Test
    public void followedTopicItemsAreCachedUnderTheTopic() {
        ArrayList<ContentItem> items = DSWebCacheInterface.PullFollowingSectionAndCache(context, "topic-transit", 10, true);

        assertEquals(2, items.size());
        assertEquals(2, DSCacheInterface.PullContentFromCache(context, "topic-transit").size());
        assertEquals(0, DSCacheInterface.PullContentFromCache(context, "-1").size());
    }
}
