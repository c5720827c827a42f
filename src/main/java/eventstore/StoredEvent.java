/*
 * An event as loaded from the store: its row id, which idList joins into IN clauses, the
 * destination it was queried for, and its record.
 */
package eventstore;

import transport.Destination;
import transport.EventRecord;

public final class StoredEvent {
    public final long id;
    public final Destination destination;
    public final EventRecord record;

    public StoredEvent(long id, Destination destination, EventRecord record) {
        this.id = id;
        this.destination = destination;
        this.record = record;
    }
}
