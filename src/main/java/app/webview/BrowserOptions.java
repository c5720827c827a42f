package app.webview;

/** How a URL opens outside the app; no option is read yet. */
public final class BrowserOptions {}
