package com.pelnenix.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics service, which can't be had here: it keeps every event handed to it.
 */
public class AnalyticsService {

    public static final List<Map<String, String>> events = new ArrayList<>();

    public static synchronized void track(Map<String, String> event) {
        events.add(event);
    }
}
