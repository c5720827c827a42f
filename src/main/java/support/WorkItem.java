/*
 * Holds one final Runnable; equality is by object identity, since nothing overrides equals.
 */
package support;

public final class WorkItem {
    public final Runnable work;

    public WorkItem(Runnable work) {
        this.work = work;
    }
}
