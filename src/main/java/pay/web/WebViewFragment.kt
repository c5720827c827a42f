/*
 * Hosts a payment web page in a WebView and connects it to native objects. onViewCreated takes an
 * ObjectFactory from the fragment arguments and builds bridge and store objects from it. It
 * registers them as JavaScript interfaces, then either restores saved WebView state or loads the
 * "URL" argument. An activity-scoped WebViewModel feeds URL availability and JS commands to
 * observers. onDestroy removes the interfaces, destroys the WebView and flushes a shared response
 * cache if one was registered.
 */
package pay.web

import android.net.http.HttpResponseCache
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import bridge.BridgeHandler
import bridge.DataStore
import bridge.SmsPermissionManager
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import com.valdano.intent.sdk.widgets.PhWebView
import events.InitParams
import events.ObjectFactory
import config.PayPageConfig
import chrome.PayWebChromeClient
import paypage.PayPageContext
import observer.WebViewObserver
import viewmodel.WebViewModel
import webclient.PayWebViewClient

class WebViewFragment : Fragment() {
    lateinit var webView: PhWebView
    lateinit var objectFactory: ObjectFactory
    lateinit var webViewModel: WebViewModel
    lateinit var bridgeHandler: BridgeHandler
    lateinit var dataStore : DataStore
    // Create an instance of the SmsPermissionManager class
    val smsPermissionManager = SmsPermissionManager()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        webView = requireView().findViewById(R.id.webView)
        // The factory must arrive as the "data_factory" parcelable argument; without it the
        // fragment throws NullPointerException before any setup happens.
        val dataFactory = arguments?.getParcelable<ObjectFactory>("data_factory")
            ?: run {
                throw  NullPointerException("null cannot be cast to non-null type com.valdano.intent.sdk.core.ObjectFactory")
            }
        this.objectFactory = dataFactory

        val activity = requireActivity()
        // Scoping the model to the activity's ViewModelStore shares one WebViewModel with the
        // activity and keeps it alive across fragment recreation.
        webViewModel = ViewModelProvider(
            activity.viewModelStore, activity.defaultViewModelProviderFactory, activity.defaultViewModelCreationExtras
        )[WebViewModel::class.java]

        val initParams = objectFactory.getInstance(InitParams::class.java)
        // Only a B2bPgActivity host is added as "bridgeCallback"; with other hosts the bridge and
        // store get the same params without it.
        if (activity is B2bPgActivity) {
            initParams.put("bridgeCallback", activity)
        }
        this.bridgeHandler = objectFactory.getInstance(BridgeHandler::class.java, initParams)
        this.dataStore = objectFactory.getInstance( DataStore::class.java, initParams)
        val webViewSettings: WebSettings = webView.settings
        webViewSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = PayWebChromeClient()
        // Reuses a PayPageContext found in the factory's static store, otherwise creates one;
        // either way its config is then replaced from PayPageConfig.
        var payPageContext = ObjectFactory.get("payPageContext") as PayPageContext?
        if (payPageContext == null) {
            payPageContext = PayPageContext()
        }
        val payPageConfig = objectFactory.getInstance(PayPageConfig::class.java)
        payPageContext.config = payPageConfig.getConfig()
        // Interfaces are registered before loadUrl so the page can reach them on its first load;
        // the same SmsPermissionManager is exposed under both "SMSManager" and
        // "PermissionManager".
        webView.addJavascriptInterface(payPageContext, "PayPageContext")
        webView.addJavascriptInterface(this.dataStore, "NativeStore")
        webView.addJavascriptInterface(this.bridgeHandler, "NativeSDK")
        webView.addJavascriptInterface(this.smsPermissionManager, "SMSManager")
        webView.addJavascriptInterface(this.smsPermissionManager, "PermissionManager")
        webView.webViewClient = PayWebViewClient(this)
        // Passing true also clears cached files on disk, so this fragment does not reuse responses
        // the WebView cached earlier.
        webView.clearCache(true)
        var restored = false
        if (savedInstanceState != null) {
            // restoreState returns null when the bundle holds no usable WebView state, so restored
            // stays false and the URL is loaded instead.
            restored = webView.restoreState(savedInstanceState) != null
        }
        // Observers are bound to viewLifecycleOwner, so they stop receiving updates when the view
        // is destroyed, even if the fragment itself lives on.
        webViewModel.isUrlAvailableLiveData.observe(viewLifecycleOwner, WebViewObserver(this, 1))
        webViewModel.jsCommands.observe(viewLifecycleOwner, WebViewObserver(this, 0))
        val url = arguments?.getString("URL")
        webView.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        // A restored WebView keeps the page and history it had; only a new one loads the URL.
        if (!restored) {
            webView.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        this.webView.saveState(outState)
    }
    override fun onDestroyView() {
        this.webView.removeAllViews()
        super.onDestroyView()
    }
    override fun onDestroy() {
        // Loading is stopped and the client and interfaces are detached before destroy(), since
        // the WebView must not be used after that call.
        this.webView.removeAllViews()
        this.webView.stopLoading()
        this.webView.webChromeClient = null
        this.webView.removeJavascriptInterface("NativeSDK")
        this.webView.removeJavascriptInterface("NativeStore")
        this.webView.removeJavascriptInterface("SMSManager")
        this.webView.removeJavascriptInterface("PermissionManager")
        this.webView.removeJavascriptInterface("PayPageContext")
        this.webView.clearHistory()
        this.webView.destroy()
        // The cache is looked up under the HttpResponseCache canonical class name and is flushed
        // only if something registered it.
        val responseCache = ObjectFactory.get(HttpResponseCache::class.java.canonicalName) as HttpResponseCache?
        responseCache?.flush()
        super.onDestroy()
    }

}
