/*
 * Release step for one input surface. The release task is queued on the GL executor, while
 * inputCount drops at once on the calling thread.
 */
package app.dispatch;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.function.Consumer;

/** Once the consumer is done with an input surface, frees it and its texture on the GL thread. */
final class TextureReleaser implements Consumer<Object> {
    private final SurfaceProcessor processor;
    private final SurfaceTexture texture;
    private final Surface surface;

    TextureReleaser(SurfaceProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        processor.glExecutor.execute(new TaggedRunnable(surface, texture, 25));
        // This runs before the queued release has run, so the count can be lower than the number
        // of live surfaces for a moment.
        processor.inputCount--;
    }
}
