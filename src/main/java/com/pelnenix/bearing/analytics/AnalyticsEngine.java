/*
 * Builds one flat string map for each page view and hands it to AnalyticsService.track. Later
 * writes win, so the map is layered: first the fixed fields, then the bundle extras, then the
 * typed parameters.
 */
package com.pelnenix.bearing.analytics;

import android.os.Bundle;

import com.pelnenix.stubs.AnalyticsService;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the app's tracked actions into events for the analytics service.
 */
public class AnalyticsEngine {

    public static void pageViewed(TrackedActionType action, TrackedParameterType viewType, String viewName,
                                  Bundle analyticsBundle, TrackedParameterMap parameters) {
        Map<String, String> event = new HashMap<>();
        event.put("action", action.name());
        event.put("view_type", viewType.name());
        event.put("view_name", viewName);
        // Bundle entries may overwrite action, view_type or view_name. A null bundle value is
        // stored as the text "null".
        if (analyticsBundle != null) {
            for (String key : analyticsBundle.keySet()) {
                event.put(key, String.valueOf(analyticsBundle.get(key)));
            }
        }
        // Typed parameters go in last and override both earlier layers. parameters must not be
        // null.
        for (Map.Entry<TrackedParameterType, String> parameter : parameters.entrySet()) {
            event.put(parameter.getKey().name(), parameter.getValue());
        }
        AnalyticsService.track(event);
    }
}
