/*
 * Stand-in for the Brightcove IMA plugin (not served by any registry): the player that would show
 * the ads in the video view; it keeps whether ads are paused.
 */
package com.brightcove.ima;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class GoogleIMAVideoAdPlayer implements VideoAdPlayer {
    private boolean paused;

    public void pauseAd() {
        paused = true;
    }

    public void resumeAd() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
