/*
 * Opens its private preference file again on every call, through the app context held by
 * ObjectFactory.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import events.ObjectFactory

/** One SharedPreferences file of the app context. */
open class PrefsStore(private val fileName: String) {
    fun getPrefs(): SharedPreferences = ObjectFactory.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        // commit writes synchronously, so the caller blocks until the value is stored.
        getPrefs().edit().putString(key, value).commit()
    }
}
