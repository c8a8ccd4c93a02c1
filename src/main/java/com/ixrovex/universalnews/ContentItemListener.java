package com.ixrovex.universalnews;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

/**
 * Implement this interface if interested in being notified when content items are no longer or become available
 */
public interface ContentItemListener {

    //Called when a content item is available for viewing
    void onContentItemReceived(ContentItem item, String topicName);

    //Called when a collection of content items is available for viewing
    void onContentItemsReceived(ArrayList<ContentItem> items, String topicName);

    //Called when a content item is not longer available or there was an error
    //in attempting to retrieve it
    void onContentItemNotReceived(String topicName);
}
