/* Stand-in for the background messaging service: its background executor takes background messages. */
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public final class FlutterFirebaseMessagingBackgroundService {
    public static final BackgroundExecutor backgroundExecutor = new BackgroundExecutor();

    public static final class BackgroundExecutor {
        public final List<Intent> handled = new CopyOnWriteArrayList<>();

        /** Handles the message, then counts the latch down. */
        public void handleMessage(Intent message, CountDownLatch latch) {
            handled.add(message);
            latch.countDown();
        }
    }
}
