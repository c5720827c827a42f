/*
 * Sends every URL the popup tries to load into chromeClient.activity.webView; returning true stops
 * the popup WebView from loading it itself. Only the String overload is overridden.
 */
package webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.webview.WebViewChromeClient;

/** The popup's view is never shown: its first URL opens in the activity's own web view. */
public final class PopupWebViewClient extends WebViewClient {
    private final WebViewChromeClient chromeClient;

    public PopupWebViewClient(WebViewChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        chromeClient.activity.webView.loadUrl(url);
        return true;
    }
}
