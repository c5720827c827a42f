/*
 * Runs when an output target's surface closes: it drops that target's entry from the processor's
 * map and unregisters the surface from the renderer.
 */
package app.dispatch;

import android.view.Surface;
import effects.OutputTarget;
import java.util.function.Consumer;

/** Kind 0: the output target closed its surface, so the renderer stops drawing to it. */
final class OutputCallback implements Consumer<Object> {
    private final SurfaceProcessor processor;
    private final OutputTarget output;
    private final int kind;

    OutputCallback(SurfaceProcessor processor, OutputTarget output, int kind) {
        this.processor = processor;
        this.output = output;
        this.kind = kind;
    }

    @Override
    public void accept(Object closed) {
        // remove returns null for a target that was already removed or never added, so a repeated
        // close unregisters the surface only once.
        Surface surface = processor.outputSurfaces.remove(output);
        if (surface != null) {
            processor.renderer.unregisterOutputSurface(surface);
        }
    }
}
