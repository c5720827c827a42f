/*
 * Builds the three-element error reply for any Throwable, in a list sized for exactly those three
 * items.
 */
package shared;

import android.util.Log;
import java.util.ArrayList;

public final class Errors {
    private Errors() {}

    /** The error reply: [text, type, details], told apart from a one-element success reply by its size. */
    public static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> error = new ArrayList<>(3);
        error.add(exception.toString());
        error.add(exception.getClass().getSimpleName());
        // A missing cause prints as "Cause: null", and the stack trace text comes from
        // android.util.Log.
        error.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return error;
    }
}
