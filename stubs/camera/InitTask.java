/* Stand-in for the camera runtime's init: it takes the context and completes the completer. */
package camera;

import android.content.Context;
import futures.FutureCompleter;
import java.util.concurrent.Executor;

public final class InitTask implements Runnable {
    public final CameraRuntime runtime;
    public final Context context;
    public final Executor executor;
    public final int attempt;
    public final FutureCompleter completer;
    public final long startedAtElapsedMs;

    public InitTask(CameraRuntime runtime, Context context, Executor executor, int attempt, FutureCompleter completer, long startedAtElapsedMs) {
        this.runtime = runtime;
        this.context = context;
        this.executor = executor;
        this.attempt = attempt;
        this.completer = completer;
        this.startedAtElapsedMs = startedAtElapsedMs;
    }

    @Override
    public void run() {
        runtime.context = context;
        completer.set(null);
    }
}
