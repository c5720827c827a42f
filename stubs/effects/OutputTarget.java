/* Stand-in for an output consumer (preview or encoder) that hands out its Surface and later closes it. */
package effects;

import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class OutputTarget {
    private final Surface surface;
    private Executor executor;
    private Consumer<Object> onClose;

    public OutputTarget(Surface surface) {
        this.surface = surface;
    }

    public Object obtainSurface(Executor executor, Consumer<Object> onClose) {
        this.executor = executor;
        this.onClose = onClose;
        return surface;
    }

    public void close() {
        executor.execute(() -> onClose.accept(this));
    }
}
