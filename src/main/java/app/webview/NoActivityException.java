/*
 * Signals that a URL launch needs an activity and none is attached.
 */
package app.webview;

public final class NoActivityException extends RuntimeException {
    public NoActivityException() {
        super("Launching a URL requires a foreground activity.");
    }
}
