/*
 * Keeps the Application instance in a static field, so code without a Context can still reach the
 * app's private preferences file.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationDelegate extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null and getPreferences throws.
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The app's settings and session.
     */
    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("bearing", Context.MODE_PRIVATE);
    }
}
