/*
 * Coroutine block for B2bPgActivity. It parses the card part of the request, then, on the main
 * dispatcher, either starts the payment or ends the activity cancelled with an error extra.
 * Parsing runs on whichever dispatcher launched the block; only the UI step switches to Main.
 */
package card

import android.app.Activity
import android.content.Intent
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pg.viewmodel.PgViewModel

/**
 * Checks the card fields of the request, then starts the payment; with a field missing or blank the
 * page ends cancelled with the error instead.
 */
class CardValidationBlock(
    private val activity: B2bPgActivity,
    private val showLoaderOnLaunch: Boolean,
    private val response: Ref.ObjectRef<String?>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        // Any exception from parsing, such as malformed JSON, counts as invalid details rather
        // than propagating.
        val valid = try {
            val card = PgViewModel.buildCardPayload(viewModel.request.paymentModeJsonString, null, null)
            // Whitespace-only fields count as blank; merchantUserId and the encryption fields are
            // not checked.
            listOf(card.cardNumber, card.cardHolderName, card.cvv, card.expiryMonth, card.expiryYear).none { it.isBlank() }
        } catch (e: Exception) {
            false
        }
        withContext(Dispatchers.Main) {
            if (valid) {
                // response.element is read now, so a value set into the ref after construction is
                // used.
                viewModel.initiatePayment(response.element, showLoaderOnLaunch)
            } else {
                activity.sendResultAndFinish(Activity.RESULT_CANCELED, Intent().putExtra("error", "Invalid card details"))
            }
        }
    }
}
