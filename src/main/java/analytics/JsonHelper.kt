/*
 * Writes one key into an event's eventData, creating that object and attaching it to root when it
 * is absent; a null value is stored as JSONObject.NULL, so the key is kept.
 */
package analytics

import org.json.JSONObject

object JsonHelper {
    /** Puts key into eventData, creating it under root's "eventData" when it is null. */
    @JvmStatic
    fun putValue(eventData: JSONObject?, root: JSONObject, key: String, value: Any?) {
        (eventData ?: JSONObject().also { root.put("eventData", it) }).put(key, value ?: JSONObject.NULL)
    }
}
