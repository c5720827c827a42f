/*
 * Holds the global object factory and helpers that read the SDK environment, list installed
 * payment apps and start app communication. The objectFactory getter throws SdkInitException
 * instead of returning null, so each "!!" on it fails with that exception before init.
 * reportAppComm records an event through EventIngestor before handing the request to a coroutine
 * on the IO dispatcher.
 */
package events

import android.content.Intent
import android.content.pm.ResolveInfo

import util.PackageUtils
import util.SdkLogger

import api.APIHelperV2

import comm.AppCommRequest

import constants.SdkConstants

import env.SdkEnvironment

import model.PaymentAppInfo
import model.SdkInitException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SdkHelper {
    @JvmStatic
    var objectFactory: ObjectFactory? = null
        get() {
            // Reading the property before a factory is set throws here, which callers in this
            // package catch and log.
            return field ?: throw SdkInitException(
                "PhonePe SDK is not initialized, have you called PhonePeKt.init(...) method before?"
            )
        }

    suspend fun syncSdkConfig() {
        try {
            SdkLogger.log("PpeInternal", "syncing config", null)
            APIHelperV2.syncSdkConfig(objectFactory!!)
        } catch (e: Exception) {
            SdkLogger.log("PpeInternal", "failure in sync config api", e)
        }
    }

    /**
     * Falls back to RELEASE when no environment has been stored.
     */
    fun getSdkEnv(objectFactory: ObjectFactory): SdkEnvironment =
        objectFactory.getValue<SdkEnvironment>("merchantSdkEnv") ?: SdkEnvironment.RELEASE

    fun isSandboxEnv(objectFactory: ObjectFactory): Boolean {
        // Only SANDBOX and STAGE_SIMULATOR count as sandbox.
        return when (getSdkEnv(objectFactory)) {
            SdkEnvironment.SANDBOX -> true
            SdkEnvironment.STAGE_SIMULATOR -> true
            else -> false
        }
    }

    /**
     * Queries activities that handle the payment URI and describes each one by package, label and
     * installed version. The result is empty when there is no app context or the query returns
     * null.
     */
    fun getUpiApps(objectFactory: ObjectFactory): ArrayList<PaymentAppInfo> {
        val paymentApps = ArrayList<PaymentAppInfo>()

        val testIntent = Intent()
        testIntent.data = SdkConstants.paymentUri
        val resolveInfoList: List<ResolveInfo>? = PackageUtils.queryIntentActivities(objectFactory, testIntent)
        val context = ObjectFactory.appContext
        if (context != null && resolveInfoList != null) {
            val packageManager = context.packageManager
            for (resolveInfo in resolveInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                val appName = packageManager.getApplicationLabel(
                    resolveInfo.activityInfo.applicationInfo
                ).toString()
                val installedVersion = PackageUtils.getVersionCode(objectFactory, packageName)
                paymentApps.add(PaymentAppInfo(packageName, appName, installedVersion))
            }
        }
        return paymentApps
    }

    fun reportAppComm(objectFactory: ObjectFactory?, request: AppCommRequest, callback: (Any?) -> Unit) {
        // With no factory, only an SDK_EXCEPTION event of type NULL_OBJECT_FACTORY is recorded and
        // the callback gets null, so the request is never sent.
        if (objectFactory == null) {
            val eventMap = mapOf(
                Pair("sdkExceptionType", "NULL_OBJECT_FACTORY")
            )
            try {
                val eventsIngestor = SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                val event = eventsIngestor.createEvent("SDK_EXCEPTION")
                for ((key, value) in eventMap) {
                    event.putValue(value, key)
                }
                eventsIngestor.saveEvent(event)
            } catch (ignoring: Exception) {
            }
            callback.invoke(null)
            return
        }

        // request.value must be a String, or the cast throws before any event is recorded.
        val requestName = request.value as String
        val eventMap = mapOf(
            Pair("request", requestName)
        )

        try {
            val eventsIngestor = SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
            val event = eventsIngestor.createEvent("APP_COMM_STARTED")
            for ((key, value) in eventMap) {
                event.putValue(value, key)
            }
            eventsIngestor.saveEvent(event)
        } catch (ignoring: Exception) {
        }

        // Launches in a new scope on the IO dispatcher and returns at once; the callback is handed
        // to AppCommCoroutine with the request.
        CoroutineScope(Dispatchers.IO).launch(
            block = AppCommCoroutine(objectFactory, request, callback)
        )
    }
}
