/*
 * Wraps one open SQLiteDatabase and passes every call straight through, so return values and
 * exceptions are exactly those of the framework.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds an android SQLiteDatabase and hands each call on to it.
 */
public class SQLiteDatabaseHolder {

    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each call returns a new builder holder with empty table, where and projection settings,
     * bound to this same database.
     */
    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder() {
        return new SQLiteQueryBuilderHolder(database);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns the new row id, or -1 if the insert fails; insertOrThrow throws an SQLException
     * instead.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Calls must pair up: begin, then setTransactionSuccessful once all work is done, then
     * endTransaction in a finally block. Ending without the success mark rolls the work back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
