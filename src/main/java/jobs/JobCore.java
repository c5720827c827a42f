/*
 * Keeps the first of complete, fail or cancel and runs the completion handlers exactly once.
 * Handlers added before the end wait in a list; handlers added after it run at once on the adding
 * thread. State changes happen under the object's lock, but handlers run outside it, so they may
 * call back into the job.
 */
package jobs;

import java.util.ArrayList;
import java.util.List;

/** A cancellable background job; its completion handlers run once it succeeds, fails or is cancelled. */
public class JobCore implements AsyncValue {
    public Object result;
    public Throwable error;
    public boolean cancelled;
    private boolean done;
    private final List<Runnable> handlers = new ArrayList<>();

    public void onCompletion(Runnable handler) {
        synchronized (this) {
            if (!done) {
                handlers.add(handler);
                return;
            }
        }
        handler.run();
    }

    public void complete(Object result) {
        finish(result, null, false);
    }

    public void fail(Throwable error) {
        finish(null, error, false);
    }

    public void cancel() {
        finish(null, null, true);
    }

    private void finish(Object result, Throwable error, boolean cancelled) {
        List<Runnable> toRun;
        synchronized (this) {
            // Later endings are ignored, so result, error and cancelled keep the first outcome.
            if (done) {
                return;
            }
            this.result = result;
            this.error = error;
            this.cancelled = cancelled;
            done = true;
            // Copying and clearing under the lock means a handler added concurrently either lands
            // in this copy or sees done and runs itself, never both.
            toRun = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (Runnable handler : toRun) {
            handler.run();
        }
    }
}
