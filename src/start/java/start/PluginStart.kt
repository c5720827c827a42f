/*
 * Drives WebViewPlugin as its host would. It attaches the plug-in to a fresh Messenger and a
 * Robolectric activity, then sends each message to the channel at the same index in
 * WebViewPlugin.CHANNELS. It prints each reply and any activity the call started.
 */
package start

import android.app.Activity
import app.webview.BrowserOptions
import app.webview.WebViewOptions
import app.webview.WebViewPlugin
import channel.Messenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reply.Reply

/** Plays the Flutter host: registers the plug-in, attaches an activity, sends one message per operation. */
@RunWith(RobolectricTestRunner::class)
class PluginStart {
    @Test
    fun start() {
        val messenger = Messenger()
        val plugin = WebViewPlugin()
        plugin.onAttachedToEngine(RuntimeEnvironment.getApplication(), messenger)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToActivity(activity)
        val url = System.getProperty("url", "https://example.org")
        // Index order matters: URL alone, URL with headers, URL with a flag and both option
        // objects, then two empty messages.
        val messages = listOf(
            arrayListOf<Any?>(url), arrayListOf<Any?>(url, mapOf("X-Demo" to "1")),
            arrayListOf<Any?>(url, true, WebViewOptions(true, emptyMap()), BrowserOptions()), null, null,
        )
        messages.forEachIndexed { operation, message ->
            val channel = WebViewPlugin.CHANNELS[operation]
            messenger.send(channel, message, Reply { println("$channel -> $it") })
            // nextStartedActivity consumes the intent, so each call prints only what it started.
            shadowOf(activity).nextStartedActivity?.let { println("  started: $it") }
        }
    }
}
