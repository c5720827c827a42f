/*
 * Logs one warning naming kind and does nothing else. For example, kind 4 logs "GL task 4 skipped:
 * the processor is released".
 */
package scheduling;

import android.util.Log;

/** Kind 4: the GL task could not run because the processor takes no more work. */
public final class Action implements Runnable {
    private final int kind;

    public Action(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.w("Action", "GL task " + kind + " skipped: the processor is released");
    }
}
