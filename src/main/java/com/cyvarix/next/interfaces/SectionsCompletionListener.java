package com.cyvarix.next.interfaces;

import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;

/**
 * An interface that must be implemented for section callbacks.
 */
public interface SectionsCompletionListener {
    /**
     * Not called if the request is cancelled, because AsyncTask then skips onPostExecute.
     */
    void onCompletion(ArrayList<SectionItem> contentItems);
}
