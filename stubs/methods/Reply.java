/* Stand-in for the Flutter engine's result of one method call: answered once. */
package methods;

/**
 * Lacks notImplemented, which Flutter's MethodChannel.Result also declares.
 */
public interface Reply {
    void success(Object result);

    void error(String code, String message, Object details);
}
