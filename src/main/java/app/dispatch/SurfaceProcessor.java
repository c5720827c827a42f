/*
 * A GlProcessor that shares its state with the dispatch callbacks. TextureReleaser lowers
 * inputCount and queues texture release on the GL executor, OutputCallback removes entries from
 * outputSurfaces and unregisters them from the renderer, and new input frames are latched here as
 * they arrive.
 */
package app.dispatch;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import effects.OutputTarget;
import gl.GlProcessor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Owns a renderer with two input textures: counts the input surfaces it hands out, keeps both input
 * textures and one output surface per output target, and latches each new frame of the secondary input.
 */
public final class SurfaceProcessor extends GlProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final DualRenderer renderer;
    public final Handler glHandler;
    /**
     * The number of input surfaces handed out and not yet released; TextureReleaser decrements it.
     */
    public int inputCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
    /**
     * Keyed by output target; OutputCallback removes an entry when its target closes.
     */
    public final Map<OutputTarget, Surface> outputSurfaces = new HashMap<>();

    public SurfaceProcessor(DualRenderer renderer, Executor glExecutor, Handler glHandler) {
        super(glExecutor);
        this.renderer = renderer;
        this.glHandler = glHandler;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // updateTexImage latches the newest frame into the texture and must run on the thread
        // whose GL context owns that texture.
        surfaceTexture.updateTexImage();
    }
}
