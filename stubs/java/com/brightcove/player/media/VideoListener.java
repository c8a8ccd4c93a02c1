/*
 * Stand-in for the Brightcove player SDK (not served by any registry): told of the video a catalog
 * found, or of its error.
 */
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public interface VideoListener {
    void onVideo(Video video);

    void onError(String error);
}
