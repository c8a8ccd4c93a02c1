/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the video view. It renders
 * nothing; it keeps the videos it is given and its playing state, and emits the player's events
 * on its event bus (a source set, play, pause).
 */
package com.brightcove.player.view;

import android.content.Context;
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
import java.util.List;

public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final List<Video> videos = new ArrayList<>();
    private MediaController mediaController;
    private boolean playing;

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
                playing = false;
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
        eventEmitter.emit(EventType.DID_SET_SOURCE);
    }

    public void start() {
        if (!videos.isEmpty() && !playing) {
            playing = true;
            eventEmitter.emit(EventType.DID_PLAY);
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
