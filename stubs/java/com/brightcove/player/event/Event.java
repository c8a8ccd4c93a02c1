/*
 * Stand-in for the Brightcove player SDK (not served by any registry): an event of a type with
 * its properties.
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    public static final String CUE_POINTS = "cue_points";

    private final String type;
    public Map<String, Object> properties = new HashMap<>();
    // Who asked with this event and waits for the answer (EventEmitter.request/respond).
    EventListener responseListener;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
