/*
 * Exposes CompletableFuture's complete and completeExceptionally as set and setException. Each
 * returns true only for the call that actually completed the future; any later call returns false
 * and changes nothing.
 */
package futures;

import java.util.concurrent.CompletableFuture;

/** A future completed once from outside: the first set or setException wins. */
public class MutableFuture extends CompletableFuture<Object> {
    public boolean set(Object value) {
        return complete(value);
    }

    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }
}
