/*
 * Stand-in for the Flutter engine's binary messenger: keeps one handler per channel name and delivers a
 * message to it, with the reply object, on the calling thread. The host registers plug-ins on it.
 */
package channel;

import handler.MessageHandler;
import java.util.HashMap;
import java.util.Map;
import reply.Reply;

public class Messenger {
    private final Map<String, MessageHandler> handlers = new HashMap<>();

    /** A null handler removes the channel's handler. */
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    /** Delivers message to the channel's handler; with none registered, the reply gets null. */
    public void send(String channel, Object message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) reply.send(null); else handler.onMessage(message, reply);
    }
}
