/*
 * Holds a single reason, for events whose payload is invalid.
 */
package dropped;

/** Why events were dropped. */
public enum DropReason {
    INVALID_PAYLOD
}
