package com.pelnenix.bearing.client;

public class ApplicationSettings {

    public static boolean isFeatureEnabled(String feature) {
        return ApplicationDelegate.getContext().getSharedPreferences("bearing", 0).getBoolean(feature, false);
    }
}
