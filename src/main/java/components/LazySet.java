/*
 * values stays null until resolution; pending is a HashSet, so adding the same provider twice
 * keeps one.
 */
package components;

import inject.ValueProvider;
import java.util.HashSet;
import java.util.Set;

/** Provided values, resolved lazily: providers wait in pending until values exists. */
public final class LazySet {
    public Set<Object> values;
    public final Set<ValueProvider> pending = new HashSet<>();
}
