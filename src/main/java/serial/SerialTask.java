/*
 * Queues each task wrapped in a TaggedRunnable with tag 14 and hands only one at a time to the
 * delegate. active is non-null while a task is handed out, and both methods lock on this executor.
 */
package serial;

import app.dispatch.TaggedRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** A serial executor: its tasks run one after another on the delegate. */
public final class SerialTask implements Executor {
    private final Executor delegate;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private Runnable active;

    public SerialTask(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void execute(Runnable task) {
        queue.offer(new TaggedRunnable(this, task, 14));
        // Work is only started here when the executor is idle; otherwise the task waits until
        // scheduleNext runs again.
        if (active == null) {
            scheduleNext();
        }
    }

    /** Starts the next queued task, or marks the executor idle when there is none. */
    public synchronized void scheduleNext() {
        active = queue.poll();
        if (active != null) {
            delegate.execute(active);
        }
    }
}
