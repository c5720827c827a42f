/*
 * Initialises a renderer on the GL thread and reports the outcome through a FutureCompleter. Both
 * processor types are accepted; each constructor only takes the processor's renderer.
 */
package app.dispatch;

import camera.RendererConfig;
import effects.EffectProcessor;
import futures.FutureCompleter;
import gl.GlRenderer;

/** On the GL thread: initialises the processor's renderer, then completes the completer. */
final class RendererInit implements Runnable {
    private final GlRenderer renderer;
    private final RendererConfig config;
    private final FutureCompleter completer;

    RendererInit(SurfaceProcessor processor, RendererConfig config, FutureCompleter completer) {
        this(processor.renderer, config, completer);
    }

    RendererInit(EffectProcessor processor, RendererConfig config, FutureCompleter completer) {
        this(processor.renderer, config, completer);
    }

    private RendererInit(GlRenderer renderer, RendererConfig config, FutureCompleter completer) {
        this.renderer = renderer;
        this.config = config;
        this.completer = completer;
    }

    @Override
    public void run() {
        // Only a RuntimeException from init reaches the completer; any other Throwable propagates
        // out of run, and the completer stays unset.
        try {
            renderer.init(config);
            // Success is signalled only after init returns, so waiters never proceed on a renderer
            // that is still initialising.
            completer.set(null);
        } catch (RuntimeException e) {
            completer.setException(e);
        }
    }
}
