package com.cyvarix.next.interfaces;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

/**
 * An interface that must be implemented for content callbacks.
 */
public interface ContentCompletionListener {
    /**
     * DataManager passes a new copy of the list, so the receiver may change it.
     */
    void onCompletion(ArrayList<ContentItem> data);
}
