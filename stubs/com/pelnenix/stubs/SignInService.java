package com.pelnenix.stubs;

import android.content.Context;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Stand-in for the outside sign-in service, which can't be had here. It stores a session only when a
 * test calls signIn; login tells the user that signing in is not available.
 */
public class SignInService {

    public static void signIn(String userOid) {
        ApplicationDelegate.getPreferences().edit().putString("session_user_oid", userOid).commit();
    }

    public static void login(Context context) {
        Toast.makeText(context, "Signing in is not available here", Toast.LENGTH_LONG).show();
    }
}
