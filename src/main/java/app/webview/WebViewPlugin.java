/*
 * Connects the host engine to one shared PluginApi. Attaching to the engine registers a handler on
 * every channel, and attaching to an activity hands the api that activity. Engine attach must come
 * before activity attach and engine detach after activity detach, because api is null outside that
 * window.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import channel.Messenger;
import launcher.PluginApi;

/** The plug-in class the Flutter host calls: one PluginCallHandler per operation, each on its channel. */
public final class WebViewPlugin {
    /** Index i is operation i; the last one closes the in-app web view. */
    public static final String[] CHANNELS = {
        "app.webview.canLaunchUrl", "app.webview.launchUrl", "app.webview.openUrlInApp",
        "app.webview.supportsCustomTabs", "app.webview.closeWebView",
    };
    private Messenger messenger;
    private PluginApi api;

    public void onAttachedToEngine(Context applicationContext, Messenger messenger) {
        this.messenger = messenger;
        api = new PluginApi(applicationContext);
        for (int i = 0; i < CHANNELS.length; i++) {
            // The index ties each handler to CHANNELS[i], so reordering the array changes which
            // operation each channel runs.
            messenger.setMessageHandler(CHANNELS[i], new PluginCallHandler(api, i));
        }
    }

    public void onDetachedFromEngine() {
        for (String channel : CHANNELS) {
            // Clears each channel's handler before the api is dropped.
            messenger.setMessageHandler(channel, null);
        }
        api = null;
    }

    public void onAttachedToActivity(Activity activity) {
        // Throws NullPointerException when called before onAttachedToEngine or after
        // onDetachedFromEngine, since api is null then.
        api.activity = activity;
    }

    public void onDetachedFromActivity() {
        api.activity = null;
    }
}
