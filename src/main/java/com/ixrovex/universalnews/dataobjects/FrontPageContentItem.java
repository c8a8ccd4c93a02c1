package com.ixrovex.universalnews.dataobjects;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ensighten.Ensighten;

/**
 * This is a wrapper for a ContentItem object, to indicate whether the item is an ad or not.
 */
public class FrontPageContentItem {

    public ContentItem contentItem;
    public boolean isAd;

    public FrontPageContentItem() {}

    public FrontPageContentItem(ContentItem cItem, boolean ad) {
        contentItem = cItem;
        isAd = ad;
    }

    @Override
    public boolean equals(Object o) {
        Ensighten.evaluateEvent(this, "equals", new Object[]{o});
        // Equality and hashCode use only the wrapped item's content id and ignore isAd. Both need
        // contentItem to be non-null, otherwise they throw.
        return o != null && getClass() == o.getClass() && contentItem.get_content_id().equals(((FrontPageContentItem) o).contentItem.get_content_id());
    }

    @Override
    public int hashCode() {
        Ensighten.evaluateEvent(this, "hashCode", null);
        // Must agree with equals, so it hashes only the content id.
        return 21 + contentItem.get_content_id().hashCode();
    }
}
