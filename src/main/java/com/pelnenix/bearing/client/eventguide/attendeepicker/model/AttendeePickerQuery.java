/*
 * Builds a SQL IN selection with one placeholder per user oid. The oid list is kept by reference.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.model;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Selection of the attendees with the given user oids, the oids passed as parameters.
 */
public class AttendeePickerQuery {

    private List<String> userOids = Collections.emptyList();

    public AttendeePickerQuery withUserOids(List<String> userOids) {
        this.userOids = userOids;
        return this;
    }

    public String getSelection() {
        // Example: oids a and b give "user_oid IN (?,?)" with args a and b. No oids give "user_oid
        // IN ()" and no args. The list must not change between the two calls.
        return "user_oid IN (" + TextUtils.join(",", Collections.nCopies(userOids.size(), "?")) + ")";
    }

    public String[] getSelectionArgs() {
        return userOids.toArray(new String[0]);
    }
}
