/*
 * Joins text; concat takes the number before the prefix, though the output puts the prefix first.
 */
package util;

public final class StringHelper {
    private StringHelper() {}

    /** Returns the prefix followed by the value, e.g. "Unknown Priority for value 7". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
