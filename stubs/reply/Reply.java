/* Stand-in for the Flutter engine's reply to one channel message. */
package reply;

public interface Reply {
    void send(Object reply);
}
