/* Stand-in for a camera state event. */
package camera;

public final class CameraEvent {}
