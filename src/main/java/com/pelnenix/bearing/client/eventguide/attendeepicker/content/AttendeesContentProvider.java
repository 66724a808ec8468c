/*
 * Serves the attendees table to content resolver queries and ignores the URI. The write operations
 * change nothing.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * Read-only access to the attendee list at Attendee.getProviderUri().
 */
public class AttendeesContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // No setup is needed, because the database is obtained on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller owns the returned cursor and must close it. A null projection returns every
        // column.
        return StorageManager.getInstance().getWritableDatabase().query("attendees", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same type.
        return "attendee";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused: insert yields null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
