/*
 * A WebChromeClient that overrides nothing, so the platform defaults apply.
 */
package chrome

import android.webkit.WebChromeClient

class PayWebChromeClient : WebChromeClient()
