/*
 * Implemented by anything that can be attached to a LinkTarget.
 */
package capture;

public interface Linkable {
    void attachTo(LinkTarget target);
}
