/*
 * Reads through the session inherited from BaseSession. getString looks up one property, while
 * getAllRows and getRow parse event rows oldest first and register each returned object in the
 * manager's rowIds, so that a later delete can find its row.
 */
package com.apptimize;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The read side of the local store, inside one transaction.
 */
class SessionReader extends BaseSession implements StoreTransaction {
    private static final String TAG = SessionReader.class.getSimpleName();

    final SessionManager manager;

    SessionReader(SessionManager manager) {
        super(manager);
        this.manager = manager;
    }

    @Override
    public String getString(String key) {
        Cursor cursor = session.query(SessionManager.PROPERTIES, new String[]{SessionManager.VALUE},
                SessionManager.NAME + " = ?", new String[]{key}, null, null, null);
        try {
            // Null when no property has that name; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<JSONObject> getAllRows() {
        return readRows(null);
    }

    @Override
    public int getCount() {
        // Counts every event row, readable or not, narrowed from long to int.
        return (int) DatabaseUtils.queryNumEntries(session, SessionManager.EVENTS);
    }

    // The oldest row, or null when there is none
    @Override
    public JSONObject getRow() {
        List<JSONObject> rows = readRows("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<JSONObject> readRows(String limit) {
        List<JSONObject> rows = new ArrayList<>();
        // Rows come ordered by id ascending; a null limit returns all of them, and "1" returns
        // only the first.
        Cursor cursor = session.query(SessionManager.EVENTS, new String[]{SessionManager.ID, SessionManager.DATA},
                null, null, null, null, SessionManager.ID, limit);
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row that is not valid JSON is logged and skipped. It stays in the table
                    // and is left out of the result, though getCount still counts it.
                    JSONObject row = new JSONObject(cursor.getString(1));
                    manager.rowIds.put(row, cursor.getLong(0));
                    rows.add(row);
                } catch (JSONException e) {
                    Logger.warningThrowable(TAG, "A stored row cannot be read", e);
                }
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
