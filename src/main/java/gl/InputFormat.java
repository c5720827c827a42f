/*
 * Two input formats, DEFAULT and YUV, whose ordinals follow the order in which they are declared.
 */
package gl;

public enum InputFormat {
    DEFAULT,
    YUV
}
