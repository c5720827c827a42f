/*
 * A continuation run with a task that returns its next value or throws.
 */
package tasks;

public interface ContinueStep {
    Object then(PendingTask task) throws Exception;
}
