/*
 * Shared test helpers: start() initialises the SDK against a fresh server with a given environment
 * and config, and tests call it first. await() polls a condition while running main-looper work,
 * and storedEvents() with names() reads the events the SDK keeps in preferences.
 */
package support

import analytics.SdkConfig
import android.os.Looper
import env.SdkEnvironment
import events.SdkInit
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GatewayStubServer
import storage.AnalyticsManagerConfig

/** Starts the stub server and the SDK the way a merchant app does, with the config the server serves. */
object TestSdk {
    /**
     * Card payment JSON reused across tests; its number and cvv are what the decryption and
     * last-four checks compare against.
     */
    const val card = """{"type":"CARD","merchantUserId":"U1","cardDetails":{"cardNumber":"4111111111111111","cardHolderName":"A B","cvv":"123","expiry":{"month":"12","year":"2030"}}}"""

    fun start(env: SdkEnvironment = SdkEnvironment.RELEASE, config: JSONObject = JSONObject()): GatewayStubServer {
        val server = GatewayStubServer()
        // init's own upload loop stays off until its config sync is over; the test turns batching on after.
        server.config = JSONObject(config.toString()).put("event_batching_enabled", false)
        SdkInit.init(RuntimeEnvironment.getApplication(), env, server.host())
        val prefs = SdkConfig().store.getPrefs()
        // Waits until the synced config has written event_batching_enabled, then 300 ms more,
        // before batching is turned on.
        await { prefs.contains("event_batching_enabled") }
        Thread.sleep(300)
        prefs.edit().putBoolean("event_batching_enabled", true).commit()
        return server
    }

    fun await(condition: () -> Boolean) {
        // A 10-second deadline checked every 5 ms; idling the main looper each time lets posted
        // work such as LiveData updates run while the test thread waits.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun storedEvents(): List<JSONObject> =
        AnalyticsManagerConfig().getPrefs().getString("1bca992e", null)?.split("@%#")?.map(::JSONObject) ?: emptyList()

    fun names(events: List<JSONObject>) = events.map { it.getString("eventName") }
}
