/*
 * Collects table, projection and where settings on a private SQLiteQueryBuilder, and query runs
 * the resulting statement on the database given at construction, so callers never touch that
 * database directly.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Map;

/**
 * An SQLiteQueryBuilder that runs its query on the database it was made for.
 */
public class SQLiteQueryBuilderHolder {

    private final SQLiteDatabase database;
    private final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

    SQLiteQueryBuilderHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public void setProjectionMap(Map<String, String> columnMap) {
        builder.setProjectionMap(columnMap);
    }

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    /**
     * The raw SQL added here goes into the WHERE clause together with the selection later passed
     * to query.
     */
    public void appendWhere(CharSequence where) {
        builder.appendWhere(where);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return builder.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
