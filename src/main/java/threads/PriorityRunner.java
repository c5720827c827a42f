/*
 * ThreadFactory whose threads each run the runnable wrapped in a TaggedRunnable of kind 19 that
 * holds this factory, so its priority and policy fields are read there; the tests see both applied
 * on the new thread.
 */
package threads;

import android.os.StrictMode;
import app.dispatch.TaggedRunnable;
import java.util.concurrent.ThreadFactory;

/** Makes worker threads that run at priority, under policy when it is not null. */
public final class PriorityRunner implements ThreadFactory {
    public final int priority;
    public final StrictMode.ThreadPolicy policy;

    public PriorityRunner(int priority, StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(new TaggedRunnable(this, runnable, 19));
    }
}
