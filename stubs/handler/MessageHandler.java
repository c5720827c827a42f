/* Stand-in for the Flutter engine's message-handler interface: the host calls it once per message. */
package handler;

import reply.Reply;

public interface MessageHandler {
    void onMessage(Object message, Reply reply);
}
