/*
 * Robolectric tests that drive WebViewPlugin only through the channel Messenger. Each test sends
 * an argument list on WebViewPlugin.CHANNELS[operation] and reads the single reply list. As the
 * tests use them, operation 0 asks whether a URL can be launched, 1 launches it with headers, 2
 * opens it in-app or in a browser, 3 asks about custom tabs and 4 closes the in-app view. The
 * shadow package manager decides what resolves, so tests register activities or services to flip
 * an answer. Launching needs an activity attached through attach().
 */
package app.webview

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import channel.Messenger
import io.flutter.plugins.urllauncher.WebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reply.Reply

@RunWith(RobolectricTestRunner::class)
class WebViewPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = Messenger()
    /**
     * The plugin is attached to the engine when the test instance is built, so channel handlers
     * exist before any send, while no activity is attached until attach() runs.
     */
    private val plugin = WebViewPlugin().apply { onAttachedToEngine(app, messenger) }
    private val packages = shadowOf(app.packageManager)

    /**
     * The handler must reply exactly once before send returns, or the size assert fails. A success
     * reply is a one-element list, and an error reply has the error name at index 1.
     */
    private fun send(operation: Int, vararg args: Any?): List<*> {
        val replies = mutableListOf<Any?>()
        messenger.send(WebViewPlugin.CHANNELS[operation], arrayListOf(*args), Reply { replies.add(it) })
        assertEquals(1, replies.size)
        return replies[0] as List<*>
    }

    /**
     * Builds a fully set-up plain Activity and hands it to the plugin; the activity is returned so
     * its shadow can report the intents the plugin started.
     */
    private fun attach() = Robolectric.buildActivity(Activity::class.java).setup().get().also { plugin.onAttachedToActivity(it) }

    @Test
    fun canLaunchFollowsWhatResolves() {
        // With nothing registered for https VIEW, the answer is false; once the filter with the
        // DEFAULT category that implicit VIEW intents need is added, the same URL answers true.
        assertEquals(listOf(false), send(0, "https://a.test"))
        val browser = ComponentName("com.browser", "com.browser.Main")
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT) })
        assertEquals(listOf(true), send(0, "https://a.test"))
    }

    @Test
    fun launchCarriesHeadersAndNeedsAnActivity() {
        // Before attach(), launch gives a three-entry error reply whose second entry is
        // NoActivityException.
        val noActivity = send(1, "https://a.test", mapOf("k" to "v"))
        assertEquals(listOf("NoActivityException"), noActivity.subList(1, 2))
        assertEquals(3, noActivity.size)
        val activity = attach()
        assertEquals(listOf(true), send(1, "https://a.test", mapOf("k" to "v")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://a.test", started.action to started.dataString)
        // Headers travel as a Bundle under the browser headers extra, one string per key.
        assertEquals("v", started.getBundleExtra("com.android.browser.headers")!!.getString("k"))
        // With checkActivities(true), the shadow application throws when a started intent resolves
        // to nothing, and the plugin answers the unresolvable scheme with false.
        shadowOf(app).checkActivities(true)
        assertEquals(listOf(false), send(1, "nothing://x", emptyMap<String, String>()))
    }

    @Test
    fun opensTheInAppWebViewAndClosesIt() {
        val activity = attach()
        // Arguments are URL, the in-app flag, WebViewOptions (JavaScript on, headers) and
        // BrowserOptions; the reply names the route taken.
        assertEquals(listOf("webview"), send(2, "https://a.test", true, WebViewOptions(true, mapOf("h" to "1")), BrowserOptions()))
        // The intent the plugin started is replayed into a real WebViewActivity so its WebView
        // load can be checked.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://a.test", shadowOf(web.webView).lastLoadedUrl)
        assertEquals("1", shadowOf(web.webView).lastAdditionalHttpHeaders["h"])
        assertTrue(web.webView.settings.javaScriptEnabled)
        assertEquals(listOf("browser"), send(2, "https://b.test", false, null, null))
        // In-app with null WebViewOptions ends as a NullPointerException reply, while the browser
        // route above accepted nulls.
        assertEquals("NullPointerException", send(2, "https://a.test", true, null, null)[1])
        // Close replies [null] at once; the activity is checked only after posted main-looper work
        // has run.
        assertEquals(listOf(null), send(4))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
    }

    @Test
    fun customTabsQueryFollowsInstalledServices() {
        assertEquals(listOf(false), send(3))
        val tabs = ComponentName("com.browser", "com.browser.Tabs")
        packages.addOrUpdateService(android.content.pm.ServiceInfo().apply { packageName = tabs.packageName; name = tabs.className })
        packages.addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        assertEquals(listOf(true), send(3))
    }

    @Test
    fun popupOpensInTheActivitysWebView() {
        // Built straight from WebViewActivity.createIntent, without the plugin, with JavaScript
        // off.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.createIntent(app, "https://a.test", WebViewOptions(false, emptyMap()))).setup().get()
        val transport = web.webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // onCreateWindow must put a new WebView into the transport carried in message.obj and
        // return true to accept the popup.
        assertTrue(WebViewChromeClient(web).onCreateWindow(web.webView, false, true, message))
        val popup: WebView = transport.webView!!
        assertNotSame(web.webView, popup)
        // The popup's client claims the load, and the URL is loaded in the activity's main WebView
        // instead.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, "https://popup.test"))
        assertEquals("https://popup.test", shadowOf(web.webView).lastLoadedUrl)
    }
}
