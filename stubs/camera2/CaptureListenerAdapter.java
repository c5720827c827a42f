/* Stand-in for the adapter from a capture listener to the platform's capture callback. */
package camera2;

import android.hardware.camera2.CameraCaptureSession;
import capture.CaptureListener;

public final class CaptureListenerAdapter implements CaptureListener {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureListenerAdapter(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
