/*
 * Debug logging that writes only when the tag is loggable at DEBUG.
 */
package util

import android.util.Log

object SdkLogger {
    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable?) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message, throwable)
    }
}
