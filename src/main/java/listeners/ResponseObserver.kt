/*
 * Acts on each navigation event at most once, because getContentIfNotHandled returns null after
 * the first read and that falls to else. A redirect stores the pay-page context and attaches a
 * WebViewFragment unless the container already holds one. An app intent is opened through the
 * activity's result launcher. Responses, errors and UPI collect finish the activity with a result.
 */
package listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import events.ObjectFactory
import navigation.ErrorDestination
import navigation.NavigationEvent
import navigation.OpenIntentDestination
import navigation.RedirectDestination
import navigation.ResponseDestination
import navigation.UpiCollectDestination
import pay.web.WebViewFragment
import pg.viewmodel.PgViewModel

/** Carries out each navigation event once: the pay page, a payment app, or the page's result. */
class ResponseObserver(private val activity: B2bPgActivity, private val showLoaderOnLaunch: Boolean) : Observer<NavigationEvent> {
    override fun onChanged(value: NavigationEvent) {
        when (val destination = value.getContentIfNotHandled()) {
            is RedirectDestination -> {
                // The context is stored before the fragment check, so a repeated redirect still
                // replaces it even though no new fragment is added.
                ObjectFactory.put(destination.payPageContext, "payPageContext")
                val fragments = activity.supportFragmentManager
                // A fragment already in the container, for example one the FragmentManager
                // restored after recreation, is kept, so the page is not loaded twice.
                if (fragments.findFragmentById(R.id.fragment_container) == null) {
                    val fragment = WebViewFragment()
                    fragment.arguments = Bundle().apply {
                        putString("URL", destination.url)
                        putParcelable("data_factory", activity.getObjectFactory())
                    }
                    // commit runs asynchronously; the fragment reads its URL and object factory
                    // from the arguments bundle.
                    fragments.beginTransaction().replace(R.id.fragment_container, fragment).commit()
                }
            }
            is OpenIntentDestination -> openIntent(destination)
            is ResponseDestination -> activity.sendResultAndFinish(Activity.RESULT_OK, Intent().putExtra("B2B_PG_Response", destination.response))
            is ErrorDestination -> {
                Toast.makeText(activity, destination.message, Toast.LENGTH_LONG).show()
                // The message is both shown as a long toast and returned in the "error" extra with
                // RESULT_CANCELED.
                activity.sendResultAndFinish(Activity.RESULT_CANCELED, Intent().putExtra("error", destination.message))
            }
            // UPI collect carries no response of its own, so the view model's current response is
            // returned, as for ResponseDestination.
            UpiCollectDestination -> activity.sendResultAndFinish(Activity.RESULT_OK, Intent().putExtra("B2B_PG_Response", activity.viewModel.response))
            else -> {}
        }
    }

    private fun openIntent(destination: OpenIntentDestination) {
        // The flag is set below once an app starts, so further intents are ignored until something
        // clears it.
        if (activity.deeplinkLaunched) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(destination.intentUri))
        // A blank package name leaves the intent open to any app that handles the URI; otherwise
        // only that package may take it.
        if (destination.appPackageName.isNotBlank()) intent.setPackage(destination.appPackageName)
        // With nothing to handle the intent, the failure is reported and the page finishes with
        // RESULT_CANCELED and an empty intent.
        if (intent.resolveActivity(activity.packageManager) == null) {
            PgViewModel.reportOpenAppFailure(destination.intentUri, destination.appPackageName, "NO_ACTIVITY_FOUND")
            activity.sendResultAndFinish(Activity.RESULT_CANCELED, Intent())
            return
        }
        // Set before launching, so a repeated event delivered in the meantime is dropped.
        activity.deeplinkLaunched = true
        activity.resultLauncher.launch(intent)
    }
}
