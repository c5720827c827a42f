/*
 * Packs two objects and an integer kind into one Runnable, so a single class can carry many small
 * deferred actions to an executor or handler. run switches on kind, casts first and second to the
 * types that branch expects, and performs that one action. The actions range from creating GL
 * surfaces for camera input to sending scanner and geocoding results back over message channels.
 * Kinds 0 to 28 have their own case; any other value falls to the default, which hands second to
 * the static sendResult of the delegate in first. Callers must pair each kind with objects of the
 * right types, or run throws ClassCastException.
 */
package app.dispatch;

import appcore.AppInstance;

import async.FutureHolder;

import bridge.GeocodeApi;

import callbacks.ReplyHandler;

import camera.CameraEvent;
import camera.InputSurfaceRequest;

import camera2.CaptureListenerAdapter;

import capture.CaptureListener;

import channel.Codec;
import channel.Messenger;
import channel.StreamSink;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import common.Failures;

import components.DeferredProvider;
import components.LazySet;

import concurrency.TrackingExecutor;

import config.OptionSet;

import consumers.EventForwarder;

import effects.OutputTarget;

import errors.ApiError;

import fonts.FontTarget;

import futures.MutableFuture;

import geocoding.GeocodeCallback;

import gl.GlChecks;

import hooks.DefaultHook;

import inject.ValueProvider;

import jobs.Resumable;

import lambdas.BoundCallback;

import messaging.MessageChannel;

import methods.Reply;

import outcomes.Outcome;

import relay.ListRelay;

import scanner.AlreadyStartedException;
import scanner.CameraOpenException;
import scanner.NoCameraException;
import scanner.ScanSession;

import serial.SerialTask;

import session.Session;

import startup.StartResult;

import support.ListenerFactory;
import support.WorkItem;
import support.WorkRunnable;

import tasks.TaskSource;

import threads.PriorityRunner;

import video.RecordingController;
import video.RecordingEvent;

import work.PendingWork;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.location.Geocoder;
import android.os.StrictMode;
import android.util.Size;
import android.view.Surface;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.razorpay.razorpay_flutter.RazorpayDelegate;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.tika.embedder.ExternalEmbedder;

