/*
 * Owns one map of in-flight requests keyed by string; the field is final but the map's contents
 * change.
 */
package messaging;

import keyed.KeyedMap;

/** The requests in flight, by key. */
public final class RequestCache {
    public final KeyedMap pending = new KeyedMap();
}
