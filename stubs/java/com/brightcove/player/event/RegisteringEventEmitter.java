/*
 * Stand-in for the Brightcove player SDK (not served by any registry): a component's view of the
 * event bus. It passes on to the bus only what the component declares: the events of its @Emits
 * to emit, those of its @ListensFor to listen for; anything else is refused.
 */
package com.brightcove.player.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RegisteringEventEmitter implements EventEmitter {
    private final EventEmitter emitter;
    private final Class<?> component;
    private final List<String> emits;
    private final List<String> listensFor;

    private RegisteringEventEmitter(EventEmitter emitter, Class<?> component) {
        this.emitter = emitter;
        this.component = component;
        Emits emitsAnnotation = component.getAnnotation(Emits.class);
        ListensFor listensForAnnotation = component.getAnnotation(ListensFor.class);
        emits = emitsAnnotation == null ? Collections.<String>emptyList() : Arrays.asList(emitsAnnotation.events());
        listensFor = listensForAnnotation == null ? Collections.<String>emptyList() : Arrays.asList(listensForAnnotation.events());
    }

    public static RegisteringEventEmitter build(EventEmitter emitter, Class<?> component) {
        return new RegisteringEventEmitter(emitter, component);
    }

    private void check(List<String> declared, String type, String what) {
        if (!declared.contains(type)) {
            throw new IllegalArgumentException(component.getSimpleName() + " does not declare that it " + what + " " + type);
        }
    }

    @Override
    public int on(String type, EventListener listener) {
        check(listensFor, type, "listens for");
        return emitter.on(type, listener);
    }

    @Override
    public void emit(String type) {
        check(emits, type, "emits");
        emitter.emit(type);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        check(emits, type, "emits");
        emitter.emit(type, properties);
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        check(emits, type, "emits");
        emitter.request(type, properties, responseListener);
    }

    @Override
    public void respond(Event event) {
        emitter.respond(event);
    }

    @Override
    public void off() {
        emitter.off();
    }
}
