package com.pelnenix.util.analytics;

/**
 * The kinds of user action that analytics can record.
 */
public enum TrackedActionType {
    EVENT_PAGE_VIEWED
}
