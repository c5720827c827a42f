/*
 * Single-method listener for camera events, so it can be implemented by a lambda.
 */
package consumers;

import camera.CameraEvent;

/** Forwards camera events to a listener. */
public interface EventForwarder {
    void accept(CameraEvent event);
}
