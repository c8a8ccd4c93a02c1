/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the video view. It renders
 * nothing: it keeps the videos it is given and plays the first on the clock, emitting the
 * player's events on its event bus: a source set (with the video), play (on start() or a PLAY event), pause (on a
 * PAUSE event) and, once the video's duration has been played, completed.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final List<Video> videos = new ArrayList<>();
    private MediaController mediaController;
    private boolean playing;
    private long playedMillis;
    private long playingSince;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            playedMillis = 0;
            eventEmitter.emit(EventType.COMPLETED);
        }
    };

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventEmitter.on(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                start();
            }
        });
        eventEmitter.on(EventType.PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (playing) {
                    playing = false;
                    playedMillis += SystemClock.uptimeMillis() - playingSince;
                    removeCallbacks(completion);
                }
            }
        });
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        videos.add(video);
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit(EventType.DID_SET_SOURCE, properties);
    }

    public void start() {
        if (!videos.isEmpty() && !playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            Object duration = videos.get(0).getProperties().get("duration");
            if (duration instanceof Number) {
                postDelayed(completion, Math.max(0, ((Number) duration).longValue() - playedMillis));
            }
            eventEmitter.emit(EventType.DID_PLAY);
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
