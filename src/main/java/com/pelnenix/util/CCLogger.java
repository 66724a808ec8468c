/*
 * Thin wrappers over android Log; warn puts the method name and a colon before the message.
 */
package com.pelnenix.util;

import android.util.Log;

public class CCLogger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }
}
