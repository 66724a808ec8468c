/*
 * Loads messaging channel rows from the local database into immutable objects. Each lookup runs
 * one query, reads every matching row and closes the cursor.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import android.database.Cursor;

import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of messaging_channels: a person-to-person or group channel and its users.
 */
public class MessagingChannel {

    public final String channelId;
    public final String name;
    public final List<String> userOids;

    private MessagingChannel(Cursor cursor) {
        channelId = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        // user_oids is stored comma-separated. "u1,u2" becomes [u1, u2], an empty string becomes
        // one empty oid, and the list is fixed-size.
        userOids = Arrays.asList(cursor.getString(cursor.getColumnIndexOrThrow("user_oids")).split(","));
    }

    public static MessagingChannel getMessagingChannelByChannelId(String channelId) {
        List<MessagingChannel> channels = load("channel_id = ?", channelId);
        // Returns null when no row matches. With duplicate rows, the first one the query returns
        // wins.
        return channels.isEmpty() ? null : channels.get(0);
    }

    public static List<MessagingChannel> getGroupChannels() {
        // is_group holds 1 for group channels and 0 for person-to-person ones.
        return load("is_group = ?", "1");
    }

    public static List<MessagingChannel> getIndividualChannels() {
        return load("is_group = ?", "0");
    }

    private static List<MessagingChannel> load(String selection, String arg) {
        List<MessagingChannel> channels = new ArrayList<>();
        try (Cursor cursor = StorageManager.getInstance().getWritableDatabase()
                .query("messaging_channels", null, selection, new String[]{arg}, null, null, null)) {
            while (cursor.moveToNext()) {
                channels.add(new MessagingChannel(cursor));
            }
        }
        return channels;
    }
}
