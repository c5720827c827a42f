package storage

/** The event queue's own preference file; it is cleared wholesale, so it holds nothing else. */
class AnalyticsManagerConfig : PrefsStore("sdk_event_queue")
