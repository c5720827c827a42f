/* Replacement for a library class member that the real artifact lacks: makes a value safe as a version. */
package com.google.firebase;

public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {}

    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
