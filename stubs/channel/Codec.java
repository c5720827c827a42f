/* Stand-in for the Flutter engine's message codec; the stub messenger passes objects as they are. */
package channel;

public interface Codec {}
