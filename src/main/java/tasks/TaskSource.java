/*
 * Pairs one PendingTask, read through task, with setters that complete it with a value or an
 * Exception.
 */
package tasks;

/** Completes its task once. */
public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(result);
    }

    public void setException(Exception error) {
        task.completeExceptionally(error);
    }
}
