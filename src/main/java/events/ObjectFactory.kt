/*
 * getInstance builds objects through a no-argument constructor, initializes strategy objects with
 * this factory, and caches them per class. The static store, context and session id are set by
 * SdkInit and shared by every factory.
 */
package events

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the SDK's objects and keeps one process-wide key/value store. The store and the context are
 * static, so every parceled copy of a factory reads and writes the same keys; instances are cached
 * per factory unless an ObjectFactoryInitializationStrategy forbids it.
 */
class ObjectFactory() : Parcelable {
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    @JvmOverloads
    fun <T> getInstance(clazz: Class<T>, initParams: InitParams? = null): T {
        // A cached instance is returned as is and initParams is ignored, so params only matter
        // when a cached class is first built.
        instances[clazz]?.let { return clazz.cast(it) }
        // Needs an accessible no-argument constructor; otherwise reflection throws here.
        val instance = clazz.getDeclaredConstructor().newInstance()
        var cache = true
        if (instance is ObjectFactoryInitializationStrategy) {
            // Without explicit params, the factory's InitParams instance is used; it is not a
            // strategy, so it is cached and shared by every later call.
            instance.initialize(this, initParams ?: getInstance(InitParams::class.java))
            cache = instance.isCachingAllowed()
        }
        if (cache) instances[clazz] = instance as Any
        return instance
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String): T? = get(key) as T?

    override fun describeContents() = 0

    /**
     * Nothing is parceled: a recreated factory starts with an empty instance cache but sees the
     * same static store.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        private val store = ConcurrentHashMap<String, Any>()
        lateinit var appContext: Context
        var sessionId: String? = null

        @JvmStatic
        fun get(key: String): Any? = store[key]

        /** Stores value under key; a null value removes the key. */
        @JvmStatic
        fun put(value: Any?, key: String) {
            // ConcurrentHashMap rejects null values, so null means removal.
            if (value == null) store.remove(key) else store[key] = value
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObjectFactory> {
            override fun createFromParcel(source: Parcel) = ObjectFactory()
            override fun newArray(size: Int) = arrayOfNulls<ObjectFactory>(size)
        }
    }
}
