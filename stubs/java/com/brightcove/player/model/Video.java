/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a video of the catalog, with
 * its properties, its sources grouped by delivery type and its cue points.
 */
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Video {
    private final Map<String, Object> properties;
    private final Set<SourceCollection> sourceCollections;
    private final List<CuePoint> cuePoints;

    public Video(Map<String, Object> properties, Set<SourceCollection> sourceCollections) {
        this(properties, sourceCollections, new ArrayList<CuePoint>());
    }

    public Video(Map<String, Object> properties, Set<SourceCollection> sourceCollections, List<CuePoint> cuePoints) {
        this.properties = new HashMap<>(properties);
        this.sourceCollections = new HashSet<>(sourceCollections);
        this.cuePoints = new ArrayList<>(cuePoints);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Set<SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public List<CuePoint> getCuePoints() {
        return cuePoints;
    }
}
