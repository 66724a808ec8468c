/*
 * Opens a database file at version 1 and, only when the file is first created, runs CREATE TABLE
 * once for each given definition, in array order.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database, creating the given tables when it is new.
 */
public class TablesOpenHelper extends SQLiteOpenHelper {

    private final String[] tables;

    public TablesOpenHelper(Context context, String name, String... tables) {
        super(context, name, null, 1);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : tables) {
            // Only CREATE TABLE is put in front of each definition, so every definition must read
            // as a table name followed by its column list.
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
