/*
 * flush returns an untyped result and may throw any checked exception to its caller.
 */
package sync;

/** A body run under the store's lock or transaction. */
public interface Section {
    Object flush() throws Exception;
}
