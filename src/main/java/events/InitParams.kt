/*
 * Backed by a plain HashMap: a missing key and a null value both read as null, and access is not
 * synchronized.
 */
package events

/** Named parameters handed to ObjectFactoryInitializationStrategy.initialize. */
class InitParams {
    private val values = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun get(key: String): Any? = values[key]
}
