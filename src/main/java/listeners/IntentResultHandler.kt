/*
 * Turns an activity result into the payment page's next step, chosen by the kind set at
 * construction. Kind 0 passes on the result code with the returned intent, or with an empty intent
 * when none came back. Any other kind builds a JSON object of the result code plus every returned
 * extra and hands it to the page's bridge callback with the stored name and id.
 */
package listeners

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONObject

/**
 * Kind 0: the payment app opened for the payment returned, and its result becomes the page's result.
 * Kind 1: an app the pay page opened returned, and the page's callback gets its result code and extras.
 */
class IntentResultHandler(private val activity: B2bPgActivity, private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (kind == 0) {
            // Clearing the flag lets ResponseObserver.openIntent launch an app again.
            activity.deeplinkLaunched = false
            activity.sendResultAndFinish(result.resultCode, result.data ?: Intent())
            return
        }
        val response = JSONObject().put("resultCode", result.resultCode)
        // Each extra is converted with JSONObject.wrap. An extra named resultCode overwrites the
        // code put above.
        result.data?.extras?.let { extras -> extras.keySet().forEach { response.put(it, JSONObject.wrap(extras.get(it))) } }
        activity.sendBridgeCallback(activity.callbackName, null, null, activity.callbackId, response.toString())
    }
}
