/*
 * Robolectric tests of TaggedCallbacks. What TaggedCallbacks does depends on the two objects it
 * holds, its kind number and which method is called: call, attachTo, create, flush, onComplete,
 * updateImageQuality, then or apply. The event-store tests write their rows straight into the
 * store's database with SQL, then check what the callbacks read, delete or count.
 */
package app.dispatch

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import app.priority.PriorityMapping
import camera.CameraRuntime
import camera.DynamicRange
import camera.InitTask
import camera.InputSurfaceRequest
import camera.LinkSource
import camera.RendererConfig
import camera.StreamSpec
import capture.Linkable
import common.Assembler
import components.ComponentSpec
import effects.EffectProcessor
import effects.EffectRenderer
import eventstore.EventStore
import eventstore.StoreConfig
import eventstore.StoredEvent
import futures.FutureCompleter
import gl.InputFormat
import jobs.JobCore
import lambdas.BoundCallback
import messaging.RequestCache
import scheduling.Uploader
import state.StateSource
import tasks.PendingTask
import transport.Destination
import transport.Priority
import versions.LibraryVersion
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaggedCallbacksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs each task on the calling thread, so processor work is done before the call returns.
     */
    private val direct = Executor { it.run() }
    private val completer = FutureCompleter()
    private val store = EventStore(app, null, StoreConfig(3))

    /**
     * Returns the new row id; priority is stored as PriorityMapping's integer, for example HIGHEST
     * as 2.
     */
    private fun insert(backend: String, priority: Priority) = store.database().insert("events", null, ContentValues().apply {
        put("backend", backend); put("priority", PriorityMapping.toValue(priority)); put("payload", "p")
    })

    /**
     * table may carry a WHERE clause and column may name a stored column, as the dropped-event
     * check does; the first value of the first row is returned.
     */
    private fun count(table: String, column: String = "count(*)") =
        store.database().rawQuery("SELECT $column FROM $table", null).use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun callSchedulesRendererInitLinksJobsAndStartsTheCamera() {
        val renderer = DualRenderer(1, 2)
        // call returns a tag string for the renderer init and completes the completer once init
        // has run through direct.
        assertEquals("Init GlRenderer", TaggedCallbacks(SurfaceProcessor(renderer, direct, Handler(Looper.getMainLooper())), RendererConfig()).call(completer))
        assertTrue(renderer.initialized && completer.isDone)
        val effect = EffectRenderer()
        TaggedCallbacks(EffectProcessor(effect, direct), RendererConfig()).call(FutureCompleter())
        assertTrue(effect.initialized)

        val job = JobCore()
        val linked = FutureCompleter()
        // For a job the label itself is the tag, and the linked completer takes the job's later
        // result.
        assertEquals("label", TaggedCallbacks(job, "label", 1).call(linked))
        job.complete("r")
        assertEquals("r", linked.get())

        val queued = mutableListOf<Runnable>()
        // The runtime's executor only queues, so the InitTask can be inspected before it runs.
        val runtime = CameraRuntime { queued.add(it) }
        val before = SystemClock.elapsedRealtime()
        assertEquals("CameraX initInternal", TaggedCallbacks(runtime, app, 7).call(completer))
        val init = queued.single() as InitTask
        // A first attempt, timestamped no earlier than before, carrying the caller's completer.
        assertTrue(init.attempt == 1 && init.startedAtElapsedMs >= before && init.completer === completer)

        val request = InputSurfaceRequest(true, Size(1, 1), DynamicRange(false))
        val ref = AtomicReference<Any>()
        // The tag embeds the request's hashCode, and ref receives the completer.
        assertEquals("SurfaceRequest-surface-recreation(${request.hashCode()})", TaggedCallbacks(request, ref, 9).call(completer))
        assertSame(completer, ref.get())
    }

    @Test
    fun attachToLinksTheTagToTheSecond() {
        val attached = mutableListOf<Any>()
        val linkable = Linkable { attached.add(it) }
        val source = object : LinkSource {}
        val state = object : StateSource {}
        // With a null argument, attachTo still hands the first object to the Linkable, for a
        // LinkSource and a StateSource alike; a null first object throws.
        TaggedCallbacks(source, linkable, 8).attachTo(null)
        TaggedCallbacks(state, linkable, 0).attachTo(null)
        assertThrows(NullPointerException::class.java) { TaggedCallbacks(null, linkable, 8).attachTo(source) }
        assertEquals(listOf<Any>(source, state), attached)
    }

    @Test
    fun createReadsLibraryVersionsAndRunsFactories() {
        val container = Assembler(null, emptyMap()).register(Context::class.java, app)
        // The BoundCallback kind chooses what create puts in the version: 10 target SDK, 11
        // minimum SDK, 12 device type, 0 installer.
        fun version(kind: Int) = (TaggedCallbacks("lib", BoundCallback(null, kind), 12).create(container) as LibraryVersion).version
        assertEquals(app.applicationInfo.targetSdkVersion.toString(), version(10))
        assertEquals(app.applicationInfo.minSdkVersion.toString(), version(11))
        // With no watch or automotive feature the device type is empty; with both set it is watch.
        assertEquals("", version(12))
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.watch", true)
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.automotive", true)
        assertEquals("watch", version(12))
        assertEquals("", version(0))
        app.packageManager.setInstallerPackageName(app.packageName, "store app/x")
        // The installer name comes back with the space and the slash turned into underscores.
        assertEquals("store_app_x", version(0))
        assertEquals("built", TaggedCallbacks("section", ComponentSpec { "built" }, 0).create(container))
        // A ComponentSpec's result is returned as is, and its exception is not wrapped.
        assertThrows(IllegalStateException::class.java) { TaggedCallbacks("section", ComponentSpec { throw IllegalStateException() }, 0).create(container) }
    }

    @Test
    fun flushDeletesUploadedEventsAndCountsDropped() {
        // Three rows for one backend; the first two are then reported as uploaded.
        val ids = listOf(insert("b", Priority.DEFAULT), insert("b", Priority.DEFAULT), insert("b", Priority.DEFAULT))
        val uploaded = ids.take(2).map { StoredEvent(it, Destination("b", Priority.DEFAULT, null), null) }
        // flush deletes the uploaded rows, so one of the three remains.
        TaggedCallbacks(Uploader(store, store), uploaded, 2).flush()
        assertEquals(1, count("events"))
        // With a map of source to count, each flush adds the count to dropped_events, so two
        // flushes of 2 give 4.
        repeat(2) { TaggedCallbacks(Uploader(store, store), hashMapOf("src" to 2), 0).flush() }
        assertEquals(4, count("dropped_events WHERE log_source = 'src'", "count"))
    }

    @Test
    fun completionsImageQualityAndContinuations() {
        val received = mutableListOf<Intent>()
        val intent = Intent("done")
        // onComplete delivers the intent to the receiver even though the task was never completed.
        TaggedCallbacks(messaging.IntentReceiver { received.add(it) }, intent, 0).onComplete(PendingTask())
        assertEquals(listOf(intent), received)

        val renderer = EffectRenderer().apply { init(RendererConfig()) }
        val processor = EffectProcessor(renderer, direct)
        // With DynamicRange(true) and StreamSpec(true), both the input and program formats become
        // YUV.
        TaggedCallbacks(processor, InputSurfaceRequest(true, Size(1, 1), DynamicRange(true)), 0).updateImageQuality(StreamSpec(true))
        assertEquals(InputFormat.YUV to InputFormat.YUV, renderer.inputFormat to renderer.programFormat)
        renderer.programFormat = InputFormat.DEFAULT
        // Repeating the YUV request does not set programFormat again after it was reset.
        TaggedCallbacks(processor, InputSurfaceRequest(true, Size(1, 1), DynamicRange(true)), 0).updateImageQuality(StreamSpec(true))
        assertEquals(InputFormat.DEFAULT, renderer.programFormat)
        TaggedCallbacks(processor, InputSurfaceRequest(true, Size(1, 1), DynamicRange(false)), 0).updateImageQuality(StreamSpec(true))
        assertEquals(InputFormat.DEFAULT to InputFormat.DEFAULT, renderer.inputFormat to renderer.programFormat)

        val cache = RequestCache().apply { pending["k"] = 1 }
        val task = PendingTask()
        // then returns the given task and removes its key from pending.
        assertSame(task, TaggedCallbacks(cache, "k", 0).then(task))
        assertTrue(cache.pending.isEmpty())
    }

    @Test
    fun applyFillsTheBatchByPriorityWithMetadata() {
        // Five rows: two HIGHEST, one VERY_LOW and one DEFAULT for b, plus a DEFAULT row for
        // backend x.
        val high = insert("b", Priority.HIGHEST)
        insert("b", Priority.HIGHEST)
        insert("x", Priority.DEFAULT)
        val low = insert("b", Priority.VERY_LOW)
        insert("b", Priority.DEFAULT)
        store.database().insert("event_metadata", null, ContentValues().apply { put("event_id", high); put("name", "n"); put("value", "v") })
        // The batch holds three of the four b rows with HIGHEST first; the x row and the VERY_LOW
        // row are left out.
        val batch = TaggedCallbacks(store, Destination("b", Priority.HIGHEST, null), 0).apply(store.database()) as List<*>
        val events = batch.map { it as StoredEvent }
        assertEquals(listOf(Priority.HIGHEST, Priority.HIGHEST, Priority.DEFAULT), events.map { it.destination.priority })
        assertEquals(mapOf("n" to "v"), events[0].record.metadata)
        assertTrue(events.none { it.id == low } && events.all { it.destination.backend == "b" })
    }
}
