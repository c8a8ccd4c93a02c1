/*
 * Declares the callbacks through which a caller receives content results: item lists, single
 * items, a not-received signal and completion. Each callback is tagged with the request id and the
 * caller's custom data.
 */
package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

public interface DSCallbacks {

    public void onContentItemsReceived(ArrayList<ContentItem> contentArray, String requestId, Object customData);
    public void onContentItemReceived(ContentItem contentItem, String requestId, Object customData);
    public void onContentItemsComplete(ArrayList<ContentItem> contentArray, String requestId, Object customData);
    public void onContentItemNotReceived(String requestId, Object customData);
    public void onContentItemComplete(ContentItem contentItem, String requestId, Object customData);

}
