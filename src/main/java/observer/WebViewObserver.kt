/*
 * Serves two LiveData streams of the pay page, told apart by kind: scripts to run and page-load
 * results.
 */
package observer

import android.view.View
import androidx.lifecycle.Observer
import com.valdano.intent.sdk.R
import pay.web.WebViewFragment
import script.EvaluateJs
import util.SdkLogger

/** Kind 0: runs each script in the page, once. Kind 1: the page loaded (or failed): hides the loader. */
class WebViewObserver(private val fragment: WebViewFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (kind == 0) {
            val command = value as EvaluateJs
            // The handled flag lives on the EvaluateJs itself, so a value that LiveData redelivers
            // to a new observer is not run a second time.
            if (!command.handled) {
                command.handled = true
                // Loading a "javascript:" URL runs the script in the current page.
                fragment.webView.loadUrl(command.script)
            }
            return
        }
        // Only an explicit false is logged. The loader is hidden for every value, including true
        // and null.
        if (value == false) SdkLogger.log("WebViewObserver", "pay page failed to load", null)
        fragment.activity?.findViewById<View>(R.id.loader)?.visibility = View.GONE
    }
}
