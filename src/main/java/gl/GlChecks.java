/*
 * Static guards that throw IllegalStateException when the renderer state or the current thread
 * differs from what the caller expects.
 */
package gl;

public final class GlChecks {
    private GlChecks() {}

    public static void checkInitialized(boolean actual, boolean expected) {
        if (actual != expected) {
            // The message follows expected: expecting initialized gives "not initialized", and the
            // reverse gives "already initialized".
            throw new IllegalStateException(expected ? "The renderer is not initialized." : "The renderer is already initialized.");
        }
    }

    public static void checkGlThread(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Not on the GL thread.");
        }
    }
}
