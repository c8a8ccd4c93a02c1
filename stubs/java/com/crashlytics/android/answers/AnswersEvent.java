// Stand-in for Answers' event base class (not served by any registry): an event keeps its attributes
// by name; the put methods chain.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String name, Object value) {
        attributes.put(name, value);
        return (T) this;
    }

    public T putCustomAttribute(String name, String value) {
        return put(name, value);
    }
}
