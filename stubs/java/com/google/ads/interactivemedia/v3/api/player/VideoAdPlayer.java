/*
 * Stand-in for the Google IMA SDK (not served by any registry): a player of video ads.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
