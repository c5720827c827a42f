/*
 * Plain carrier of a batch's backend name, Priority and extras, which the event tests pass as
 * null; builder() hands out a new DestinationBuilder on every call.
 */
package transport;

import builders.DestinationBuilder;

/** Where a batch of events goes: a backend, a priority and optional extras. */
public final class Destination {
    public final String backend;
    public final Priority priority;
    public final byte[] extras;

    public Destination(String backend, Priority priority, byte[] extras) {
        this.backend = backend;
        this.priority = priority;
        this.extras = extras;
    }

    public static DestinationBuilder builder() {
        return new DestinationBuilder();
    }
}
