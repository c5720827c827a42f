/*
 * Static helper that logs an error at warning level and wraps it as an Outcome with a null value.
 */
package common;

import android.util.Log;
import outcomes.Outcome;

public final class Failures {
    private Failures() {}

    /** The failure outcome for an error that has no callback to go to; it is logged, never thrown. */
    public static Object raise(Throwable error) {
        Log.w("Failures", "dropped error", error);
        return new Outcome(null, error);
    }
}
