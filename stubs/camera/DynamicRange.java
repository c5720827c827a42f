/* Stand-in for a camera stream's dynamic range. */
package camera;

public final class DynamicRange {
    private final boolean hdr;

    public DynamicRange(boolean hdr) {
        this.hdr = hdr;
    }

    public boolean isHdr() {
        return hdr;
    }
}
