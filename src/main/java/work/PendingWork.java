/*
 * An executor plus a concurrent set of finished items, since items complete on executor threads
 * while other threads read the set.
 */
package work;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import support.WorkItem;

/** A work queue: its items run on executor, and each one done is reported in finished. */
public final class PendingWork {
    public final ExecutorService executor;
    public final Set<WorkItem> finished = ConcurrentHashMap.newKeySet();

    public PendingWork(ExecutorService executor) {
        this.executor = executor;
    }
}
