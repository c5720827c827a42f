/*
 * A null detail leaves "message" out, because JSONObject.put with null removes the key. For
 * example, build(X, null) gives {"code":"X"}.
 */
package shared

import org.json.JSONObject
import status.EventType

object ErrorMessages {
    /** The JSON text the pay page gets: {"code": type, "message": detail}. */
    @JvmStatic
    fun build(type: EventType, detail: String?): String = JSONObject().put("code", type.name).put("message", detail).toString()
}
