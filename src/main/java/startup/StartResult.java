/*
 * A mutable record filled field by field. Only cameraDirection is boxed, so it alone can be left
 * null.
 */
package startup;

/** What the camera start reports to the caller. */
public final class StartResult {
    public double width;
    public double height;
    public long textureId;
    public int naturalOrientation;
    public boolean handlesCropAndRotation;
    public int sensorOrientation;
    public int torchState;
    public int numberOfCameras;
    public Integer cameraDirection;
}
