/*
 * Starts the test server and launches B2bPgActivity with the request and an optional canned
 * response as extras. It also fakes one installed UPI app. It then waits until the activity shows
 * a WebViewFragment, starts another activity or finishes, and prints whichever happened. -Denv
 * picks the SdkEnvironment.
 */
package start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import env.SdkEnvironment
import events.SdkHelper
import models.B2bPgV2RequestInternal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pay.web.WebViewFragment
import support.TestSdk

/**
 * Runs the payment page as a merchant app does, against the stub gateway, for the request given with
 * -Dmode, -Dtoken, -DpaymentMode (JSON) and -Dresponse; prints what it loads or opens and its result.
 */
@RunWith(RobolectricTestRunner::class)
class PayPageStart {
    @Test
    fun start() {
        // mode defaults to PAY_PAGE and also builds the default paymentMode JSON,
        // {"type":"PAY_PAGE"}.
        val mode = System.getProperty("mode", "PAY_PAGE")
        val server = TestSdk.start(SdkEnvironment.valueOf(System.getProperty("env", "RELEASE")))
        val request = B2bPgV2RequestInternal(System.getProperty("token", "demo-token"), System.getProperty("paymentMode", """{"type":"$mode"}"""), mode)
        // The response extra is null when -Dresponse is unset.
        val intent = Intent(RuntimeEnvironment.getApplication(), B2bPgActivity::class.java)
            .putExtra("data_factory", SdkHelper.objectFactory).putExtra("request", request)
            .putExtra("B2B_PG_Response", System.getProperty("response"))
        // One UPI payment app on the "device".
        val app = ComponentName("com.upi.app", "com.upi.app.Pay")
        // Registering an activity with a VIEW filter for the upi scheme in the default category
        // lets intent queries such as queryIntentActivities find it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(app)
            addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // setup() drives create, start and resume before the lambdas below look at the activity.
        val activity = Robolectric.buildActivity(B2bPgActivity::class.java, intent).setup().get()
        // The fragment is looked up afresh on each call, since it may be added only after setup.
        val page = { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as WebViewFragment? }
        // Peeking leaves the started intent in place, so opened() keeps returning it further down.
        val opened = { shadowOf(activity).peekNextStartedActivityForResult() }
        TestSdk.await { activity.isFinishing || page() != null || opened() != null }
        page()?.let { println("page loads: " + shadowOf(it.webView).lastLoadedUrl) }
        opened()?.let {
            println("opens: " + it.intent)
            // Answers the opened app with a successful payment so the activity can handle the
            // result.
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        }
        if (activity.isFinishing) println("result: " + shadowOf(activity).resultCode + " " + shadowOf(activity).resultIntent?.extras)
        // Stops the server started at the top.
        server.stop()
    }
}
