/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the video catalog. It asks
 * the playback service for a video with the policy key it is given, through the edge task that
 * builds the Video. The service's address is a setting of the app: its string resource
 * bc_catalog_url.
 */
package com.brightcove.player.media;

import android.app.ActivityThread;
import android.content.Context;

import com.brightcove.player.edge.FindVideoTask;

public class Catalog {
    private final String policy;

    public Catalog(String policy) {
        this.policy = policy;
    }

    public void findVideoByReferenceID(String referenceId, VideoListener listener) {
        Context app = ActivityThread.currentApplication();
        String baseUrl = app.getString(app.getResources().getIdentifier("bc_catalog_url", "string", app.getPackageName()));
        new FindVideoTask(baseUrl, policy, listener).findByReferenceId(referenceId);
    }
}
