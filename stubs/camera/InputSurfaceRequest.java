/* Stand-in for a camera consumer's request for an input Surface of a given size and dynamic range. */
package camera;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class InputSurfaceRequest {
    public final boolean primary;
    public final Size resolution;
    public final DynamicRange dynamicRange;
    public Surface surface;
    private Executor executor;
    private Consumer<Object> onReleased;

    public InputSurfaceRequest(boolean primary, Size resolution, DynamicRange dynamicRange) {
        this.primary = primary;
        this.resolution = resolution;
        this.dynamicRange = dynamicRange;
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Object> onReleased) {
        this.surface = surface;
        this.executor = executor;
        this.onReleased = onReleased;
    }

    /** The consumer is done with the surface: the provider's listener runs on its executor. */
    public void release() {
        executor.execute(() -> onReleased.accept(surface));
    }
}
