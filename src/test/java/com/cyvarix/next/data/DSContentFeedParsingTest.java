/*
 * Feeds parseSingleContentItem one JSON item, with "12" as its parent id. In this item the
 * Taxonomy holds a plain string where lists would go and EmbeddedContent is an empty object. The
 * test checks that parsing still keeps the title and returns empty taxonomy and layout
 * collections.
 */
package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;


import com.cyvarix.next.data.dataobjects.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSContentFeedParsingTest {

    @Test
    public void itemWithoutTaxonomyOrEmbeddedArraysIsStillParsed() {
        ContentItem item = DSContentFeedParsing.parseSingleContentItem("{\"Id\":\"p2p-7\",\"Type\":\"Article\","
                + "\"Title\":\"Kept\",\"Taxonomy\":{\"Topics\":\"none\"},\"EmbeddedContent\":{}}", "12");

        assertEquals("Kept", item.get_title());
        // Empty, not null, because getAllTaxonomyItems is called on the result.
        assertEquals(0, item.getTaxonomy().getAllTaxonomyItems().size());
        assertEquals(0, item.getEmbeddedContent().getLayoutItems().length);
    }
}
