/*
 * A checked exception with a fixed message, so every instance reads the same.
 */
package scanner;

public final class AlreadyStartedException extends Exception {
    public AlreadyStartedException() {
        super("The scanner was already started.");
    }
}
