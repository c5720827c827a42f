/* Stand-in for the peer API's registrar: the shared messenger and codec, and the ignore-calls switch. */
package bridge;

import channel.Codec;
import channel.Messenger;

public final class ApiRegistrar {
    public final Messenger messenger;
    public boolean ignoreCalls;
    private final Codec codec;

    public ApiRegistrar(Messenger messenger, Codec codec) {
        this.messenger = messenger;
        this.codec = codec;
    }

    public Codec codec() {
        return codec;
    }
}
