/*
 * Only the getters carry @JavascriptInterface, so page script can read the three values but cannot
 * call the setters. Each value is null until set.
 */
package paypage

import android.webkit.JavascriptInterface

/** What the pay page reads through the "PayPageContext" JavaScript interface. */
class PayPageContext {
    @get:JavascriptInterface
    var pageContext: String? = null

    @get:JavascriptInterface
    var flowId: String? = null

    @get:JavascriptInterface
    var config: String? = null
}
