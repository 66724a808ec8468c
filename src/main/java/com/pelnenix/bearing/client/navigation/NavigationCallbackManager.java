/*
 * A process-wide singleton holding at most one NavigationCallback. Setting a new callback replaces
 * the old one.
 */
package com.pelnenix.bearing.client.navigation;

import android.os.Bundle;

/**
 * Hands navigation requests on to the screen that registered for them.
 */
public class NavigationCallbackManager {

    public interface NavigationCallback {
        void onItemSelected(String key, String screen, Bundle extras);
    }

    private static final NavigationCallbackManager instance = new NavigationCallbackManager();
    /**
     * Nothing in this class clears it; only a new setCallback replaces it.
     */
    private NavigationCallback callback;

    public static NavigationCallbackManager getInstance() {
        return instance;
    }

    public void setCallback(NavigationCallback callback) {
        this.callback = callback;
    }

    public void onItemSelected(String key, String screen, Bundle extras) {
        // With no callback registered, the request is dropped without error.
        if (callback != null) {
            callback.onItemSelected(key, screen, extras);
        }
    }
}
