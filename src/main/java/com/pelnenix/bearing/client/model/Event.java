/*
 * Reads the selected event's oid from the app preferences, or null if none is set.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class Event {

    public static String getSelectedEventOid() {
        return ApplicationDelegate.getPreferences().getString("selected_event_oid", null);
    }
}
