/*
 * Buffers analytics events as one string joined by "@%#" in a key-value store and drains them in
 * fixed-size batches to the event API. saveEvent stamps common fields on an event and appends it;
 * runEventSync loops until a timeout, calling submitBatch each round while a network is up.
 * submitBatch takes the whole string, clears the store, sends the first batch and writes any
 * remainder back. All reads and writes of the stored string lock on the companion object, and
 * initialize must run before the other methods because they read the lateinit objectFactory.
 */
package events

import util.SdkLogger

import android.content.Context
import android.net.ConnectivityManager

import analytics.JsonHelper
import analytics.SdkConfig
import analytics.SdkEvent

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

import kotlinx.coroutines.delay

import network.EventApi

import storage.AnalyticsManagerConfig

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import org.json.JSONObject

class EventIngestor : ObjectFactoryInitializationStrategy {
    override fun isCachingAllowed(): Boolean = true

    lateinit var objectFactory: ObjectFactory
    override fun initialize(objectFactory: ObjectFactory, initParams: InitParams) {
        this.objectFactory = objectFactory
    }

    companion object {
        /**
         * Process-wide guard so only one runEventSync loop runs at a time; it is set only after
         * the config checks pass and is reset in the finally block.
         */
        private var syncRunning = false
        /**
         * Shared by all instances, so stamped events are numbered in order across the whole
         * process, starting at 0.
         */
        private val eventCounter = AtomicLong()
    }

    /**
     * Runs for the configured timeout window, submitting at most one batch per round and then
     * suspending for the delay. With the defaults of 15 000 ms delay and 600 000 ms timeout that
     * is about 40 rounds. An exception ends the loop early, and the finally block frees the guard
     * either way.
     */
    suspend fun runEventSync() {
        if (syncRunning) {
            SdkLogger.log("EventIng", "event job is already running, ignoring", null)
            return
        }

        val analyticsManagerConfig = objectFactory.getInstance(AnalyticsManagerConfig::class.java)

        val eventBatchingConfig = objectFactory.getInstance(SdkConfig::class.java)

        val isEventBatchingEnabled = eventBatchingConfig.store.getPrefs()
            .getBoolean("event_batching_enabled", true)

        if (!isEventBatchingEnabled) {
            SdkLogger.log("EventIng", "event batching not enabled", null)
            return
        }

        syncRunning = true
        // Single-thread timer that ends the loop: after the timeout it clears flag and shuts
        // itself down, and the loop only notices once its current delay finishes.
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        val delayMs = eventBatchingConfig.store.getPrefs()
            .getLong("event_batching_delay_ms", 15_000L)

        val eventBatchingTimeoutMs = eventBatchingConfig.store.getPrefs()
            .getLong("event_batching_timeout_ms", 600_000L)

        val eventBatchingBatchSizeInt = eventBatchingConfig.store.getPrefs()
            .getInt("event_batching_batch_size_int", 6)

        // Cleared by the scheduler once the batching timeout has passed
        var flag = true
        scheduler.schedule(Runnable {
            flag = false
            scheduler.shutdown()
        }, eventBatchingTimeoutMs, TimeUnit.MILLISECONDS)

        try {
            while (flag) {
                val connectivityManager =
                    ObjectFactory.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetworkInfo
                // A null active network counts as offline, so that round only logs and waits.
                val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting

                if (isConnected) {
                    SdkLogger.log("EventIng", "submitting event batch", null)
                    submitBatch(analyticsManagerConfig, eventBatchingBatchSizeInt)
                } else {
                    SdkLogger.log("EventIng", "network not available for event ingestion", null)
                }
                delay(delayMs)
            }
        } catch (e: Exception) {
            SdkLogger.log("EventIng", "caught error in event ingestion", e)
        } finally {
            SdkLogger.log("EventIng", "event sync can now happen again", null)
            syncRunning = false
        }
    }

