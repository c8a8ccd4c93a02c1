/*
 * Stand-in for the Brightcove player SDK (not served by any registry): told of the video a catalog
 * found, or (as an ErrorListener) of its error.
 */
package com.brightcove.player.media;

import com.brightcove.player.edge.ErrorListener;
import com.brightcove.player.model.Video;

public abstract class VideoListener extends ErrorListener {
    public abstract void onVideo(Video video);
}
