/*
 * Called with a finished PendingTask; it may throw any checked exception back to whoever invokes
 * it.
 */
package tasks;

public interface CompletionListener {
    void onComplete(PendingTask task) throws Exception;
}
