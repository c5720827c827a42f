/*
 * Keeps the local event buffer bounded and starts syncing it. checkLocalEventLimit counts the
 * stored events and, above a configured limit, empties the store and records an SDK_EVENTS_FLUSHED
 * event. syncEvents hands off to EventIngestor.runEventSync, which suspends for its whole timeout
 * window.
 */
package events

import util.SdkLogger

import analytics.SdkConfig

import storage.AnalyticsManagerConfig

class EventSyncTask {

    suspend fun checkLocalEventLimit() {
        // Runs the config sync before the limit is read; that sync catches its own failures.
        SdkHelper.syncSdkConfig()
        try {
            val eventStorage = SdkHelper.objectFactory!!.getInstance(AnalyticsManagerConfig::class.java)

            val storeKey = "1bca992e"
            val saved_string = eventStorage.getPrefs().getString(storeKey, null)

            // Only a non-empty store is checked, so a missing or blank string skips the limit
            // entirely.
            if (saved_string != null && saved_string.isNotBlank()) {
                val eventIngestor =
                    SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)

                val objectFactory = eventIngestor.objectFactory
                val eventBatchingConfig = objectFactory.getInstance(SdkConfig::class.java)

                val eventLocalSizeLimit = eventBatchingConfig.store.getPrefs()
                    .getLong("event_local_event_size_limit", 100L)

                // Events are stored joined by "@%#", so the count is separators + 1
                val eventsCount =
                    if (saved_string.isBlank()) 0
                    else {
                        var count = 1
                        var current = 0

                        // Counts separators: "a@%#b@%#c" matches at indexes 1 and 6, giving 3.
                        // Stepping current past the 3-character match keeps the same separator
                        // from being found again.
                        while (current != -1) {
                            current = saved_string.indexOf("@%#", current, false)
                            if (current != -1) {
                                count += 1
                                current += 3
                            }
                        }
                        count
                    }

                // With the default limit of 100, a store holding 101 events is flushed completely
                // rather than trimmed.
                if (eventsCount > eventLocalSizeLimit) {
                    SdkLogger.log("PpeInternal", "flushing all events", null)
                    SdkHelper.objectFactory!!.getInstance(AnalyticsManagerConfig::class.java).getPrefs().edit()
                        .clear().commit()
                    try {
                        val eventsIngestor =
                            SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                        // The flush marker becomes the first entry of the emptied store, and any
                        // failure to record it is ignored.
                        eventsIngestor.saveEvent(
                            eventsIngestor.createEvent("SDK_EVENTS_FLUSHED"),
                        )
                    } catch (ignoring: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            SdkLogger.log("PpeInternal", "failure while checking local event size limit", e)
        }
    }

    suspend fun syncEvents() {
        try {
            SdkLogger.log("PpeInternal", "syncing events", null)
            val eventsIngestor = SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
            eventsIngestor.runEventSync()
        } catch (e: Exception) {
            SdkLogger.log("PpeInternal", "failure in event api", e)
        }
    }
}
