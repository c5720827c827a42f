/*
 * PriorityMapping stores these as 0, 1 and 2, following this declaration order.
 */
package transport;

/** The priority of an event's destination; declaration order is the order batches are filled in. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
