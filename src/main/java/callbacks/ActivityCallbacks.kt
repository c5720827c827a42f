/*
 * Implemented by the activity hosting the pay page; BridgeHandler calls these on the main thread
 * after posting each request there.
 */
package callbacks

import android.content.Intent

/** What the pay page's bridge asks of the activity that hosts it. */
interface ActivityCallbacks {
    fun invokeAppIntent(callbackId: String?, url: String?, appPkgName: String?, callbackName: String?)

    fun sendBridgeCallback(callbackFunctionName: String?, callBackData: String?, currentTabId: String?, currentOnlineState: String?, isBackEnabledMessage: String?)

    fun sendResultAndFinish(resultCode: Int, intent: Intent)
}
