/*
 * The item is added to finished only after its work returns, so if the work throws, the item is
 * never reported.
 */
package support;

import work.PendingWork;

/** Performs the item, then reports it to its queue. */
public final class WorkRunnable implements Runnable {
    private final WorkItem item;
    private final PendingWork pending;

    public WorkRunnable(WorkItem item, PendingWork pending) {
        this.item = item;
        this.pending = pending;
    }

    @Override
    public void run() {
        item.work.run();
        pending.finished.add(item);
    }
}
