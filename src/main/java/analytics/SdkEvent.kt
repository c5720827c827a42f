/*
 * An event model over JsonModel's JSON object: attributes sit at the top level, and putValue
 * writes into the nested eventData object, creating it on first use.
 */
package analytics

import base.JsonModel
import org.json.JSONObject

/** One analytics event: {"eventName": ..., "eventData": {...}}. */
class SdkEvent : JsonModel() {
    fun putAttribute(value: Any?, key: String) = put(value, key)

    @Suppress("UNCHECKED_CAST")
    fun <T> getAttribute(key: String): T? = get(key) as T?

    /** Writes key=value into eventData. */
    fun putValue(value: Any?, key: String) {
        JsonHelper.putValue(getAttribute<JSONObject>("eventData"), jsonObject, key, value)
    }
}
