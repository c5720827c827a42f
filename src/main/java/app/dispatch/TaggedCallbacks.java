/*
 * Packs two objects and an integer kind into one object that serves as several callback interfaces
 * at once. Each interface method casts tag and second to the types it expects, then forwards to
 * them. Only call, attachTo, create and flush read kind, where a switch picks the branch.
 * onComplete, updateImageQuality, then and apply ignore kind and assume one fixed pair of types.
 * Callers must pair each kind with matching tag and second objects, since a mismatch only shows up
 * as a ClassCastException when the callback fires.
 */
package app.dispatch;

import builders.DestinationBuilder;

import camera.CameraRuntime;
import camera.InitTask;
import camera.InputSurfaceRequest;
import camera.LinkSource;
import camera.RendererConfig;
import camera.StreamSpec;

import capture.LinkTarget;
import capture.Linkable;

import common.Assembler;

import components.ComponentSpec;
import components.Container;
import components.Factory;

import dropped.DropReason;

import effects.EffectProcessor;
import effects.EffectRenderer;

import eventstore.DbFunction;
import eventstore.EventStore;
import eventstore.MetadataEntry;
import eventstore.StoreConfig;
import eventstore.StoredEvent;

import futures.FutureCompleter;
import futures.Resolver;

import gl.GlChecks;
import gl.InputFormat;

import jobs.AsyncValue;
import jobs.JobCore;

import lambdas.BoundCallback;

import messaging.IntentReceiver;
import messaging.RequestCache;

import outcomes.CompletionBridge;

import transport.Priority;

import scheduling.Action;
import scheduling.Uploader;

import state.StateSource;

import sync.Section;

import tasks.CompletionListener;
import tasks.ContinueStep;
import tasks.PendingTask;

import transport.Destination;
import transport.EventRecord;

import versions.LibraryVersion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;

import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All three fields are final and set once by a constructor; nothing here checks them against kind.
 */
public final class TaggedCallbacks implements Resolver, Factory, ContinueStep, CompletionListener, Section, Linkable, DbFunction {
    /**
     * Selects the branch in the switching methods. A value not listed in a switch falls to that
     * switch's default branch, so kind 15 from the EffectProcessor constructor runs the default of
     * call.
     */
    public final int kind;
    public final Object second;
    public final Object tag;

    /**
     * Fixes kind 0, so call queues GL renderer init through this processor's own runSafely.
     */
    public TaggedCallbacks(SurfaceProcessor processor, RendererConfig rendererConfig) {
        this.kind = 0;
        this.tag = processor;
        this.second = rendererConfig;
    }

    /**
     * Returns a label that describes the async operation and arranges for completer to be resolved
     * later. Kinds 0 and 15 (default) start renderer init. Kind 1 ties the completer to a job's
     * completion. Kind 7 starts camera init on the runtime's executor. Kind 9 only hands the
     * completer out through an AtomicReference.
     */
    @Override
    public final Object call(FutureCompleter completer) {
        switch (this.kind) {
            case 0:
                SurfaceProcessor processor = (SurfaceProcessor) this.tag;
                RendererConfig rendererConfig = (RendererConfig) this.second;
                // Init is queued through runSafely with the completer rather than run here, so
                // call returns its label before the renderer is ready.
                processor.runSafely(new RendererInit(processor, rendererConfig, completer), new Action(4));
                return "Init GlRenderer";
            case 1:
                AsyncValue asyncValue = (AsyncValue) this.tag;
                String label = (String) this.second;
                // Registering the bridge as the job's completion handler lets the completer follow
                // the job's end state.
                CompletionBridge completionBridge = new CompletionBridge(completer, asyncValue, 2);
                ((JobCore) asyncValue).onCompletion(completionBridge);
                return label;
            // Reached for kind 15 and any other kind without a case, including kinds set through
            // the three-argument constructor.
            default:
                EffectProcessor effectProcessor = (EffectProcessor) this.tag;
                RendererConfig rendererConfig2 = (RendererConfig) this.second;
                effectProcessor.runSafely(new RendererInit(effectProcessor, rendererConfig2, completer), new Action(4));
                return "Init GlRenderer";
            case 7:
                CameraRuntime runtime = (CameraRuntime) this.tag;
                Executor executor = runtime.executor;
                // The start time is read from the monotonic clock on the calling thread before
                // queuing, and passed to InitTask with the completer.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                executor.execute(new InitTask(runtime, (Context) this.second, executor, 1, completer, elapsedRealtime));
                return "CameraX initInternal";
            case 9:
                ((AtomicReference) this.second).set(completer);
                return "SurfaceRequest-surface-recreation(" + ((InputSurfaceRequest) this.tag).hashCode() + ")";
        }
    }

