/*
 * Web view settings: whether JavaScript runs, plus extra request headers; the headers map is kept
 * as given, not copied.
 */
package app.webview;

import java.util.Map;

/** How the in-app web view opens a URL. */
public final class WebViewOptions {
    public final boolean enableJavaScript;
    public final Map<String, String> headers;

    public WebViewOptions(boolean enableJavaScript, Map<String, String> headers) {
        this.enableJavaScript = enableJavaScript;
        this.headers = headers;
    }
}
