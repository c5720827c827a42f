/*
 * A mutable holder; pendingReply starts null and is set and cleared from outside.
 */
package scanner;

import methods.Reply;

/** Holds the reply of the one outstanding scan call. */
public final class ScanSession {
    public Reply pendingReply;
}
