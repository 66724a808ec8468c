/*
 * Holds one attendee row. It is built from a cursor over the attendee columns, or rebuilt from a
 * Parcel so lists can travel in Intents and Bundles.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Attendee implements Parcelable {

    /**
     * Column names read by getAttendeeFromCursor. NAME also orders the picker's query.
     */
    public static final String ATTENDEE_OID = "attendee_oid";
    public static final String NAME = "name";
    public static final String AVATAR_LOCAL_URL = "avatar_local_url";
    public static final String COPY_JSON = "copy_json";
    /**
     * A navigation key, not a column.
     */
    public static final String ATTENDEES_KEY = "attendees";

    public final String attendeeOid;
    public final String name;
    public final String avatarLocalUrl;
    public final String copyJson;

    /**
     * Private, so instances come only from a cursor row or a Parcel.
     */
    private Attendee(String attendeeOid, String name, String avatarLocalUrl, String copyJson) {
        this.attendeeOid = attendeeOid;
        this.name = name;
        this.avatarLocalUrl = avatarLocalUrl;
        this.copyJson = copyJson;
    }

    public static Uri getProviderUri() {
        return Uri.parse("content://com.pelnenix.appJ20PgiHfwX.attendees.provider/attendees");
    }

    public static Attendee getAttendeeFromCursor(Cursor cursor) {
        // Reads the cursor's current row. A missing column throws IllegalArgumentException instead
        // of giving null.
        return new Attendee(cursor.getString(cursor.getColumnIndexOrThrow(ATTENDEE_OID)),
                cursor.getString(cursor.getColumnIndexOrThrow(NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(AVATAR_LOCAL_URL)),
                cursor.getString(cursor.getColumnIndexOrThrow(COPY_JSON)));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in createFromParcel. Reordering either
        // side swaps the values silently.
        dest.writeString(attendeeOid);
        dest.writeString(name);
        dest.writeString(avatarLocalUrl);
        dest.writeString(copyJson);
    }

    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}
