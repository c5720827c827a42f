/*
 * Holds one untyped hook object, fixed at construction.
 */
package session;

public final class Session {
    public final Object hook;

    public Session(Object hook) {
        this.hook = hook;
    }
}
