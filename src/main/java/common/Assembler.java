/*
 * Serves two roles: a class-keyed component registry for Container lookups, and a fluent builder
 * of EventRecord metadata. The metadata map is copied at construction, so later puts never touch
 * the caller's map.
 */
package common;

import components.Container;
import java.util.HashMap;
import java.util.Map;
import transport.EventRecord;

/** A component container (components by class), and the builder of an EventRecord (metadata by name). */
public final class Assembler implements Container {
    private final Map<Class<?>, Object> components = new HashMap<>();
    private final String payload;
    private final Map<String, String> metadata;

    public Assembler(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = new HashMap<>(metadata);
    }

    public <T> Assembler register(Class<T> type, T component) {
        // Registering the same class again replaces the earlier component; get returns null for a
        // class never registered.
        components.put(type, component);
        return this;
    }

    public Object get(Class<?> type) {
        return components.get(type);
    }

    public Assembler put(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventRecord build() {
        return new EventRecord(payload, metadata);
    }
}
