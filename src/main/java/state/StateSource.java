/*
 * A marker interface that adds nothing to LinkTarget beyond its own type.
 */
package state;

import capture.LinkTarget;

public interface StateSource extends LinkTarget {}
