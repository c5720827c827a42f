/*
 * A single-method callback that takes a received Intent and returns nothing.
 */
package messaging;

import android.content.Intent;

/** Processes a received message intent. */
public interface IntentReceiver {
    void handle(Intent intent);
}
