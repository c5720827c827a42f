/*
 * Robolectric tests of B2bPgActivity against a GatewayStubServer that TestSdk.start brings up for
 * each test and @After stops. launch() builds the activity intent from the SDK's object factory, a
 * B2bPgV2RequestInternal of token, payment JSON and mode, and an optional prepared response. The
 * mode and the reply decide what the activity does: show the pay page in a WebViewFragment, start
 * an app for result, or finish with a result code and extras, which result() waits for. Recorded
 * SDK events are read back through TestSdk.storedEvents to check what the activity logged.
 */
package com.valdano.intent.sdk.ui.b2bPg

import analytics.SdkConfig
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.content.IntentFilter
import android.net.http.HttpResponseCache
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valdano.intent.sdk.R
import events.ObjectFactory
import events.SdkHelper
import models.B2bPgV2RequestInternal
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import pay.web.WebViewFragment
import paypage.PayPageContext
import server.GatewayStubServer
import support.TestSdk
import support.TestSdk.card
import support.TestSdk.names
import support.TestSdk.storedEvents

@RunWith(RobolectricTestRunner::class)
class B2bPgActivityTest {
    /**
     * JUnit makes a new instance per test, so each test initialises the SDK against its own
     * server.
     */
    private val server: GatewayStubServer = TestSdk.start()

    @After
    fun stop() = server.stop()

