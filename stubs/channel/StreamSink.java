/* Stand-in for the Flutter engine's event-stream sink. */
package channel;

/**
 * Has only success and a two-argument error; Flutter's EventChannel.EventSink also takes error
 * details and has endOfStream.
 */
public interface StreamSink {
    void success(Object event);

    void error(String code, String message);
}
