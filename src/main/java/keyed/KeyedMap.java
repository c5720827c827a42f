/*
 * A HashMap with String keys and untyped values, so readers cast what they get.
 */
package keyed;

import java.util.HashMap;

public final class KeyedMap extends HashMap<String, Object> {}
