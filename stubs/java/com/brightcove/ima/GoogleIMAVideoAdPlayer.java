/*
 * Stand-in for the Brightcove IMA plugin (not served by any registry): the player that would show
 * the ads in the video view. The stand-in ad server answers no ad, so there is none to pause or resume.
 */
package com.brightcove.ima;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class GoogleIMAVideoAdPlayer implements VideoAdPlayer {

    public void pauseAd() {
    }

    public void resumeAd() {
    }
}
