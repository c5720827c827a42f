/*
 * Each emitted Boolean sets the loader's visibility: true shows it, false hides it without keeping
 * its space, and a missing view is ignored.
 */
package listeners

import android.view.View
import androidx.lifecycle.Observer
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

/** Kind 0: shows the loader while the payment is loading. */
class LoadingObserver(private val activity: B2bPgActivity, private val kind: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        activity.findViewById<View>(R.id.loader)?.visibility = if (value) View.VISIBLE else View.GONE
    }
}
