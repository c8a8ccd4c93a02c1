/*
 * Stand-in for the Brightcove IMA plugin (not served by any registry). When cue points are set it
 * asks its host for the ads of the video (ADS_REQUEST_FOR_VIDEO with the cue points); the host
 * answers with IMA ads requests, whose ad tags it fetches. It renders no ad: a VAST answer holding
 * an ad pauses the content, reports the ad started and completed, and plays the content on; an
 * answer without one (or none) reports that the ad failed to play.
 */
package com.brightcove.ima;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class GoogleIMAComponent {
    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();
    private final EventEmitter eventEmitter;

    public GoogleIMAComponent(BrightcoveExoPlayerVideoView videoView, final EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
        eventEmitter.on(EventType.SET_CUE_POINTS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Map<String, Object> request = new HashMap<>();
                request.put(Event.CUE_POINTS, event.properties.get(Event.CUE_POINTS));
                eventEmitter.request(GoogleIMAEventType.ADS_REQUEST_FOR_VIDEO, request, new EventListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void processEvent(Event response) {
                        loadAds((List<AdsRequest>) response.properties.get("adsRequests"));
                    }
                });
            }
        });
    }

    private void loadAds(final List<AdsRequest> requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                for (AdsRequest request : requests) {
                    found |= hasAd(request.getAdTagUrl());
                }
                final boolean adFound = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adFound) {
                            eventEmitter.emit(EventType.PAUSE);
                            eventEmitter.emit(GoogleIMAEventType.DID_START_AD);
                            eventEmitter.emit(GoogleIMAEventType.DID_COMPLETE_AD);
                            eventEmitter.emit(EventType.PLAY);
                        } else {
                            eventEmitter.emit(GoogleIMAEventType.DID_FAIL_TO_PLAY_AD);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean hasAd(String adTagUrl) {
        try (InputStream vast = new URL(adTagUrl).openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vast)
                    .getElementsByTagName("Ad").getLength() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
