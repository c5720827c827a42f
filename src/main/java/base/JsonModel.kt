/*
 * Base for JSON-backed models built through ObjectFactory. Values live in one JSONObject, and
 * because caching is refused, every getInstance call yields a fresh model. fromJsonString copies
 * each top-level key of the parsed JSON into such a model.
 */
package base

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import events.InitParams
import events.ObjectFactory
import org.json.JSONObject

/** A JSON object built through the factory; never cached, so each one starts empty. */
open class JsonModel : ObjectFactoryInitializationStrategy {
    val jsonObject = JSONObject()

    override fun isCachingAllowed() = false

    override fun initialize(objectFactory: ObjectFactory, initParams: InitParams) {}

    fun get(key: String): Any? = jsonObject.opt(key)

    fun put(value: Any?, key: String) {
        // org.json's put with a null value removes the key rather than storing null.
        jsonObject.put(key, value)
    }

    fun toJsonString(): String = jsonObject.toString()

    companion object {
        /** Null for null, blank or invalid JSON. */
        @JvmStatic
        fun fromJsonString(json: String?, objectFactory: ObjectFactory, clazz: Class<out JsonModel>): JsonModel? {
            if (json.isNullOrBlank()) return null
            return try {
                val parsed = JSONObject(json)
                // Nested objects and arrays are copied as parsed JSON values, not as models; any
                // exception, whether from parsing or from building the model, gives null.
                objectFactory.getInstance(clazz).also { model -> parsed.keys().forEach { model.put(parsed.get(it), it) } }
            } catch (e: Exception) {
                null
            }
        }
    }
}
