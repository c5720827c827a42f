/* Stand-in for a camera stream's specification. */
package camera;

public final class StreamSpec {
    public final boolean prefersYuv;

    public StreamSpec(boolean prefersYuv) {
        this.prefersYuv = prefersYuv;
    }
}
