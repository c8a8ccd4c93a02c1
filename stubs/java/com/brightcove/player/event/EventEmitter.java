/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the player's event bus.
 */
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    int on(String type, EventListener listener);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /** Emits an event whose listeners answer it with respond(event); the answer goes to responseListener. */
    void request(String type, Map<String, Object> properties, EventListener responseListener);

    void respond(Event event);

    void off();
}
