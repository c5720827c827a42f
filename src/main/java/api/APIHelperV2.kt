/*
 * Fetches the SDK config from the gateway and writes every returned key into SdkConfig's
 * preferences in one commit, typing each value by its key suffix. For example, retry_int 3 is
 * stored as an Int, timeout_ms as a Long and theme as a String.
 */
package api

import analytics.SdkConfig
import common.ApiCalls
import common.ApiClients
import events.ObjectFactory
import org.json.JSONObject

object APIHelperV2 {
    /**
     * Fetches the SDK config and stores each key with the type its readers use: *_enabled as
     * Boolean, *_int as Int, *_ms and *_limit as Long, anything else as a String.
     */
    fun syncSdkConfig(objectFactory: ObjectFactory) {
        val url = PgApiHelper.buildUrl(objectFactory, "/apis/sdk", "/v1/config")
        // ApiCalls never throws, so a failed request shows up only in response.success.
        val response = ApiCalls.get(0, ApiClients.create(objectFactory), url, emptyMap())
        // Throws on a non-2xx code, or code -1 when the request itself failed; nothing is stored
        // in either case.
        if (!response.success) throw IllegalStateException("config api failed: ${response.code}")
        val config = JSONObject(response.body ?: "")
        val editor = objectFactory.getInstance(SdkConfig::class.java).store.getPrefs().edit()
        for (key in config.keys()) {
            when {
                // getBoolean, getInt and getLong throw on a value of the wrong type, which ends
                // the loop before commit, so none of the keys are saved.
                key.endsWith("_enabled") -> editor.putBoolean(key, config.getBoolean(key))
                key.endsWith("_int") -> editor.putInt(key, config.getInt(key))
                key.endsWith("_ms") || key.endsWith("_limit") -> editor.putLong(key, config.getLong(key))
                else -> editor.putString(key, config.get(key).toString())
            }
        }
        // commit writes all the keys together and synchronously, blocking the calling thread.
        editor.commit()
    }
}
