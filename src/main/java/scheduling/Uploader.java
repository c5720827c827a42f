/*
 * Holds two store references that may point to the same EventStore, so code using both must not
 * assume separate files or transactions.
 */
package scheduling;

import eventstore.EventStore;

/** Uploads batches and cleans up the store; the events and the dropped counts may share one store. */
public final class Uploader {
    public final EventStore eventStore;
    public final EventStore healthStore;

    public Uploader(EventStore eventStore, EventStore healthStore) {
        this.eventStore = eventStore;
        this.healthStore = healthStore;
    }
}
