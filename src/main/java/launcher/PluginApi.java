/*
 * Backs the URL-launch handlers. canLaunch and supportsCustomTabs query the package manager
 * through the application context, while openUrlInApp starts activities from the attached
 * activity. activity starts null and is assigned from outside. toBundle is what
 * WebViewActivity.createIntent uses to pass headers as an extra.
 */
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import app.webview.BrowserOptions;
import app.webview.NoActivityException;
import app.webview.WebViewOptions;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.util.Map;

/** What the plug-in's handlers call: the app context, and the activity while one is attached. */
public final class PluginApi {
    public Activity activity;
    public final Context applicationContext;

    public PluginApi(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Whether some activity can open url. */
    public Boolean canLaunch(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no installed activity accepts a VIEW intent for this
        // URI. From API 30 the answer also depends on the app's declared package visibility.
        return intent.resolveActivity(applicationContext.getPackageManager()) != null;
    }

    /**
     * Opens url inside the app: in the in-app web view ("webview") when useWebView is set, otherwise in
     * a browser ("browser").
     */
    public String openUrlInApp(String url, Boolean useWebView, WebViewOptions webViewOptions, BrowserOptions browserOptions) {
        if (activity == null) {
            throw new NoActivityException();
        }
        // A null useWebView throws NullPointerException when it is unboxed here.
        if (useWebView) {
            activity.startActivity(WebViewActivity.createIntent(activity, url, webViewOptions));
            return "webview";
        }
        // Started from the activity rather than the application context, so FLAG_ACTIVITY_NEW_TASK
        // is not needed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return "browser";
    }

    /** Whether the device has a browser that offers custom tabs. */
    public Boolean supportsCustomTabs() {
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService");
        // Any installed service that handles the custom tabs action counts; flags of 0 add no
        // filtering.
        return !applicationContext.getPackageManager().queryIntentServices(service, 0).isEmpty();
    }

    public static Bundle toBundle(Map<String, String> headers) {
        // Entries are copied in the map's iteration order.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            bundle.putString(header.getKey(), header.getValue());
        }
        return bundle;
    }
}
