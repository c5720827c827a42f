/*
 * Robolectric tests of SDK init and the event pipeline: SdkHelper's factory and environment,
 * EventIngestor creating, saving and uploading events, EventSyncTask's local limit, UPI app lookup
 * and app communication through a content provider. Each test starts a GatewayStubServer with
 * TestSdk.start, optionally with config that init syncs into preferences. Locally stored events
 * are read with TestSdk.storedEvents, and uploaded ones from server.events. ObjectFactory is
 * static state shared across tests, so keys a test sets are cleared at its end.
 */
package events

import analytics.SdkConfig
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import comm.AppCommRequest
import constants.SdkConstants
import env.SdkEnvironment
import kotlinx.coroutines.runBlocking
import model.PaymentAppInfo
import model.SdkInitException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GatewayStubServer
import storage.AnalyticsManagerConfig
import support.TestSdk
import support.TestSdk.names
import support.TestSdk.storedEvents

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private var server: GatewayStubServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Fetched from the live factory on each call, so it fails if init has not run.
     */
    private fun ingestor() = SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)

    private fun save(vararg names: String) = names.forEach { ingestor().saveEvent(ingestor().createEvent(it)) }

    @Test
    fun initSetsTheFactoryAndEnvironmentAndSyncsTypedConfig() {
        // With the factory nulled, the getter throws SdkInitException whose message says it is not
        // initialised.
        SdkHelper.objectFactory = null
        val error = runCatching { SdkHelper.objectFactory }.exceptionOrNull()
        assertTrue(error is SdkInitException && error.message!!.contains("is not initialized"))
        // After the sync, each value is stored with its own type: the delay and the local limit as
        // Long, the batch size as Int and pay_page_config as String.
        val config = JSONObject("""{"event_batching_delay_ms":20,"event_batching_batch_size_int":2,"event_local_event_size_limit":5,"pay_page_config":"{}"}""")
        server = TestSdk.start(SdkEnvironment.SANDBOX, config)
        val factory = SdkHelper.objectFactory!!
        assertEquals(SdkEnvironment.SANDBOX, SdkHelper.getSdkEnv(factory))
        assertTrue(SdkHelper.isSandboxEnv(factory))
        val prefs = SdkConfig().store.getPrefs()
        assertEquals(20L, prefs.getLong("event_batching_delay_ms", 0))
        assertEquals(2, prefs.getInt("event_batching_batch_size_int", 0))
        assertEquals(5L, prefs.getLong("event_local_event_size_limit", 0))
        assertEquals("{}", prefs.getString("pay_page_config", null))
    }

    @Test
    fun savedEventsCarryCommonFieldsUnlessIngestionIsOff() {
        server = TestSdk.start()
        // transactionId is set only while saving, so both events carry T1, then cleared so later
        // tests don't inherit it.
        ObjectFactory.put("T1", "transactionId")
        save("A", "B")
        ObjectFactory.put(null, "transactionId")
        val events = storedEvents()
        assertEquals(listOf("A", "B"), names(events))
        val data = events.map { it.getJSONObject("eventData") }
        assertEquals("T1", data[0].getString("transactionId"))
        // The event's sessionId is the factory's sessionId with its dashes removed.
        assertEquals(ObjectFactory.sessionId!!.replace("-", ""), data[0].getString("sessionId"))
        assertTrue(data[1].getLong("sdkEventCounter") > data[0].getLong("sdkEventCounter"))
        // With ingestion disabled saveEvent stores nothing, so the count stays at 2.
        SdkConfig().store.getPrefs().edit().putBoolean("event_batching_event_ingestion_enabled", false).commit()
        save("C")
        assertEquals(2, storedEvents().size)
    }

    @Test
    fun batchesUploadWithTokenAndOnlyOneSyncRunsAtATime() {
        server = TestSdk.start()
        // The token under KEY_PRIMER_TOKEN becomes the Authorization header of uploads.
        ObjectFactory.put("tok", "KEY_PRIMER_TOKEN")
        save("E0", "E1", "E2", "E3", "E4")
        // A batch size of 2 uploads the two oldest of five events (E0, E1) and leaves E2 to E4
        // stored.
        runBlocking { ingestor().submitBatch(AnalyticsManagerConfig(), 2) }
        assertEquals(listOf("E0", "E1"), names(server!!.events))
        assertEquals(listOf("E2", "E3", "E4"), names(storedEvents()))
        assertEquals("tok", server!!.requests.last().authorization)

        // With batching off it returns at once and leaves no sync running behind.
        val prefs = SdkConfig().store.getPrefs()
        prefs.edit().putBoolean("event_batching_enabled", false).commit()
        runBlocking { ingestor().runEventSync() }
        prefs.edit().putBoolean("event_batching_enabled", true).putLong("event_batching_delay_ms", 10).putLong("event_batching_timeout_ms", 2000).commit()
        // One sync runs on another thread; the second, started 300 ms later, must return within a
        // second instead of waiting, and the final upload list shows the remaining three sent
        // once.
        val first = Thread { runBlocking { ingestor().runEventSync() } }.apply { start() }
        Thread.sleep(300)
        val started = System.currentTimeMillis()
        runBlocking { ingestor().runEventSync() }
        assertTrue(System.currentTimeMillis() - started < 1000)
        first.join()
        assertEquals(listOf("E0", "E1", "E2", "E3", "E4"), names(server!!.events))
        ObjectFactory.put(null, "KEY_PRIMER_TOKEN")
    }

    @Test
    fun localLimitFlushesOnlyAboveTheLimit() {
        server = TestSdk.start()
        // With a limit of 2, two stored events stay; a third exceeds it, and the store is flushed
        // down to a single SDK_EVENTS_FLUSHED event.
        server!!.config = JSONObject().put("event_local_event_size_limit", 2)
        save("A", "B")
        runBlocking { EventSyncTask().checkLocalEventLimit() }
        assertEquals(listOf("A", "B"), names(storedEvents()))
        save("C")
        runBlocking { EventSyncTask().checkLocalEventLimit() }
        assertEquals(listOf("SDK_EVENTS_FLUSHED"), names(storedEvents()))
    }

    /**
     * Answers any query with one row in column answer holding "pong:" plus the URI's last path
     * segment; the other operations change nothing.
     */
    class AnswerProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("answer")).apply { addRow(arrayOf("pong:" + uri.lastPathSegment)) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun upiAppsAndAppCommunication() {
        server = TestSdk.start()
        val app = ApplicationInfo().apply { packageName = "com.upi.app"; nonLocalizedLabel = "UPI App" }
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        // getUpiApps reports the version from longVersionCode (42) and the name from
        // nonLocalizedLabel.
        shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = "com.upi.app"; longVersionCode = 42; applicationInfo = app })
        val resolveInfo = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.upi.app"; name = "Pay"; applicationInfo = app } }
        // Only apps resolving an intent whose data is SdkConstants.paymentUri are listed.
        shadowOf(packageManager).addResolveInfoForIntent(Intent().setData(SdkConstants.paymentUri), resolveInfo)
        assertEquals(listOf(PaymentAppInfo("com.upi.app", "UPI App", 42)), SdkHelper.getUpiApps(SdkHelper.objectFactory!!))

        // Since the reply to "ping" is "pong:ping", the request text must arrive as the URI's last
        // path segment.
        Robolectric.setupContentProvider(AnswerProvider::class.java, SdkConstants.appCommAuthority)
        val answers = mutableListOf<Any?>()
        // The callback may run on another thread, so answers is guarded by synchronized and
        // polled.
        SdkHelper.reportAppComm(SdkHelper.objectFactory, AppCommRequest("ping")) { synchronized(answers) { answers.add(it) } }
        TestSdk.await { synchronized(answers) { answers.isNotEmpty() } }
        assertEquals(listOf<Any?>("pong:ping"), answers)
        assertEquals("ping", storedEvents().single { it.getString("eventName") == "APP_COMM_STARTED" }.getJSONObject("eventData").getString("request"))
        var nullAnswer: Any? = "unset"
        // With a null factory the callback gets null before reportAppComm returns.
        SdkHelper.reportAppComm(null, AppCommRequest("ping")) { nullAnswer = it }
        assertNull(nullAnswer)
    }
}
