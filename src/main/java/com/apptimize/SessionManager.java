/*
 * Defines two SQLite tables, one of string properties keyed by name and one of auto-numbered JSON
 * event rows, and hands out a reader and an editor over them. Readers note in rowIds which row
 * each parsed object came from, and deleteEvents deletes only by that map, so an event row is
 * removed only through an object a reader returned. The static helpers write through a database
 * the caller already holds and start no transaction themselves.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's local store, an SQLite database in the app's private storage: the stored settings
 * by key, and the event rows that wait for upload, in the order they were stored.
 */
public class SessionManager extends SQLiteOpenHelper implements ConfigSupplier {
    private static final String TAG = SessionManager.class.getSimpleName();
    private static final String DATABASE_NAME = "sdk_store.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing at present.
     */
    private static final int VERSION = 1;

    static final String PROPERTIES = "properties";
    static final String NAME = "name";
    static final String VALUE = "value";
    static final String EVENTS = "events";
    static final String ID = "id";
    static final String DATA = "data";

    // The row that each object handed out by a reader was read from
    final Map<JSONObject, Long> rowIds = Collections.synchronizedMap(new WeakHashMap<JSONObject, Long>());

    public SessionManager(Context context) {
        // The application context is kept so that the helper does not hold on to an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PROPERTIES + " (" + NAME + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
        // AUTOINCREMENT ids only grow, so ordering by id gives the order in which rows were
        // stored.
        db.execSQL("CREATE TABLE " + EVENTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is one version of the schema so far
    }

    @Override
    public SessionManager getConfig() {
        return this;
    }

    // Opens the store, so that it is ready before the SDK reads from it
    public void commit() {
        getWritableDatabase();
    }

    public StoreTransaction openReader() {
        try {
            // When the store cannot be opened for reading, an empty store is returned instead of
            // this exception, so callers still get a reader.
            return new SessionReader(this);
        } catch (SQLiteException e) {
            Logger.errorThrowable(TAG, "The store cannot be read", e);
            return new EmptyStore(this);
        }
    }

    public DatabaseEditor openEditor() {
        return new SessionEventForwarder(this);
    }

    static void putProperty(SessionManager manager, SQLiteDatabase session, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(NAME, key);
        values.put(VALUE, value);
        // Replace on conflict: putting a name that already exists overwrites its value.
        session.insertWithOnConflict(PROPERTIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static void removeProperty(SessionManager manager, SQLiteDatabase session, String key) {
        session.delete(PROPERTIES, NAME + " = ?", new String[]{key});
    }

    static void insertEvents(SessionManager manager, SQLiteDatabase session, List<JsonRecord> events) {
        for (JsonRecord event : events) {
            // A record whose JSON cannot be built is logged and skipped, and the rest are still
            // inserted.
            try {
                ContentValues values = new ContentValues();
                values.put(DATA, event.toJson().toString());
                session.insert(EVENTS, null, values);
            } catch (JSONException e) {
                Logger.errorThrowable(TAG, "A record cannot be stored", e);
            }
        }
    }

    static void deleteEvents(SessionManager manager, SQLiteDatabase session, List<JSONObject> payloads) {
        for (JSONObject payload : payloads) {
            // The entry is removed, not just read, so deleting the same object a second time does
            // nothing; objects that no reader returned are ignored.
            Long id = manager.rowIds.remove(payload);
            if (id != null) {
                session.delete(EVENTS, ID + " = ?", new String[]{id.toString()});
            }
        }
    }
}
