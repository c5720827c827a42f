/*
 * Keeps the executor of the GL thread and turns a rejected submission into a fallback callback
 * instead of an exception.
 */
package gl;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/** A processor whose renderer lives on one GL thread, reached through glExecutor. */
public abstract class GlProcessor {
    public final Executor glExecutor;

    protected GlProcessor(Executor glExecutor) {
        this.glExecutor = glExecutor;
    }

    /** Runs task on the GL thread, or onFailure when the GL thread takes no more work. */
    public void runSafely(Runnable task, Runnable onFailure) {
        try {
            glExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            onFailure.run();
        }
    }
}
