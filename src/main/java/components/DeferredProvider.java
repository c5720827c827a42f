/*
 * Reads made before the real provider is assigned reach EMPTY and get null; handler is a separate
 * callback slot.
 */
package components;

import inject.ValueProvider;
import lambdas.BoundCallback;

/** A provider whose real provider arrives later, exactly once. */
public final class DeferredProvider {
    public static final ValueProvider EMPTY = () -> null;
    public ValueProvider delegate = EMPTY;
    public BoundCallback handler;
}
