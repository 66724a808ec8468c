/*
 * Reads the signed-in user's oid from the app preferences. The user counts as signed in exactly
 * when that value is present.
 */
package com.pelnenix.bearing.client.account;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The user's session, as the sign-in service stored it.
 */
public class AuthenticationHelper {

    public static String getSessionUserOid() {
        return ApplicationDelegate.getPreferences().getString("session_user_oid", null);
    }

    public static boolean isAuthenticated() {
        return getSessionUserOid() != null;
    }
}
