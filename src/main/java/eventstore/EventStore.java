/*
 * Stores queued events, their name/value metadata and per-source drop counts in three tables of
 * one SQLite database at version 1. onCreate builds the tables from SCHEMA when the file is first
 * created. loadEvents reads one destination's batch through a handle the caller passes in, while
 * recordDropped writes through the helper's own writable handle. Each loaded row becomes a
 * StoredEvent, and idList can join the ids of those events into an IN clause.
 */
package eventstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import app.priority.PriorityMapping;
import dropped.DropReason;
import java.util.ArrayList;
import java.util.Collections;
import transport.Destination;
import transport.EventRecord;

/** Events waiting for upload, their metadata, and the counts of dropped events, in one SQLite file. */
public final class EventStore extends SQLiteOpenHelper {
    /**
     * The statements run in array order. event_metadata rows point at an event only through
     * event_id, with no foreign-key clause. dropped_events holds one row per (log_source, reason)
     * pair.
     */
    static final String[] SCHEMA = {
        "CREATE TABLE events (_id INTEGER PRIMARY KEY, backend TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT, payload TEXT)",
        "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)",
        "CREATE TABLE dropped_events (log_source TEXT NOT NULL, reason INTEGER NOT NULL, count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))",
    };
    public final StoreConfig config;

    public EventStore(Context context, String name, StoreConfig config) {
        // Version 1 with a null cursor factory. The file is not opened until getWritableDatabase
        // is first called.
        super(context, name, null, 1);
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public SQLiteDatabase database() {
        // The first call may create the file and run onCreate, so it can block on disk. Later
        // calls return the handle that is already open.
        return getWritableDatabase();
    }

    /** "(id1,id2,...)" for an IN clause. */
    public static String idList(Iterable<StoredEvent> events) {
        StringBuilder ids = new StringBuilder("(");
        for (StoredEvent event : events) {
            // A comma goes before every id except the first, detected by the builder holding more
            // than "(". For example, ids 4 and 9 give "(4,9)", and no events give "()".
            ids.append(ids.length() > 1 ? "," : "").append(event.id);
        }
        return ids.append(')').toString();
    }

    /** Adds count to the events of key dropped for reason. */
    public void recordDropped(long count, DropReason reason, String key) {
        // The first drop for a key and reason inserts a row. Later drops hit the primary key and
        // add the new count (excluded.count) to the stored one, so 3 then 2 leaves 5. The reason
        // is stored as its enum ordinal, so reordering the DropReason constants changes what
        // existing rows mean.
        database().execSQL("INSERT INTO dropped_events (log_source, reason, count) VALUES (?, ?, ?) "
                + "ON CONFLICT (log_source, reason) DO UPDATE SET count = count + excluded.count",
                new Object[] {key, reason.ordinal(), count});
    }

    /** At most limit events of destination's backend, priority and extras, in the order they were stored. */
    public ArrayList<StoredEvent> loadEvents(SQLiteDatabase db, Destination destination, int limit) {
        // Extras are matched as Base64 text without line breaks, so rows only match if they were
        // written with the same encoding.
        String extras = destination.extras == null ? null : Base64.encodeToString(destination.extras, Base64.NO_WRAP);
        ArrayList<StoredEvent> events = new ArrayList<>();
        String priority = String.valueOf(PriorityMapping.toValue(destination.priority));
        // A null extras needs "IS NULL" because "= ?" never matches NULL in SQL, and then only two
        // arguments are bound. For example, backend "b", mapped priority 2 and no extras give the
        // selection "backend = ? AND priority = ? AND extras IS NULL" with arguments ["b", "2"].
        // Rows are ordered by _id and capped at limit.
        try (Cursor cursor = db.query("events", new String[] {"_id", "payload"},
                "backend = ? AND priority = ? AND " + (extras == null ? "extras IS NULL" : "extras = ?"),
                extras == null ? new String[] {destination.backend, priority} : new String[] {destination.backend, priority, extras},
                null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // Metadata is not read here, so every record gets an empty map. Column 0 is _id
                // and column 1 is payload, following the projection order.
                events.add(new StoredEvent(cursor.getLong(0), destination, new EventRecord(cursor.getString(1), Collections.emptyMap())));
            }
        }
        return events;
    }
}
