/* Stand-in for the Flutter engine's message channel: sends a message on its name through the messenger. */
package messaging;

import channel.Codec;
import channel.Messenger;
import reply.Reply;

public final class MessageChannel {
    private final Messenger messenger;
    private final String name;

    /**
     * The codec and task queue are ignored and the message goes to the messenger as is, whereas
     * Flutter's BasicMessageChannel encodes it with its codec and decodes the reply.
     */
    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(Object message, Reply callback) {
        messenger.send(name, message, callback);
    }
}
