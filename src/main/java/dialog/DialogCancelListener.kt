/*
 * The activity is held but never used: cancelling only closes the dialog, and no result is sent.
 */
package dialog

import android.content.DialogInterface
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

/** Back dialog dismissed with back or a tap outside: the page stays open. */
class DialogCancelListener(private val activity: B2bPgActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {}
}
