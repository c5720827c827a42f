/*
 * Holds one TaskFuture, created with the holder, for callers to share.
 */
package async;

import threads.TaskFuture;

public final class FutureHolder {
    public final TaskFuture future = new TaskFuture();
}
