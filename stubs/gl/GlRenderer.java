/* Stand-in for a GL renderer: initialising it records the thread it belongs to; no GL calls are made. */
package gl;

import camera.RendererConfig;

public class GlRenderer {
    public boolean initialized;
    public Thread glThread;

    public void init(RendererConfig config) {
        initialized = true;
        glThread = Thread.currentThread();
    }
}
