/*
 * Wraps the event JSON strings in one {"events": [...]} body and posts it to the batch endpoint,
 * with the token as the Authorization header.
 */
package network

import api.PgApiHelper
import common.ApiCalls
import common.ApiClients
import events.ObjectFactory
import org.json.JSONArray
import org.json.JSONObject
import util.SdkLogger

/** Uploads one batch of event JSONs to the event API; failures are logged, never thrown. */
object EventApi {
    fun submitEvents(objectFactory: ObjectFactory, token: String, events: Array<String>) {
        try {
            // Each string is parsed as a JSON object, so one malformed entry throws before
            // anything is sent, and the whole batch is only logged.
            val body = JSONObject().put("events", JSONArray(events.map { JSONObject(it) }))
            val url = PgApiHelper.buildUrl(objectFactory, "/apis/events", "/v1/batch")
            val response = ApiCalls.post(ApiClients.create(objectFactory), url, body.toString(), mapOf("Authorization" to token))
            // An unsuccessful response is logged with its code, and the batch is not retried here.
            if (!response.success) SdkLogger.log("EventApi", "event upload failed: ${response.code}", null)
        } catch (e: Exception) {
            SdkLogger.log("EventApi", "event batch could not be sent", e)
        }
    }
}
