/*
 * Holds a final ListTarget reference, set once by the constructor.
 */
package relay;

public final class ListRelay {
    public final ListTarget target;

    public ListRelay(ListTarget target) {
        this.target = target;
    }
}
