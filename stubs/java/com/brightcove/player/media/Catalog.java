/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the video catalog. No
 * catalog service is reachable from this stand-in, so each look-up reports that as its error.
 */
package com.brightcove.player.media;

public class Catalog {
    private final String accessToken;

    public Catalog(String accessToken) {
        this.accessToken = accessToken;
    }

    public void findVideoByReferenceID(String referenceId, VideoListener listener) {
        listener.onError("video catalog not reachable: " + referenceId);
    }
}
