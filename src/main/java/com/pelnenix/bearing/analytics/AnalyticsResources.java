/*
 * Holds the analytics screen name for the event guide.
 */
package com.pelnenix.bearing.analytics;

public class AnalyticsResources {

    public static final String EVENT_GUIDE_SCREEN = "event_guide";
}
