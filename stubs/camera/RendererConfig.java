/* Stand-in for a GL renderer's init configuration. */
package camera;

public final class RendererConfig {}
