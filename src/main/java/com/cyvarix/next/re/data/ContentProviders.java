package com.cyvarix.next.re.data;

import com.cyvarix.next.data.DSCacheContentProvider;

/**
 * Holds the app's provider subclass, which adds nothing of its own.
 */
public final class ContentProviders {

    /**
     * DS cache content provider registered for this app.
     */
    public static final class REDSCacheContentProvider extends DSCacheContentProvider {

    }
}
