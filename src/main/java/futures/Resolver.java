/*
 * call receives a FutureCompleter it can complete at once or later. It may throw instead of
 * returning its label.
 */
package futures;

/** Run when its future is created; returns a label that names the work for debugging. */
public interface Resolver {
    Object call(FutureCompleter completer) throws Exception;
}
