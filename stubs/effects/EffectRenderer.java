/* Stand-in for the single-input GL renderer: applyFormat records the format its program was built for. */
package effects;

import android.view.Surface;
import gl.GlRenderer;
import gl.InputFormat;

public final class EffectRenderer extends GlRenderer {
    public InputFormat inputFormat = InputFormat.DEFAULT;
    public InputFormat programFormat = InputFormat.DEFAULT;
    public Surface activeOutput;

    public void applyFormat(Surface output) {
        programFormat = inputFormat;
    }
}
