/*
 * Holds an event's payload and metadata map as given, and toBuilder() hands both to a new
 * Assembler; stored events get their metadata from event_metadata rows.
 */
package transport;

import common.Assembler;
import java.util.Map;

/** One event: its payload and its metadata. */
public final class EventRecord {
    public final String payload;
    public final Map<String, String> metadata;

    public EventRecord(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public Assembler toBuilder() {
        return new Assembler(payload, metadata);
    }
}
