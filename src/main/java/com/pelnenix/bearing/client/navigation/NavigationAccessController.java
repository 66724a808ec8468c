/*
 * Checks the local attendee table for the signed-in user's oid, reading it straight from the
 * database.
 */
package com.pelnenix.bearing.client.navigation;

import android.database.Cursor;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

public class NavigationAccessController {

    /**
     * Whether the signed-in user has a row in the attendee list.
     */
    public static boolean isUserOnAttendeeList() {
        try (Cursor cursor = StorageManager.getInstance().getWritableDatabase().query("attendees", null, "user_oid = ?",
                new String[]{AuthenticationHelper.getSessionUserOid()}, null, null, null)) {
            // Only the row count is used, and the cursor is closed on return.
            return cursor.getCount() > 0;
        }
    }
}
