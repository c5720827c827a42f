/*
 * Key/value store the pay page fills through JavaScript; it is a concurrent map because bridge
 * calls arrive off the main thread.
 */
package bridge

import android.webkit.JavascriptInterface

/** The "NativeStore" JavaScript interface: keeps what the pay page puts. */
class DataStore {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    @JavascriptInterface
    fun put(key: String, value: String) {
        values[key] = value
    }

    @JavascriptInterface
    fun get(key: String): String? = values[key]
}
