/*
 * A shared singleton that checks an event oid against the blocked_event_oids set in the app
 * preferences. When the set is missing, nothing is blocked.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Collections;

public class User {

    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public boolean isBlockedFromEvent(String eventOid) {
        return ApplicationDelegate.getPreferences().getStringSet("blocked_event_oids", Collections.emptySet()).contains(eventOid);
    }
}
