/*
 * One listener class for both back-dialog buttons, chosen by kind; any kind other than 0 acts as
 * stay. Leaving sends RESULT_CANCELED with an empty intent, so the caller gets no error extra.
 */
package dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

/** Back dialog buttons. Kind 0 (leave): ends the page cancelled. Kind 1 (stay): closes the dialog. */
class DialogClickListener(private val activity: B2bPgActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 0) activity.sendResultAndFinish(Activity.RESULT_CANCELED, Intent()) else dialog.dismiss()
    }
}
