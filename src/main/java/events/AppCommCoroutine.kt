/*
 * Queries the payment app's content provider and takes the first column of the first row as the
 * answer. An empty cursor, a missing provider or any exception gives null, and the callback always
 * runs exactly once.
 */
package events

import android.net.Uri
import comm.AppCommRequest
import constants.SdkConstants
import kotlinx.coroutines.CoroutineScope
import util.SdkLogger

/**
 * Carries the request named by request.value to the payment app's provider and calls back once with
 * its answer, or with null when it fails.
 */
class AppCommCoroutine(
    private val objectFactory: ObjectFactory,
    private val request: AppCommRequest,
    private val callback: (Any?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val answer = try {
            // The path is request.value's string form, so a value of "x" queries path /x under the
            // appcomm authority.
            val uri = Uri.parse("content://${SdkConstants.appCommAuthority}/${request.value}")
            ObjectFactory.appContext.contentResolver.query(uri, null, null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            SdkLogger.log("AppComm", "app communication failed", e)
            null
        }
        // The callback runs outside the try, so an exception it throws is not caught here.
        callback(answer)
    }
}
