/* Stand-in for the camera runtime: the executor its init runs on, and the context it was started with. */
package camera;

import android.content.Context;
import java.util.concurrent.Executor;

public final class CameraRuntime {
    public final Executor executor;
    public Context context;

    public CameraRuntime(Executor executor) {
        this.executor = executor;
    }
}
