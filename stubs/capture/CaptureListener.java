/* Stand-in for a camera capture listener. */
package capture;

public interface CaptureListener {}
