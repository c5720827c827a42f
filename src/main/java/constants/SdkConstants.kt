/*
 * Fixed payment URI and the provider authority that AppCommCoroutine queries.
 */
package constants

import android.net.Uri

object SdkConstants {
    val paymentUri: Uri = Uri.parse("upi://pay")

    /** The payment app's content provider that answers app-communication requests. */
    const val appCommAuthority = "upi.appcomm"
}
