/*
 * Supplies popup windows for a WebViewActivity: each window request gets a fresh WebView driven by
 * a PopupWebViewClient and handed back through the message's transport.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import webclient.PopupWebViewClient;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class WebViewChromeClient extends WebChromeClient {
    public final WebViewActivity activity;
    public WebViewChromeClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        PopupWebViewClient popupWebViewClient = new PopupWebViewClient(this);
        // The popup shares the context of the activity's main WebView.
        WebView webView = new WebView(activity.webView.getContext());
        webView.setWebViewClient(popupWebViewClient);
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(webView);
        resultMsg.sendToTarget();
        // Returning true tells WebView the window was created, which holds only because the
        // transport was filled and the message sent above.
        return true;
    }
}
