/* Stand-in for the GL renderer with two external input textures: a plain holder of its state. */
package app.dispatch;

import android.view.Surface;
import gl.GlRenderer;
import java.util.ArrayList;
import java.util.List;

public final class DualRenderer extends GlRenderer {
    public final int primaryTextureName;
    public final int secondaryTextureName;
    public final List<Surface> outputSurfaces = new ArrayList<>();

    public DualRenderer(int primaryTextureName, int secondaryTextureName) {
        this.primaryTextureName = primaryTextureName;
        this.secondaryTextureName = secondaryTextureName;
    }

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        outputSurfaces.remove(surface);
    }
}
