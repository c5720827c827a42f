package shared

import events.EventIngestor
import events.SdkHelper

/**
 * Records launch events through the shared EventIngestor and swallows every exception. This
 * includes the NullPointerException from a missing object factory at the !! access, so tracking
 * silently does nothing before the factory exists.
 */
object Analytics {
    /** Records an APP_INTENT_LAUNCH event with status and detail; never throws. */
    @JvmStatic
    fun track(status: String, detail: String?) {
        try {
            val eventIngestor = SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
            val event = eventIngestor.createEvent("APP_INTENT_LAUNCH")
            event.putValue(status, "status")
            event.putValue(detail, "detail")
            eventIngestor.saveEvent(event)
        } catch (e: Exception) {
        }
    }
}
