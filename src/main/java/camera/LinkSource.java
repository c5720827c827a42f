/*
 * Marks camera link sources as targets that a Linkable can attach to.
 */
package camera;

import capture.LinkTarget;

public interface LinkSource extends LinkTarget {}