    /**
     * Kind 8 treats tag as a LinkSource and every other kind treats it as a StateSource. The
     * target argument is not used; second is attached to tag instead.
     */
    @Override
    public final void attachTo(LinkTarget target) {
        switch (this.kind) {
            case 8:
                ((LinkSource) this.tag).getClass();
                ((Linkable) this.second).attachTo((LinkSource) this.tag);
                return;
            default:
                ((StateSource) this.tag).getClass();
                ((Linkable) this.second).attachTo((StateSource) this.tag);
                return;
        }
    }

    /**
     * Kind 12 builds a LibraryVersion named by tag, whose value comes from the container's Context
     * and is chosen by the kind of the BoundCallback in second. Any other kind runs the factory of
     * the ComponentSpec in second inside a trace section named by tag.
     */
    @Override
    public final Object create(Container container) {
        switch (this.kind) {
            case 12:
                String name = (String) this.tag;
                BoundCallback extractor = (BoundCallback) this.second;
                Context context = (Context) ((Assembler) container).get(Context.class);
                String version;
                // Example: an extractor of kind 11 on an app whose minSdkVersion is 21 yields
                // "21". A null ApplicationInfo gives the empty string rather than null.
                switch (extractor.kind) {
                    case 10: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 11: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.minSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 12: {
                        // Checks run in the order television, watch, automotive, embedded, and the
                        // first match wins. Embedded is only queried on API 26 and above; a device
                        // matching none gives the empty string.
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            version = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto";
                            break;
                        }
                        if (sdkInt >= 26 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded";
                            break;
                        }
                        version = "";
                        break;
                    }
                    default: {
                        // The installing package name is passed through safeValue; when the
                        // installer is null the empty string is used.
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            version = FirebaseCommonRegistrar.safeValue(installerPackageName);
                            break;
                        }
                        version = "";
                        break;
                    }
                }
                return new LibraryVersion(name, version);
            default:
                String sectionName = (String) this.tag;
                ComponentSpec component = (ComponentSpec) this.second;
                try {
                    // The finally block ends the section even if the factory throws, so begin and
                    // end calls stay paired on this thread.
                    Trace.beginSection(sectionName);
                    return component.factory.create(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    /**
     * Kind 2 deletes the given stored events from the events table in one statement. Any other
     * kind reports each map entry to the health store as dropped events, with the entry value as
     * the count and the key as the string argument.
     */
    @Override
    public final Object flush() {
        switch (this.kind) {
            case 2:
                Uploader uploader = (Uploader) this.tag;
                Iterable<StoredEvent> events = (Iterable) this.second;
                EventStore eventStore = uploader.eventStore;
                eventStore.getClass();
                // An empty iterable issues no statement at all.
                if (events.iterator().hasNext()) {
                    eventStore.database().compileStatement("DELETE FROM events WHERE _id in " + EventStore.idList(events)).execute();
                }
                return null;
            default:
                Uploader uploader2 = (Uploader) this.tag;
                // Example: a map of "x" to 3 records 3 dropped events for "x" with reason
                // INVALID_PAYLOD.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    uploader2.healthStore.recordDropped(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    /**
     * Ignores the completed task and passes the Intent in second to the receiver in tag.
     */
    @Override
    public final void onComplete(PendingTask task) {
        ((IntentReceiver) this.tag).handle((Intent) this.second);
    }

    /**
     * Chooses the renderer's input format: YUV only when the request's dynamic range is HDR and
     * the spec prefers YUV, otherwise DEFAULT. The checks require the renderer to be initialized
     * and the call to run on its GL thread.
     */
    public final void updateImageQuality(StreamSpec spec) {
        EffectProcessor effectProcessor = (EffectProcessor) this.tag;
        InputSurfaceRequest request = (InputSurfaceRequest) this.second;
        effectProcessor.getClass();
        InputFormat format = InputFormat.DEFAULT;
        if (request.dynamicRange.isHdr() && spec.prefersYuv) {
            format = InputFormat.YUV;
        }
        EffectRenderer renderer = effectProcessor.renderer;
        GlChecks.checkInitialized(renderer.initialized, true);
        GlChecks.checkGlThread(renderer.glThread);
        InputFormat currentFormat = renderer.inputFormat;
        // The new format is applied to the active output only on change, so repeated calls with
        // the same spec do no GL work.
        if (currentFormat != format) {
            renderer.inputFormat = format;
            renderer.applyFormat(renderer.activeOutput);
        }
    }

    /**
     * Removes key from the cache's pending map under the cache's own lock and passes task through
     * unchanged, so the next step sees the same result.
     */
    @Override
    public final Object then(PendingTask task) {
        RequestCache cache = (RequestCache) this.tag;
        String key = (String) this.second;
        synchronized (cache) {
            cache.pending.remove(key);
            return task;
        }
    }

    /**
     * Loads up to loadBatchSize events for the destination, tops the batch up with events of the
     * other priorities, then merges each event's metadata rows into its record. obj is the open
     * database to read from.
     */
    @Override
    public final Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.tag;
        Destination destination = (Destination) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig storeConfig = eventStore.config;
        ArrayList list = eventStore.loadEvents(database, destination, storeConfig.loadBatchSize);
        // fill the rest of the batch with events of the other priorities
        for (Priority level : Priority.values()) {
            if (level != destination.priority) {
                // Example: with batch size 10 and 7 events loaded, 3 remain for the next priority.
                // Once the list reaches the batch size the loop stops.
                int remaining = storeConfig.loadBatchSize - list.size();
                if (remaining <= 0) {
                    break;
                }
                // Each top-up keeps the destination's backend and extras and swaps in the other
                // priority level.
                DestinationBuilder builder = Destination.builder();
                builder.setBackend(destination.backend);
                if (level == null) {
                    throw new NullPointerException("Null priority");
                }
                builder.priority = level;
                builder.extras = destination.extras;
                list.addAll(eventStore.loadEvents(database, builder.build(), remaining));
            }
        }
        HashMap map = new HashMap<>();
        StringBuilder selection = new StringBuilder("event_id IN (");
        // Builds the selection from the loaded ids, with a comma after every id but the last. Ids
        // 4 and 9 give event_id IN (4,9).
        for (int i = 0; i < list.size(); i++) {
            selection.append(((StoredEvent) list.get(i)).id);
            if (i < list.size() - 1) {
                selection.append(',');
            }
        }
        StringBuilder closedSelection = selection.append(')');
        // Metadata for all loaded events is read in one query and grouped by event id, each id
        // mapping to a set of name/value entries.
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, closedSelection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set set = (Set) map.get(eventId);
                if (set == null) {
                    set = new HashSet<>();
                    map.put(eventId, set);
                }
                set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        // Events with no metadata rows stay as loaded. The others are rebuilt with every entry put
        // into the record and replaced in place through the iterator, which keeps the loaded
        // order.
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            StoredEvent event = (StoredEvent) iterator.next();
            long id = event.id;
            if (!map.containsKey(id)) {
                continue;
            }
            Assembler assembler = event.record.toBuilder();
            for (MetadataEntry entry : (Set<MetadataEntry>) map.get(id)) {
                assembler.put(entry.name, entry.value);
            }
            Destination eventDestination = event.destination;
            EventRecord record = assembler.build();
            iterator.set(new StoredEvent(id, eventDestination, record));
        }
        return list;
    }

    /**
     * Generic constructor used for all kinds other than 0 and 15; the caller picks a kind that
     * matches the types of tag and second.
     */
    public TaggedCallbacks(Object tag, Object second, int kind) {
        this.kind = kind;
        this.tag = tag;
        this.second = second;
    }

    /**
     * Fixes kind 15, which call handles in its default branch as EffectProcessor renderer init.
     */
    public TaggedCallbacks(EffectProcessor effectProcessor, RendererConfig rendererConfig) {
        this.kind = 15;
        this.tag = effectProcessor;
        this.second = rendererConfig;
    }
}
