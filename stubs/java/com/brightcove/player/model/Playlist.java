/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a playlist of the catalog,
 * its properties and videos.
 */
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Playlist {
    private final Map<String, Object> properties;
    private final List<Video> videos;

    public Playlist(Map<String, Object> properties, List<Video> videos) {
        this.properties = new HashMap<>(properties);
        this.videos = new ArrayList<>(videos);
    }
}
