/*
 * Reports each page-load outcome to the fragment's WebViewModel through postValue, which any
 * thread may call; if several values are posted before the main thread delivers, only the last one
 * arrives.
 */
package webclient

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import pay.web.WebViewFragment

/** Tells the fragment's view model whether the pay page loaded. */
class PayWebViewClient(private val fragment: WebViewFragment) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        fragment.webViewModel.isUrlAvailableLiveData.postValue(true)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of subresources are ignored.
        if (request.isForMainFrame) fragment.webViewModel.isUrlAvailableLiveData.postValue(false)
    }
}
