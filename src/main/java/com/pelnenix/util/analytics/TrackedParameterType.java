package com.pelnenix.util.analytics;

/**
 * The names of the parameters that can accompany a tracked action.
 */
public enum TrackedParameterType {
    VIEW_TITLE,
    VIEW_TYPE_LIST
}
