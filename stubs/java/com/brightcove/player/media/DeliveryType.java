/*
 * Stand-in for the Brightcove player SDK (not served by any registry): how a source is delivered.
 */
package com.brightcove.player.media;

public enum DeliveryType {
    MP4, HLS, FLV, WVM, DASH, UNKNOWN
}
