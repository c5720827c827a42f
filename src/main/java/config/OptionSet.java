/*
 * Holds a collection of option values as given, without copying it.
 */
package config;

import java.util.Collection;

public final class OptionSet {
    public final Collection<Object> values;

    public OptionSet(Collection<Object> values) {
        this.values = values;
    }
}
