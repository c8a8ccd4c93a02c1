/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the catalog's look-up of one
 * video by reference id, run on the tree's own EdgeTask. It GETs <base>/videos/ref:<reference id>
 * with the policy key and hands the Video that EdgeTask builds from the answer to the listener, or
 * the error that EdgeTask reported.
 */
package com.brightcove.player.edge;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.VideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class FindVideoTask extends EdgeTask {
    private final VideoListener listener;
    private volatile String error;

    public FindVideoTask(String baseURL, String policy, VideoListener listener) {
        this(new EventEmitterImpl(), baseURL, policy, listener);
    }

    private FindVideoTask(EventEmitter emitter, String baseURL, String policy, VideoListener listener) {
        super(emitter, baseURL, null, null, policy);
        this.listener = listener;
        emitter.on("error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                error = (String) event.properties.get("message");
            }
        });
    }

    public void findByReferenceId(String referenceId) {
        try {
            execute(URI.create(baseURL + "/videos/ref:" + URLEncoder.encode(referenceId == null ? "" : referenceId, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            listener.onError(error);
            return;
        }
        try {
            listener.onVideo(buildVideoFromJSON(json));
        } catch (JSONException e) {
            listener.onError("Not a valid video: " + e.getMessage());
        }
    }
}
