/*
 * Pairs an EffectRenderer with the GL executor passed to GlProcessor; RendererInit initialises
 * this renderer the same way as SurfaceProcessor's.
 */
package effects;

import gl.GlProcessor;
import java.util.concurrent.Executor;

/** A processor with one input whose renderer can switch between DEFAULT and YUV input. */
public final class EffectProcessor extends GlProcessor {
    public final EffectRenderer renderer;

    public EffectProcessor(EffectRenderer renderer, Executor glExecutor) {
        super(glExecutor);
        this.renderer = renderer;
    }
}
