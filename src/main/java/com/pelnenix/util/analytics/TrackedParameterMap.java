package com.pelnenix.util.analytics;

import java.util.HashMap;

/**
 * Analytics parameters keyed by parameter type, each holding one string value.
 */
public class TrackedParameterMap extends HashMap<TrackedParameterType, String> {
}