    /**
     * Sends at most eventBatchingBatchSizeInt events per call and puts the rest back. For example,
     * 8 stored events with a batch size of 6 send events 0 to 5 and write events 6 and 7 back.
     */
    suspend fun submitBatch(analyticsManagerConfig: AnalyticsManagerConfig, eventBatchingBatchSizeInt: Int) {
        val store_key = "1bca992e"
        val stored_string: String
        // saveEvent appends under the same lock, so no event is saved between the read and the clear.
        synchronized(EventIngestor) {
            // A missing store reads as blank.
            stored_string = analyticsManagerConfig.getPrefs().getString(store_key, null) ?: ""

            if (stored_string.isBlank()) {
                SdkLogger.log("EventIng", "no event to sync", null)
                return
            }

            // clear() removes every entry in this store, not only the event string.
            analyticsManagerConfig.getPrefs().edit().clear().commit()
        }

        val separator = "@%#"
        val events = stored_string.split(separator)

        // Smaller of the event count and the batch size, e.g. 4 events with a batch size of 6
        // gives an array of 4.
        val batch_size_to_be_submitted =
            if (events.size < eventBatchingBatchSizeInt) events.size
            else eventBatchingBatchSizeInt

        val batch_to_be_synced = Array(batch_size_to_be_submitted) { "" }
        if (events.size < eventBatchingBatchSizeInt) {
            if (events.isNotEmpty()) {
                SdkLogger.log("EventIng", "submitting smaller batch of size ${events.size}", null)
                var i = 0
                for (event in events) {
                    batch_to_be_synced[i++] = event
                }
            }
        } else {
            for (i in 0 until eventBatchingBatchSizeInt)
                batch_to_be_synced[i] = events[i]

            val eventsToSave = StringBuilder()

            for (i in eventBatchingBatchSizeInt until events.size - 1) {
                eventsToSave.append(events[i]).append(separator)
            }
            if (events.size > eventBatchingBatchSizeInt) {
                eventsToSave.append(events[events.size - 1])
            }
            if (eventsToSave.isNotEmpty()) synchronized(EventIngestor) {
                val existing_remaining = analyticsManagerConfig.getPrefs().getString(store_key, null)
                // Events saved after the clear stay first, and the remainder is appended after
                // them.
                val new_to_be_saved =
                    if (existing_remaining != null) existing_remaining + separator + eventsToSave.toString()
                    else eventsToSave.toString()
                analyticsManagerConfig.putString(store_key, new_to_be_saved)
            }
        }

        // A missing token is sent as an empty string.
        val primerToken = objectFactory.getValue<String>("KEY_PRIMER_TOKEN") ?: ""
        EventApi.submitEvents(objectFactory, primerToken, batch_to_be_synced)
    }

    /**
     * Builds an event from the factory and stores the name under the "eventName" attribute;
     * arguments go value first, then key.
     */
    fun createEvent(eventName: String): SdkEvent {
        val event = objectFactory.getInstance(SdkEvent::class.java)
        event.putAttribute(eventName, "eventName")
        return event
    }

    /**
     * Each of the four ids is copied into the eventData object only when the factory holds a
     * non-null value for it.
     */
    fun addCommonFields(event: SdkEvent) {
        objectFactory.getValue<Any>("transactionId")?.let {
            JsonHelper.putValue(event.getAttribute<JSONObject>("eventData"), event.jsonObject, "transactionId", it)
        }
        objectFactory.getValue<Any>("merchantOrderId")?.let {
            JsonHelper.putValue(event.getAttribute<JSONObject>("eventData"), event.jsonObject, "merchantOrderId", it)
        }
        objectFactory.getValue<Any>("merchantUserId")?.let {
            JsonHelper.putValue(event.getAttribute<JSONObject>("eventData"), event.jsonObject, "merchantUserId", it)
        }
        objectFactory.getValue<Any>("flowId")?.let {
            JsonHelper.putValue(event.getAttribute<JSONObject>("eventData"), event.jsonObject, "flowId", it)
        }
        // The session id has its hyphens stripped, or is empty when there is no session. The
        // counter advances on every call, so each stamped event gets a distinct number.
        event.putValue(ObjectFactory.sessionId?.replace("-", "") ?: "", "sessionId")
        event.putValue(eventCounter.getAndIncrement(), "sdkEventCounter")
    }


    /**
     * Stamps and appends the event only when both batching flags allow it. Errors, including the
     * uninitialized-SDK exception from SdkHelper, are logged and never thrown to the caller.
     */
    fun saveEvent(event: SdkEvent) {
        try {
            val objectFactory = SdkHelper.objectFactory!!
            if (isBatchingEnabled()) {
                addCommonFields(event)
                val eventJsonString = event.toJsonString()
                SdkLogger.log("EventIng", "new event to save= $eventJsonString", null)
                val analyticsManagerConfig = objectFactory.getInstance(AnalyticsManagerConfig::class.java)
                val store_key = "1bca992e"
                synchronized(EventIngestor) {
                    val existing_stored_string = analyticsManagerConfig.getPrefs().getString(store_key, null)

                    val new_stored_string =
                        if (existing_stored_string != null) existing_stored_string + "@%#" + eventJsonString
                        else eventJsonString

                    analyticsManagerConfig.putString(store_key, new_stored_string)
                }
            }
        } catch (e: Exception) {
            SdkLogger.log("EventIng", "exception while saving event", e)
        }
    }

    /**
     * Both the batching flag and the ingestion flag must be true, and a missing flag counts as
     * true.
     */
    fun isBatchingEnabled(): Boolean {
        val eventBatchingConfig = objectFactory.getInstance(SdkConfig::class.java)
        return eventBatchingConfig != null &&
                eventBatchingConfig.store.getPrefs()
                    .getBoolean("event_batching_enabled", true) &&
                eventBatchingConfig.store.getPrefs()
                    .getBoolean("event_batching_event_ingestion_enabled", true)
    }
}
