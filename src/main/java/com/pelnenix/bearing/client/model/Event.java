package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class Event {

    public static String getSelectedEventOid() {
        return ApplicationDelegate.getContext().getSharedPreferences("bearing", 0).getString("selected_event_oid", null);
    }
}
