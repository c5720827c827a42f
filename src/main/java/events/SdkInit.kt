/*
 * Sets the process-wide context, a fresh session id, the environment and the gateway host, then
 * returns the factory that SdkHelper also keeps. Calling it again replaces the session id and host
 * for every factory, because they are static.
 */
package events

import android.content.Context
import env.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

/** The SDK's start: call once before any payment page is opened. */
object SdkInit {
    @JvmStatic
    fun init(context: Context, environment: SdkEnvironment, gatewayHost: String): ObjectFactory {
        ObjectFactory.appContext = context.applicationContext
        ObjectFactory.sessionId = UUID.randomUUID().toString()
        ObjectFactory.put(environment, "merchantSdkEnv")
        ObjectFactory.put(gatewayHost, "gatewayHost")
        val objectFactory = ObjectFactory()
        SdkHelper.objectFactory = objectFactory
        // Event sync runs on the IO dispatcher in an unowned scope, so init returns before it
        // finishes; the local limit check runs before the sync.
        CoroutineScope(Dispatchers.IO).launch {
            val task = EventSyncTask()
            task.checkLocalEventLimit()
            task.syncEvents()
        }
        return objectFactory
    }
}
