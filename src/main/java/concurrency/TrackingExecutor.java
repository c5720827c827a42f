/*
 * Hands each task to the delegate wrapped in a TaggedRunnable of kind 26. inRun is a ThreadLocal,
 * so each thread sees only its own mark.
 */
package concurrency;

import app.dispatch.TaggedRunnable;
import java.util.concurrent.Executor;

/** An executor that marks its thread while it runs a task, so code can tell it is inside one. */
public final class TrackingExecutor implements Executor {
    public final ThreadLocal<Boolean> inRun = new ThreadLocal<>();
    private final Executor delegate;

    public TrackingExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(new TaggedRunnable(this, task, 26));
    }
}
