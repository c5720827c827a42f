/*
 * A checked exception with a fixed message and no cause.
 */
package scanner;

public final class NoCameraException extends Exception {
    public NoCameraException() {
        super("No cameras available.");
    }
}
