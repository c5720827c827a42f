/*
 * Package-manager lookups through the shared app context that turn any failure into a fallback
 * value, null or zero, instead of throwing.
 */
package util

import android.content.Intent
import android.content.pm.ResolveInfo
import events.ObjectFactory

object PackageUtils {
    /**
     * The objectFactory argument is never read; ObjectFactory.appContext is used instead.
     */
    @Suppress("UNUSED_PARAMETER")
    fun queryIntentActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        try {
            ObjectFactory.appContext.packageManager.queryIntentActivities(intent, 0)
        } catch (e: Exception) {
            null
        }

    /** 0 when the package is not installed. */
    @Suppress("UNUSED_PARAMETER")
    fun getVersionCode(objectFactory: ObjectFactory, packageName: String): Long =
        try {
            ObjectFactory.appContext.packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: Exception) {
            0
        }
}
