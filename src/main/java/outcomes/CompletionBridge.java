/*
 * Copies a finished JobCore into a FutureCompleter. It reads the job's fields when it runs, so it
 * must run only after the job has ended, as JobCore's handlers do.
 */
package outcomes;

import futures.FutureCompleter;
import jobs.AsyncValue;
import jobs.JobCore;

/** Kind 2: when the job ends, copies its result, error or cancellation into the completer. */
public final class CompletionBridge implements Runnable {
    private final FutureCompleter completer;
    private final AsyncValue job;
    private final int kind;

    public CompletionBridge(FutureCompleter completer, AsyncValue job, int kind) {
        this.completer = completer;
        this.job = job;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any AsyncValue that is not a JobCore fails here with ClassCastException.
        JobCore core = (JobCore) job;
        // Cancellation is checked first, then the error. With neither set, the completer completes
        // normally, even with a null result.
        if (core.cancelled) {
            completer.cancel(false);
        } else if (core.error != null) {
            completer.setException(core.error);
        } else {
            completer.set(core.result);
        }
    }
}
