/*
 * A WebView that turns on JavaScript and DOM storage as soon as it is built, before any page
 * loads.
 */
package com.valdano.intent.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The pay page's WebView, with JavaScript and DOM storage on. */
class PhWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
