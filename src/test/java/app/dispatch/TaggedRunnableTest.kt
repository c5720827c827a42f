/*
 * Robolectric tests of TaggedRunnable. Each test builds one from two operands and a kind number
 * and runs it at once. It then checks the effect on the operands: surfaces created or released,
 * values handed to callbacks, replies sent on message channels, futures completed, bytes copied or
 * app instances deleted. Executors are either direct or single-threaded and drained before
 * asserting.
 */
package app.dispatch

import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.location.Address
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.Size
import android.view.Surface
import appcore.AppInstance
import async.FutureHolder
import bridge.ApiRegistrar
import bridge.GeocodeApi
import camera.CameraEvent
import camera.DynamicRange
import camera.InputSurfaceRequest
import camera.RendererConfig
import camera2.CaptureListenerAdapter
import channel.Codec
import channel.Messenger
import channel.StreamSink
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.razorpay.razorpay_flutter.RazorpayDelegate
import components.DeferredProvider
import components.LazySet
import concurrency.TrackingExecutor
import config.OptionSet
import effects.OutputTarget
import geocoding.GeocodeCallback
import hooks.DefaultHook
import inject.ValueProvider
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import lambdas.BoundCallback
import methods.Reply
import reply.Reply as ChannelReply
import outcomes.Outcome
import registry.AppRegistry
import relay.ListRelay
import scanner.AlreadyStartedException
import scanner.CameraOpenException
import scanner.NoCameraException
import scanner.ScanSession
import serial.SerialTask
import session.Session
import startup.StartResult
import support.WorkItem
import tasks.TaskSource
import threads.PriorityRunner
import work.PendingWork
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaggedRunnableTest {
    private val direct = Executor { it.run() }
    private val calls = mutableListOf<Any?>()

    /**
     * Builds and runs the TaggedRunnable on this thread, so effects are visible on return unless
     * work is handed to another executor.
     */
    private fun run(first: Any?, second: Any?, kind: Int) = TaggedRunnable(first, second, kind).run()

    /**
     * Records successes as the result and errors as a list of code, message and details, in call
     * order.
     */
    private val reply = object : Reply {
        override fun success(result: Any?) { calls.add(result) }
        override fun error(code: String, message: String, details: Any?) { calls.add(listOf(code, message, details)) }
    }

    @Test
    fun inputSurfacesAreCreatedCountedAndReleased() {
        val renderer = DualRenderer(1, 2).apply { init(RendererConfig()) }
        val processor = SurfaceProcessor(renderer, direct, Handler(Looper.getMainLooper()))
        val request = InputSurfaceRequest(false, Size(1920, 1080), DynamicRange(false))
        // Kind 0 adds one input surface to the processor and leaves it valid until the request
        // releases it.
        run(processor, request, 0)
        assertEquals(1, processor.inputCount)
        assertTrue(request.surface!!.isValid)
        request.release()
        assertEquals(0, processor.inputCount)
        assertFalse(request.surface!!.isValid)
        // An uninitialised renderer makes the next input request throw and leaves no primary
        // texture.
        renderer.initialized = false
        assertThrows(IllegalStateException::class.java) { run(processor, InputSurfaceRequest(true, Size(1, 1), DynamicRange(false)), 0) }
        assertEquals(1, processor.inputCount)
        assertNull(processor.primaryTexture)
    }

    @Test
    fun outputSurfacesAreRegisteredUntilTheTargetClosesThem() {
        val renderer = DualRenderer(1, 2)
        val processor = SurfaceProcessor(renderer, direct, Handler(Looper.getMainLooper()))
        val surface = Surface(SurfaceTexture(3))
        val target = OutputTarget(surface)
        // Kind 1 registers the target's surface with the renderer and maps the target to it in the
        // processor; closing the target drops both entries.
        run(processor, target, 1)
        assertEquals(listOf(surface), renderer.outputSurfaces)
        assertSame(surface, processor.outputSurfaces[target])
        target.close()
        assertTrue(renderer.outputSurfaces.isEmpty() && processor.outputSurfaces.isEmpty())
    }

    @Test
    fun operandsAreHandedToTheirTargets() {
        val list = arrayListOf<Any>(1)
        // Kinds 2, 11, 15, 18 and 24 pass the second operand to the first operand's callback.
        run(ListRelay { calls.add(it) }, list, 2)
        val outcome = Outcome(1, null)
        run(jobs.Resumable { calls.add(it) }, outcome, 11)
        run(fonts.FontTarget { calls.add(it) }, Typeface.DEFAULT, 15)
        val event = CameraEvent()
        run(consumers.EventForwarder { calls.add(it) }, event, 18)
        val recording = video.RecordingEvent()
        run(video.RecordingController { calls.add(it) }, recording, 24)
        val capture = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(session: CameraCaptureSession?, sequenceId: Int) { calls.add(sequenceId) }
        }
        // Kind 23 with a null operand reports an aborted capture sequence with id -1.
        run(CaptureListenerAdapter(capture), null, 23)
        assertSame(list, calls[0])
        assertSame(outcome, calls[1])
        assertEquals(listOf(Typeface.DEFAULT, event, recording, -1), calls.subList(2, 6))
        val delegate = RazorpayDelegate()
        run(delegate, "paid", 29)
        // Kind -1 records its operand on the delegate as well, after the kind 29 result.
        run(delegate, "again", -1)
        assertEquals(listOf("paid", "again"), delegate.results)
        val message = Intent("m")
        val latch = CountDownLatch(1)
        // Kind 28 hands the message to the background service's executor and counts the latch
        // down.
        run(message, latch, 28)
        assertEquals(0, latch.count)
        assertSame(message, FlutterFirebaseMessagingBackgroundService.backgroundExecutor.handled.last())
    }

    @Test
    fun workItemsRunOnThePendingExecutor() {
        val pending = PendingWork(Executors.newSingleThreadExecutor())
        val item = WorkItem { calls.add(Thread.currentThread()) }
        // Kind 3 submits the item to pending's executor; shutdown and awaitTermination wait for it
        // before the set is checked.
        run(pending, item, 3)
        pending.executor.shutdown()
        pending.executor.awaitTermination(5, TimeUnit.SECONDS)
        // The item ran on the worker thread, not on the test thread.
        assertTrue(item in pending.finished && calls.single() != Thread.currentThread())
    }

    @Test
    fun sessionHookMustBeTheDefault() {
        // Kind 4 accepts a DefaultHook session with or without an OptionSet; any other hook fails
        // with ClassCastException.
        run(OptionSet(listOf(1)), Session(DefaultHook()), 4)
        run(null, Session(DefaultHook()), 4)
        assertThrows(ClassCastException::class.java) { run(null, Session("other"), 4) }
    }

    @Test
    fun barcodeEventsAndErrorsGoToTheSinkWhenOneIsAttached() {
        val relay = BarcodeRelay()
        // Without a sink, kind 5 drops the event.
        run(relay, "lost", 5)
        relay.sink = object : StreamSink {
            override fun success(event: Any?) { calls.add(event) }
            override fun error(code: String, message: String) { calls.add(code to message) }
        }
        run(relay, "123", 5)
        // Kind 6 reports the error with code MOBILE_SCANNER_BARCODE_ERROR and the message.
        run(relay, "bad", 6)
        assertEquals(listOf("123", "MOBILE_SCANNER_BARCODE_ERROR" to "bad"), calls)
    }

    @Test
    fun aScanAnswersItsPendingCallOnce() {
        val session = ScanSession().apply { pendingReply = reply }
        // Kind 7 answers the pending reply with name barcode and the data, then clears it, so the
        // second scan answers nobody.
        run(session, listOf("b1"), 7)
        assertNull(session.pendingReply)
        run(session, listOf("b2"), 7)
        session.pendingReply = reply
        // Kind 8 answers with an error whose details are null, and clears the reply too.
        run(session, "failed", 8)
        assertEquals(listOf(mapOf("name" to "barcode", "data" to listOf("b1")), listOf("MOBILE_SCANNER_BARCODE_ERROR", "failed", null)), calls)
        assertNull(session.pendingReply)
    }

    @Test
    fun cameraStartIsAnsweredWithItsResultOrItsErrorCode() {
        val result = StartResult().apply { width = 1920.0; height = 1080.0; textureId = 5; numberOfCameras = 2; cameraDirection = 1 }
        // Kind 9 sends a map with these keys in this order; size nests width and height, and
        // textureId arrives as a Long.
        run(reply, result, 9)
        val answer = calls.single() as Map<*, *>
        assertEquals(listOf("textureId", "size", "naturalDeviceOrientation", "handlesCropAndRotation", "sensorOrientation", "currentTorchState", "numberOfCameras", "cameraDirection"), answer.keys.toList())
        assertEquals(mapOf("width" to 1920.0, "height" to 1080.0), answer["size"])
        assertEquals(listOf<Any>(5L, 2, 1), listOf(answer["textureId"], answer["numberOfCameras"], answer["cameraDirection"]))
        calls.clear()
        // Kind 10 maps each error type to its code; a plain RuntimeException and null both give
        // GENERIC.
        listOf(AlreadyStartedException(), CameraOpenException(), NoCameraException(), RuntimeException(), null).forEach { run(it, reply, 10) }
        assertEquals(listOf("ALREADY_STARTED", "CAMERA", "NO_CAMERA", "GENERIC", "GENERIC").map { "MOBILE_SCANNER_${it}_ERROR" }, calls.map { (it as List<*>)[0] })
    }

    @Test
    fun geocodeResultsAndErrorsGoToThePeerUnlessIgnored() {
        val messenger = Messenger()
        // Handlers on both listener channels record each message and answer it.
        listOf("onError", "onGeocode").forEach { name ->
            messenger.setMessageHandler("dev.flutter.pigeon.geocoding_android.GeocodeListener.$name") { message, peerReply ->
                calls.add(name to message)
                peerReply.send(null)
            }
        }
        val registrar = ApiRegistrar(messenger, object : Codec {})
        val callback = GeocodeCallback(GeocodeApi(registrar))
        val addresses = listOf(Address(null))
        callback.onError("boom")
        callback.onGeocode(addresses)
        // Messages are delivered on the main looper, so it is drained before checking; each
        // message carries the callback and its argument.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onError" to listOf(callback, "boom"), "onGeocode" to listOf(callback, addresses)), calls)
        // While calls are ignored, kinds 12 and 13 send nothing to the peer.
        registrar.ignoreCalls = true
        run(callback, "boom", 12)
        run(callback, addresses, 13)
        assertEquals(2, calls.size)
    }

    @Test
    fun serialTasksGoOnAfterOneThrows() {
        val queued = ArrayDeque<Runnable>()
        val serial = SerialTask { queued.add(it) }
        serial.execute { throw IllegalStateException("first") }
        serial.execute { calls.add("second") }
        // Only one runnable is queued until it runs, so tasks go out one at a time.
        assertEquals(1, queued.size)
        // The first task's exception reaches whoever calls run, yet the second task is still
        // queued and runs after it.
        assertThrows(IllegalStateException::class.java) { queued.removeFirst().run() }
        queued.removeFirst().run()
        assertEquals(listOf("second"), calls)
    }

    @Test
    fun aDeferredProviderIsProvidedOnceAndLazySetsQueueUntilResolved() {
        val waiting = ArrayList<Any?>()
        val deferred = DeferredProvider().apply { handler = BoundCallback(ChannelReply { waiting.add(it) }, 0) }
        val provider = ValueProvider { "v" }
        // Kind 16 sets the delegate once, passes the provider to the waiting handler and clears
        // the handler; a second call throws.
        run(deferred, provider, 16)
        assertSame(provider, deferred.delegate)
        assertEquals(listOf(provider), waiting)
        assertNull(deferred.handler)
        assertEquals("provide() can be called only once.", assertThrows(IllegalStateException::class.java) { run(deferred, provider, 16) }.message)
        val lazySet = LazySet()
        // Kind 17 keeps the provider pending while values is null, and adds the provided value
        // once values exists.
        run(lazySet, provider, 17)
        assertEquals(setOf(provider), lazySet.pending)
        lazySet.values = HashSet()
        run(lazySet, provider, 17)
        assertEquals(setOf<Any>("v"), lazySet.values)
    }

    @Test
    fun workerThreadsRunWithTheirPriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        // Priority and policy are read inside the started thread; join makes its writes to calls
        // visible here.
        val thread = PriorityRunner(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread {
            calls.add(Process.getThreadPriority(Process.myTid()))
            calls.add(StrictMode.getThreadPolicy().toString())
        }
        thread.start()
        thread.join()
        assertEquals(listOf(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), calls)
    }

    @Test
    fun futuresGetTheValueOrTheException() {
        val holder = FutureHolder()
        // Kind 20 runs the Callable into the holder's future, and its exception comes back wrapped
        // in ExecutionException.
        run(Callable { 42 }, holder, 20)
        assertEquals(42, holder.future.get())
        val failing = FutureHolder()
        run(Callable { throw java.io.IOException("no") }, failing, 20)
        assertTrue(assertThrows(ExecutionException::class.java) { failing.future.get() }.cause is java.io.IOException)
    }

    @Test
    fun streamsArePumpedAndJobsFinishWithoutReschedule() {
        val out = ByteArrayOutputStream()
        // Kind 21 copies all 20,000 bytes from the input stream to the output stream.
        run(ByteArrayInputStream(ByteArray(20_000) { it.toByte() }), out, 21)
        assertEquals(20_000, out.size())
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        // Kind 22 marks the job finished with no reschedule.
        run(service, null, 22)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun theRunMarkIsClearedAfterEachTask() {
        val tracking = TrackingExecutor(direct)
        // inRun is true while the task runs and null afterwards, also when the task throws out of
        // execute.
        tracking.execute { calls.add(tracking.inRun.get()) }
        assertThrows(IllegalStateException::class.java) { tracking.execute { throw IllegalStateException() } }
        assertEquals(listOf(true), calls)
        assertNull(tracking.inRun.get())
    }

    @Test
    fun appInstancesAreDeletedByName() {
        val source = TaskSource()
        AppInstance("a")
        // Kind 27 deletes the named instance, removes it from the registry and completes the task
        // with null.
        run("a", source, 27)
        assertNull(source.task.get())
        assertFalse("a" in AppRegistry.instances)
        val deletedTwice = AppInstance("b").apply { delete() }
        AppRegistry.instances["b"] = deletedTwice
        val second = TaskSource()
        // An instance that was already deleted still completes with null; an unknown name
        // completes exceptionally.
        run("b", second, 27)
        assertNull(second.task.get())
        val unknown = TaskSource()
        run("missing", unknown, 27)
        assertTrue(unknown.task.isCompletedExceptionally)
    }
}
