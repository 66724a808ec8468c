/*
 * Reads boolean feature flags from the app preferences. A flag that was never set reads as false.
 */
package com.pelnenix.bearing.client;

public class ApplicationSettings {

    public static boolean isFeatureEnabled(String feature) {
        return ApplicationDelegate.getPreferences().getBoolean(feature, false);
    }
}
