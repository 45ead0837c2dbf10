package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

/**
 * One transaction on the local store; it begins when the session is made.
 */
public abstract class BaseSession {
    protected final SQLiteDatabase session;

    protected BaseSession(SessionManager manager) {
        // The transaction is open from the constructor on. Every session must call endTransaction,
        // or the database stays locked.
        this.session = manager.getWritableDatabase();
        this.session.beginTransaction();
    }

    public void setTransactionSuccessful() {
        session.setTransactionSuccessful();
    }

    /**
     * Commits only if setTransactionSuccessful ran first. Otherwise the work is rolled back.
     */
    public void endTransaction() {
        session.endTransaction();
    }
}
