/*
 * Stand-in for the Brightcove IMA plugin (not served by any registry). When cue points are set it
 * asks its host for the ads of the video (ADS_REQUEST_FOR_VIDEO with the cue points); no ad
 * server is reachable from the stand-in, so each ad the host requests fails to play
 * (didFailToPlayAd) and the video plays on.
 */
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

import java.util.HashMap;
import java.util.Map;

public class GoogleIMAComponent {
    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();

    public GoogleIMAComponent(BrightcoveExoPlayerVideoView videoView, final EventEmitter eventEmitter) {
        eventEmitter.on(EventType.SET_CUE_POINTS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Map<String, Object> request = new HashMap<>();
                request.put(Event.CUE_POINTS, event.properties.get(Event.CUE_POINTS));
                eventEmitter.emit(GoogleIMAEventType.ADS_REQUEST_FOR_VIDEO, request);
                eventEmitter.emit(GoogleIMAEventType.DID_FAIL_TO_PLAY_AD);
            }
        });
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