public final class TaggedRunnable implements Runnable {
    /**
     * Chooses the branch of run; each case label fixes the types first and second must have.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Each branch performs a single action and returns; no branch stores this runnable or
     * schedules it again.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Creates a SurfaceTexture on the renderer's primary or secondary texture, sized
                // to the request, and wraps it in a Surface. That Surface is handed to the request
                // with the GL executor and a releaser for both. The checks require an initialized
                // renderer and the GL thread.
                SurfaceProcessor processor = (SurfaceProcessor) this.first;
                InputSurfaceRequest request = (InputSurfaceRequest) second;
                processor.inputCount++;
                DualRenderer renderer = processor.renderer;
                boolean primary = request.primary;
                Size size = request.resolution;
                GlChecks.checkInitialized(renderer.initialized, true);
                GlChecks.checkGlThread(renderer.glThread);
                int textureName = primary ? renderer.primaryTextureName : renderer.secondaryTextureName;
                SurfaceTexture texture = new SurfaceTexture(textureName);
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(texture);
                request.provideSurface(surface, processor.glExecutor, new TextureReleaser(processor, texture, surface));
                // Only the secondary texture gets a frame listener, delivered on the processor's
                // GL handler; the primary texture is just stored.
                if (primary) {
                    processor.primaryTexture = texture;
                    return;
                } else {
                    processor.secondaryTexture = texture;
                    texture.setOnFrameAvailableListener(processor, processor.glHandler);
                    return;
                }
            case 1:
                SurfaceProcessor processor2 = (SurfaceProcessor) this.first;
                OutputTarget output = (OutputTarget) second;
                // Obtains a Surface from the output on the GL executor, registers it with the
                // renderer and records it keyed by output.
                Surface outputSurface = (Surface) output.obtainSurface(processor2.glExecutor, new OutputCallback(processor2, output, 0));
                processor2.renderer.registerOutputSurface(outputSurface);
                processor2.outputSurfaces.put(output, outputSurface);
                return;
            case 2:
                ((ListRelay) this.first).target.deliver((ArrayList) second);
                return;
            case 3:
                PendingWork pending = (PendingWork) this.first;
                WorkItem item = (WorkItem) second;
                // The item runs later on the pending work's executor, not on this thread.
                pending.executor.submit(new WorkRunnable(item, pending));
                return;
            case 4:
                OptionSet options = (OptionSet) this.first;
                Session activeSession = (Session) second;
                Set set = new HashSet();
                if (options != null) {
                    set.addAll(options.values);
                }
                ((DefaultHook) activeSession.hook).getClass();
                return;
            case 5:
                BarcodeRelay barcodeRelay = (BarcodeRelay) this.first;
                Object value = second;
                StreamSink sink = barcodeRelay.sink;
                // Cases 5 and 6 send only while a sink is attached; with no sink, the value or
                // error is dropped.
                if (sink != null) {
                    sink.success(value);
                    return;
                }
                return;
            case 6:
                BarcodeRelay barcodeRelay2 = (BarcodeRelay) this.first;
                String message = (String) second;
                StreamSink sink2 = barcodeRelay2.sink;
                if (sink2 != null) {
                    sink2.error("MOBILE_SCANNER_BARCODE_ERROR", message);
                    return;
                }
                return;
            case 7:
                ScanSession scanSession = (ScanSession) this.first;
                List<Object> barcodes = (List) second;
                Reply reply = scanSession.pendingReply;
                if (reply != null) {
                    reply.success(MapsKt.mapOf(new Pair("name", "barcode"), new Pair("data", barcodes)));
                }
                // The pending reply is answered once and then cleared, so a later result with no
                // new request sends nothing.
                scanSession.pendingReply = null;
                return;
            case 8:
                ScanSession scanSession2 = (ScanSession) this.first;
                String errorText = (String) second;
                Reply reply2 = scanSession2.pendingReply;
                if (reply2 != null) {
                    reply2.error("MOBILE_SCANNER_BARCODE_ERROR", errorText, null);
                }
                scanSession2.pendingReply = null;
                return;
            case 9:
                Reply startReply = (Reply) this.first;
                StartResult startResult = (StartResult) second;
                // Builds the start reply as a map of eight entries, with size nested as its own
                // width and height map.
                Pair[] entries = new Pair[8];
                Pair[] sizeEntries = new Pair[2];
                Double width = startResult.width;
                sizeEntries[0] = new Pair("width", width);
                Double height = startResult.height;
                sizeEntries[1] = new Pair("height", height);
                entries[0] = new Pair("textureId", startResult.textureId);
                entries[1] = new Pair("size", MapsKt.mapOf(sizeEntries));
                entries[2] = new Pair("naturalDeviceOrientation", startResult.naturalOrientation);
                entries[3] = new Pair("handlesCropAndRotation", startResult.handlesCropAndRotation);
                entries[4] = new Pair("sensorOrientation", startResult.sensorOrientation);
                entries[5] = new Pair("currentTorchState", startResult.torchState);
                entries[6] = new Pair("numberOfCameras", startResult.numberOfCameras);
                entries[7] = new Pair("cameraDirection", startResult.cameraDirection);
                startReply.success(MapsKt.mapOf(entries));
                return;
            case 10:
                Exception exc = (Exception) this.first;
                Reply errorReply = (Reply) second;
                // Exceptions map to fixed error codes by type, checked in this order; any other
                // exception gets the generic code.
                if (exc instanceof AlreadyStartedException) {
                    errorReply.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                    return;
                }
                if (exc instanceof CameraOpenException) {
                    errorReply.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                    return;
                } else if (exc instanceof NoCameraException) {
                    errorReply.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                    return;
                } else {
                    errorReply.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                    return;
                }
            case 11:
                ((Resumable) this.first).resume((Outcome) second);
                return;
            case 12:
                GeocodeCallback geocodeCallback = (GeocodeCallback) this.first;
                String errorMessage = (String) second;
                GeocodeApi api = geocodeCallback.api;
                Geocoder.GeocodeListener listener = ListenerFactory.forCallback(geocodeCallback);
                ReplyHandler handler = new ReplyHandler(3);
                // When the registrar ignores calls, an ApiError is raised instead of sending.
                // Otherwise the listener and payload go as a two-element list on the named
                // channel. Case 13 below follows the same path.
                if (api.registrar().ignoreCalls) {
                    Failures.raise(new ApiError("ignore-calls-error", "Calls to Dart are being ignored.", ""));
                    return;
                } else {
                    Messenger messenger = api.registrar().messenger;
                    Codec codec = api.registrar().codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.geocoding_android.GeocodeListener.onError", codec, null)
                            .send(CollectionsKt.listOf(listener, errorMessage), new BoundCallback(handler, 3));
                    return;
                }
            case 13:
                GeocodeCallback geocodeCallback2 = (GeocodeCallback) this.first;
                List results = (List) second;
                GeocodeApi api2 = geocodeCallback2.api;
                Geocoder.GeocodeListener listener2 = ListenerFactory.forCallback(geocodeCallback2);
                ReplyHandler handler2 = new ReplyHandler(3);
                if (api2.registrar().ignoreCalls) {
                    Failures.raise(new ApiError("ignore-calls-error", "Calls to Dart are being ignored.", ""));
                    return;
                } else {
                    Messenger messenger2 = api2.registrar().messenger;
                    Codec codec2 = api2.registrar().codec();
                    new MessageChannel(messenger2, "dev.flutter.pigeon.geocoding_android.GeocodeListener.onGeocode", codec2, null)
                            .send(CollectionsKt.listOf(listener2, results), new BoundCallback(handler2, 4));
                    return;
                }
            case 14:
                SerialTask serialTask = (SerialTask) this.first;
                Runnable runnable = (Runnable) second;
                // The task runs first, and the finally block schedules the next one even if the
                // task throws, so the serial queue keeps moving.
                serialTask.getClass();
                try {
                    runnable.run();
                    return;
                } finally {
                    serialTask.scheduleNext();
                }
            case 15:
                ((FontTarget) this.first).onTypeface((Typeface) second);
                return;
            case 16:
                DeferredProvider deferred = (DeferredProvider) this.first;
                ValueProvider valueProvider = (ValueProvider) second;
                // A second provide is rejected before the lock is taken. Inside the lock, the
                // pending handler is taken and the delegate is set in a single step; the handler is
                // then handed the new provider, so that a consumer waiting for it is told.
                if (deferred.delegate != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                BoundCallback pendingHandler;
                synchronized (deferred) {
                    pendingHandler = deferred.handler;
                    deferred.handler = null;
                    deferred.delegate = valueProvider;
                }
                pendingHandler.send(valueProvider);
                return;
            case 17:
                LazySet lazySet = (LazySet) this.first;
                ValueProvider lazyProvider = (ValueProvider) second;
                // While values is null the provider is queued unresolved; once values exists it is
                // resolved at once and its value added. Both paths run under the set's lock, so
                // they cannot interleave.
                synchronized (lazySet) {
                    if (lazySet.values == null) {
                        lazySet.pending.add(lazyProvider);
                    } else {
                        lazySet.values.add(lazyProvider.get());
                    }
                }
                return;
            case 18:
                ((EventForwarder) this.first).accept((CameraEvent) second);
                return;
            case 19:
                PriorityRunner runner = (PriorityRunner) this.first;
                Runnable runnable2 = (Runnable) second;
                // Sets this thread's priority and, if given, its StrictMode policy before running
                // the task; neither is reset afterwards.
                android.os.Process.setThreadPriority(runner.priority);
                StrictMode.ThreadPolicy threadPolicy = runner.policy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable2.run();
                return;
            case 20:
                Callable callable = (Callable) this.first;
                MutableFuture future = ((FutureHolder) second).future;
                try {
                    // Completes the future with the callable's result, or with the exception the
                    // callable throws.
                    future.set(callable.call());
                    return;
                } catch (Exception e) {
                    future.setException(e);
                    return;
                }
            case 21:
                ExternalEmbedder.copyStream((InputStream) this.first, (OutputStream) second);
                return;
            case 22:
                JobService jobService = (JobInfoSchedulerService) this.first;
                JobParameters parameters = (JobParameters) second;
                // Passing false tells the system the job needs no reschedule.
                jobService.jobFinished(parameters, false);
                return;
            case 23:
                CaptureListener captureListener = (CaptureListener) this.first;
                CameraCaptureSession captureSession = (CameraCaptureSession) second;
                ((CaptureListenerAdapter) captureListener).callback.onCaptureSequenceAborted(captureSession, -1);
                return;
            case 24:
                ((RecordingController) this.first).onEvent((RecordingEvent) second);
                return;
            case 25:
                ((Surface) this.first).release();
                ((SurfaceTexture) second).release();
                return;
            case 26:
                TrackingExecutor trackingExecutor = (TrackingExecutor) this.first;
                Runnable runnable3 = (Runnable) second;
                // Marks this thread as inside a run for the task's duration and removes the mark
                // in finally, so the flag does not stay set on a pooled thread.
                ThreadLocal threadLocal = trackingExecutor.inRun;
                threadLocal.set(Boolean.TRUE);
                try {
                    runnable3.run();
                    return;
                } finally {
                    threadLocal.remove();
                }
            case 27:
                String appName = (String) this.first;
                TaskSource taskSource = (TaskSource) second;
                try {
                    // An IllegalStateException from delete is swallowed and still counts as
                    // success; any other exception, including one from the lookup, fails the task.
                    AppInstance instance = AppInstance.byName(appName);
                    try {
                        instance.delete();
                    } catch (IllegalStateException unused) {
                    }
                    taskSource.setResult(null);
                    return;
                } catch (Exception e) {
                    taskSource.setException(e);
                    return;
                }
            case 28:
                // Hands the intent and latch to a static background executor.
                FlutterFirebaseMessagingBackgroundService.backgroundExecutor.handleMessage((Intent) this.first, (CountDownLatch) second);
                return;
            default:
                // Covers every kind above 28 and any other unlisted value.
                RazorpayDelegate.sendResult((RazorpayDelegate) this.first, (String) second);
                return;
        }
    }

    /**
     * Sole constructor; the fields are final and never change after this.
     */
    public TaggedRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
