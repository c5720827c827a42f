/*
 * Collects a backend, priority and extras, then builds a Destination; fields left unset pass
 * through as null.
 */
package builders;

import transport.Destination;
import transport.Priority;

public final class DestinationBuilder {
    private String backend;
    public Priority priority;
    public byte[] extras;

    public DestinationBuilder setBackend(String backend) {
        this.backend = backend;
        return this;
    }

    public Destination build() {
        return new Destination(backend, priority, extras);
    }
}
