/*
 * Shows one page in a WebView built in onCreate from the extras that createIntent writes: url,
 * enableJavaScript and a headers bundle. A plain WebViewClient is set, and a chrome client is
 * bound to this activity. A receiver registered in onCreate and removed in onDestroy finishes the
 * activity whenever a matching broadcast arrives.
 */
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.webview.WebViewChromeClient;
import app.webview.WebViewOptions;
import java.util.HashMap;
import java.util.Map;
import launcher.PluginApi;

/** The in-app web view: loads one URL, opens popups in itself, and closes on the "close action" broadcast. */
public class WebViewActivity extends Activity {
    public WebView webView;
    /**
     * Kept in a field so that the same instance registered in onCreate can be unregistered in
     * onDestroy. Any matching broadcast finishes the activity, whatever its extras.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * These extra keys must match the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, String url, WebViewOptions options) {
        return new Intent(context, WebViewActivity.class).putExtra("url", url)
                .putExtra("enableJavaScript", options.enableJavaScript)
                .putExtra("headers", PluginApi.toBundle(options.headers));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript stays off when the extra is missing.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("enableJavaScript", false));
        // With multiple-window support on, the WebView asks the chrome client for new windows
        // instead of loading them in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<>();
        // A missing bundle loads the URL with no extra headers. Each value is read back as a
        // string, the way toBundle stores it.
        Bundle headerBundle = getIntent().getBundleExtra("headers");
        if (headerBundle != null) {
            for (String key : headerBundle.keySet()) {
                headers.put(key, headerBundle.getString(key));
            }
        }
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
        setContentView(webView);
        IntentFilter filter = new IntentFilter("close action");
        // API 33 adds the export flag. RECEIVER_NOT_EXPORTED accepts broadcasts only from this
        // app; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always registers the receiver, so this matching unregister runs once per
        // activity instance.
        unregisterReceiver(closeReceiver);
        webView.destroy();
        super.onDestroy();
    }
}
