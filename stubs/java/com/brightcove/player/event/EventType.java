/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the event type names used.
 * ADS_REQUEST_FOR_VIDEO has the value of the IMA plugin's GoogleIMAEventType.
 */
package com.brightcove.player.event;

public class EventType {
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String COMPLETED = "completed";
    public static final String DID_PLAY = "didPlay";
    public static final String SET_CUE_POINTS = "setCuePoints";
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
}
