/*
 * A checked exception whose only message is fixed in its constructor.
 */
package scanner;

public final class CameraOpenException extends Exception {
    public CameraOpenException() {
        super("The camera could not be opened.");
    }
}
