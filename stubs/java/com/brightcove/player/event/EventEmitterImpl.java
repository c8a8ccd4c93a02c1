/*
 * Stand-in for the Brightcove player SDK (not served by any registry): an event bus that hands
 * each emitted event, at once, to the listeners registered for its type. A requested event is
 * answered by respond(event), which hands it back to the one who asked.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();
    private int nextToken;

    @Override
    public int on(String type, EventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<EventListener>());
        }
        listeners.get(type).add(listener);
        return nextToken++;
    }

    @Override
    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        request(type, properties, null);
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        event.responseListener = responseListener;
        List<EventListener> registered = listeners.get(type);
        if (registered != null) {
            for (EventListener listener : new ArrayList<>(registered)) {
                listener.processEvent(event);
            }
        }
    }

    @Override
    public void respond(Event event) {
        if (event.responseListener != null) {
            event.responseListener.processEvent(event);
        }
    }

    @Override
    public void off() {
        listeners.clear();
    }
}