    /**
     * setup() runs create, start and resume, so the payment flow has begun when this returns; a
     * non-null response rides under B2B_PG_Response.
     */
    private fun launch(mode: String, json: String, response: String? = null): ActivityController<B2bPgActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), B2bPgActivity::class.java)
            .putExtra("data_factory", SdkHelper.objectFactory)
            .putExtra("request", B2bPgV2RequestInternal("tok", json, mode))
            .putExtra("B2B_PG_Response", response)
        return Robolectric.buildActivity(B2bPgActivity::class.java, intent).setup()
    }

    private fun resolveUpi() {
        val app = ComponentName("com.upi.app", "com.upi.app.Pay")
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addActivityIfNotPresent(app)
        packageManager.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * Polls through TestSdk.await, which also idles the main looper, until the activity finishes,
     * then reads the result code and intent it set.
     */
    private fun result(activity: Activity): Pair<Int, Intent?> {
        TestSdk.await { activity.isFinishing }
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun redirectShowsThePayPageWithItsBridges() {
        // Pay page config is seeded as "{}" so PayPageContext.config can be compared below.
        SdkConfig().store.getPrefs().edit().putString("pay_page_config", "{}").commit()
        val activity = launch("PAY_PAGE", """{"type":"PAY_PAGE"}""").get()
        val loader = activity.findViewById<View>(R.id.loader)!!
        // The fragment is added and the loader hidden asynchronously, so the test waits for both.
        TestSdk.await { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) != null && loader.visibility == View.GONE }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as WebViewFragment
        // The page URL comes from the server's pay reply: its host plus /paypage.
        assertEquals(server.host() + "/paypage", fragment.requireArguments().getString("URL"))
        assertSame(activity.getObjectFactory(), fragment.objectFactory)
        val web = shadowOf(fragment.webView)
        assertEquals(server.host() + "/paypage", web.lastLoadedUrl)
        assertTrue(fragment.webView.settings.javaScriptEnabled)
        // Every bridge must be registered on the WebView; PayPageContext is the very instance kept
        // in ObjectFactory under payPageContext and carries the seeded config.
        listOf("NativeSDK", "NativeStore", "PayPageContext", "SMSManager", "PermissionManager").forEach { assertNotNull(web.getJavascriptInterface(it)) }
        assertSame(ObjectFactory.get("payPageContext"), web.getJavascriptInterface("PayPageContext"))
        assertEquals("{}", (web.getJavascriptInterface("PayPageContext") as PayPageContext).config)
        // The loader follows viewModel.loading: setting it true makes the loader visible again.
        activity.viewModel.loading.value = true
        assertEquals(View.VISIBLE, loader.visibility)

        // The page opens an app through NativeSDK and gets the launch and then the app's result back.
        resolveUpi()
        // Arguments are id, URI, package and callback name; replies come back as
        // javascript:cb(...) loads, first a launch-success one carrying '7'.
        fragment.bridgeHandler.invokeAppIntent("7", "upi://pay?pa=x", "com.upi.app", "cb")
        TestSdk.await { web.lastLoadedUrl.startsWith("javascript:cb(") }
        assertTrue(web.lastLoadedUrl.contains("APP_INTENT_LAUNCH_SUCCESS") && web.lastLoadedUrl.contains("'7'"))
        // The package is set on the launched intent, and the result received for it produces a
        // second callback with resultCode and the app's Status.
        val launched = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.upi.app", launched.intent.`package`)
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        TestSdk.await { web.lastLoadedUrl.contains("resultCode") }
        assertTrue(web.lastLoadedUrl.contains("SUCCESS") && web.lastLoadedUrl.startsWith("javascript:cb("))
        // With no package and nothing handling the scheme, the callback reports
        // APP_INTENT_LAUNCH_FAILED with reason INTENT_RESOLVE_ACTIVITY_NULL.
        fragment.bridgeHandler.invokeAppIntent("8", "nothing://here", null, "cb")
        TestSdk.await { web.lastLoadedUrl.contains("INTENT_RESOLVE_ACTIVITY_NULL") }
        assertTrue(web.lastLoadedUrl.contains("APP_INTENT_LAUNCH_FAILED"))
        fragment.dataStore.put("k", "v")
        assertEquals("v", fragment.dataStore.get("k"))
        // A view made again from saved state keeps the page it had instead of loading the URL anew.
        val state = Bundle().also { web.pushEntryToHistory("https://pay.example/y"); fragment.webView.saveState(it) }
        fragment.onViewCreated(fragment.requireView(), state)
        assertEquals("https://pay.example/y", web.lastLoadedUrl)
    }

    @Test
    fun openIntentReturnsTheAppsResultOrCancelsWhenNothingResolves() {
        resolveUpi()
        // With the upi app registered, UPI_INTENT starts it for result and sets deeplinkLaunched.
        val activity = launch("UPI_INTENT", """{"type":"UPI_INTENT"}""").get()
        TestSdk.await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val launched = shadowOf(activity).nextStartedActivityForResult
        assertTrue(activity.deeplinkLaunched)
        // The app's extras become the activity's result, and B2B_PG_MERCHANT_RESULT_SENT records
        // resultCode "-1", the value of RESULT_OK.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, Intent().putExtra("response", "ok"))
        val (code, data) = result(activity)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals("ok", data!!.getStringExtra("response"))
        assertEquals("B2B_PG_MERCHANT_RESULT_SENT", storedEvents().last().getString("eventName"))
        assertEquals("-1", storedEvents().last().getJSONObject("eventData").getString("resultCode"))

        // A prepared intentUrl with an unresolvable scheme ends RESULT_CANCELED and records
        // B2B_PG_OPEN_APP_FOR_INTENT_FAILED.
        val unresolved = launch("UPI_INTENT", "{}", response = """{"intentUrl":"nopay://none"}""").get()
        assertEquals(Activity.RESULT_CANCELED, result(unresolved).first)
        assertTrue("B2B_PG_OPEN_APP_FOR_INTENT_FAILED" in names(storedEvents()))

        // A prepared response with neither intentUrl nor redirectUrl is handed back unchanged
        // under B2B_PG_Response.
        val done = launch("UPI_INTENT", "{}", response = """{"state":"COMPLETED"}""").get()
        assertEquals("""{"state":"COMPLETED"}""", result(done).second!!.getStringExtra("B2B_PG_Response"))
    }

    @Test
    fun errorAndInvalidCardEndThePageCancelled() {
        // Payment JSON that does not parse gets a 400 from the server, returned as the error extra
        // "Something went wrong: 400".
        val error = launch("PAY_PAGE", "not json").get()
        val (code, data) = result(error)
        assertEquals(Activity.RESULT_CANCELED, code)
        assertEquals("Something went wrong: 400", data!!.getStringExtra("error"))
        // Without the cvv the card is rejected locally: no encryption-key request reaches the
        // server.
        val invalid = launch("CARD", card.replace("\"cvv\":\"123\",", "")).get()
        assertEquals("Invalid card details", result(invalid).second!!.getStringExtra("error"))
        assertTrue(server.requests.none { it.path.endsWith("encryption-key") })
        val valid = launch("CARD", card).get()
        assertEquals(Activity.RESULT_OK, result(valid).first)
        // The valid card's result carries cardLast4 "1111", the last four digits of TestSdk.card's
        // number.
        assertEquals("1111", JSONObject(result(valid).second!!.getStringExtra("B2B_PG_Response")!!).getString("cardLast4"))
    }

    @Test
    fun backAsksBeforeLeaving() {
        // A redirectUrl response shows a page, and back then asks for confirmation first.
        val activity = launch("PAY_PAGE", "{}", response = """{"redirectUrl":"https://pay.example/x"}""").get()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.pg_back_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(activity.getString(R.string.pg_back_confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(activity.getString(R.string.pg_back_deny), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // Deny and cancel both keep the activity open; a second back followed by confirm finishes
        // it RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        dialog.cancel()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_CANCELED, result(activity).first)
    }

    @Test
    fun recreationKeepsStateAndTheHttpCacheIsInstalledOnce() {
        // The installed cache is deleted and the factory entry cleared, so the launch must install
        // a new HttpResponseCache and register it under the class's canonical name.
        HttpResponseCache.getInstalled()?.delete()
        ObjectFactory.put(null, HttpResponseCache::class.java.canonicalName!!)
        val controller = launch("UPI_INTENT", "{}", response = """{"redirectUrl":"https://pay.example/x"}""")
        val cache = ObjectFactory.get(HttpResponseCache::class.java.canonicalName)
        assertSame(HttpResponseCache.getInstalled(), cache)
        controller.get().deeplinkLaunched = true
        // recreate() destroys and rebuilds the activity; deeplinkLaunched and the view model's
        // response survive, and the factory still holds the same cache, so no second one is
        // installed.
        val recreated = controller.recreate().get()
        assertTrue(recreated.deeplinkLaunched)
        assertEquals("""{"redirectUrl":"https://pay.example/x"}""", recreated.viewModel.response)
        assertSame(cache, ObjectFactory.get(HttpResponseCache::class.java.canonicalName))
    }
}
