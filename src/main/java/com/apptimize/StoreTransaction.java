/*
 * A read transaction over stored settings that offers lookup by key and row access, and is closed
 * with the success and end calls.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface StoreTransaction {
    public void setTransactionSuccessful();
    public void endTransaction();
    public String getString(String key);
    public List<JSONObject> getAllRows();
    public int getCount();
    public JSONObject getRow();
}
