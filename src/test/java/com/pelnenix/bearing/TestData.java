/*
 * Test helpers that build ContentValues from column and value pairs and insert them into
 * StorageManager's database.
 */
package com.pelnenix.bearing;

import android.content.ContentValues;

import com.pelnenix.bearing.client.util.db.StorageManager;

public class TestData {

    /**
     * Column, value, column, value...
     */
    public static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // An odd number of arguments throws ArrayIndexOutOfBoundsException when the last column
        // has no value. Every value is stored as a String and converted according to its column's
        // affinity.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    public static void insert(String table, String... pairs) {
        StorageManager.getInstance().getWritableDatabase().insertOrThrow(table, null, values(pairs));
    }
}
