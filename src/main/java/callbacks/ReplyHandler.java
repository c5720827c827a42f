/*
 * Tags a reply callback with its kind; accept ignores the outcome for every kind.
 */
package callbacks;

/** Receives the outcome of the peer's reply. Kind 3, the geocode callbacks, expects nothing back. */
public final class ReplyHandler {
    public final int kind;

    public ReplyHandler(int kind) {
        this.kind = kind;
    }

    public void accept(Object outcome) {}
}
