/*
 * Implements StoreTransaction with no effect: commit and end calls do nothing, and getString and
 * getRow return null. getCount is zero, and getAllRows returns a new empty ArrayList, so callers
 * can iterate it without a null check.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyStore implements StoreTransaction {
    final SessionManager outer;

    public EmptyStore(SessionManager outer) {
        this.outer = outer;
    }

    @Override
    public void setTransactionSuccessful() {

    }

    @Override
    public void endTransaction() {

    }

    @Override
    public String getString(String column) {
        return null;
    }

    @Override
    public List<JSONObject> getAllRows() {
        return new ArrayList<>();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public JSONObject getRow() {
        return null;
    }
}
