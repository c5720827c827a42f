/*
 * Relays the pay page's JavaScript calls to the hosting activity's callbacks, passed in as the
 * init param "bridgeCallback". JavaScript interface methods run on a WebView background thread, so
 * each relay is posted to the main looper; getUpiApps instead answers synchronously on the calling
 * thread. Caching is refused, so every getInstance call builds a handler bound to the params given
 * at that time.
 */
package bridge

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import callbacks.ActivityCallbacks
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import comm.AppCommRequest
import events.InitParams
import events.ObjectFactory
import events.SdkHelper
import org.json.JSONArray
import org.json.JSONObject

/** The "NativeSDK" JavaScript interface: the pay page's calls into native code. */
class BridgeHandler : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory
    private var callbacks: ActivityCallbacks? = null
    private val main = Handler(Looper.getMainLooper())

    override fun isCachingAllowed() = false

    override fun initialize(objectFactory: ObjectFactory, initParams: InitParams) {
        this.objectFactory = objectFactory
        // An absent or null param leaves callbacks null, and every relayed call then does nothing;
        // a value of any other type throws ClassCastException here.
        callbacks = initParams.get("bridgeCallback") as ActivityCallbacks?
    }

    @JavascriptInterface
    fun invokeAppIntent(callbackId: String?, url: String?, appPkgName: String?, callbackName: String?) {
        main.post { callbacks?.invokeAppIntent(callbackId, url, appPkgName, callbackName) }
    }

    @JavascriptInterface
    fun sendResultAndFinish(resultCode: Int, response: String?) {
        // The page's response string reaches the activity's result under the extra
        // "B2B_PG_Response".
        main.post { callbacks?.sendResultAndFinish(resultCode, Intent().putExtra("B2B_PG_Response", response)) }
    }

    /** The installed UPI apps as [{"packageName", "appName", "installedVersion"}]. */
    @JavascriptInterface
    fun getUpiApps(): String = JSONArray(SdkHelper.getUpiApps(objectFactory).map {
        JSONObject().put("packageName", it.packageName).put("appName", it.appName).put("installedVersion", it.installedVersion)
    }).toString()

    /** Sends the named request to the payment app; the page's callback gets its answer. */
    @JavascriptInterface
    fun appComm(callbackName: String?, callbackId: String?, request: String?) {
        // The answer arrives on whichever thread reportAppComm calls back on, so it is posted to
        // main too; callbackId and the answer go in the fourth and fifth arguments, and the second
        // and third are null.
        SdkHelper.reportAppComm(objectFactory, AppCommRequest(request)) { answer ->
            main.post { callbacks?.sendBridgeCallback(callbackName, null, null, callbackId, answer?.toString()) }
        }
    }
}
