/*
 * Blocking HttpURLConnection requests that fold every outcome into an ApiResponse. A non-2xx code
 * keeps its error body, and any exception yields code -1 with a null body. On Android's main
 * thread the network call itself fails and comes back as code -1, so callers run these on a
 * background thread.
 */
package common

import java.net.HttpURLConnection
import java.net.URL

/** The outcome of one HTTP call: success for a 2xx code, with the response or error body. */
class ApiResponse(val success: Boolean, val code: Int, val body: String?)

/** Connection settings of the SDK's HTTP calls. */
class ApiClient(val timeoutMs: Int)

/** Blocking HTTP calls that never throw: a failed call comes back with success = false. */
object ApiCalls {
    @Suppress("UNUSED_PARAMETER")
    fun get(flags: Int, client: ApiClient, url: String, headers: Map<String, String>) = call("GET", client, url, null, headers)

    fun post(client: ApiClient, url: String, body: String, headers: Map<String, String>) = call("POST", client, url, body, headers)

    private fun call(method: String, client: ApiClient, url: String, body: String?, headers: Map<String, String>): ApiResponse {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            // The same timeout applies to connecting and to each read; ApiClients sets it to 30
            // 000 ms.
            connection.connectTimeout = client.timeoutMs
            connection.readTimeout = client.timeoutMs
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.doOutput = true
                // Set after the caller's headers, so it replaces any Content-Type passed in.
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Sends the request and blocks until the status line arrives.
            val code = connection.responseCode
            // errorStream can be null, for example when there is no error body, hence the safe
            // calls that give a null body; a 404 with a body yields success false, code 404 and
            // that body.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            ApiResponse(code in 200..299, code, stream?.bufferedReader()?.use { it.readText() })
        } catch (e: Exception) {
            ApiResponse(false, -1, null)
        }
    }
}
