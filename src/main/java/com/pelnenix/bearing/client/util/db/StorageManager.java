/*
 * Keeps one database manager per application context. getInstance compares the stored context with
 * the current one by identity and builds a new manager whenever they differ, which also means a
 * new TablesOpenHelper on storage.db. The TABLES definitions run only when that database file is
 * first created.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.TablesOpenHelper;

/**
 * The event guide's database, one per application context.
 */
public class StorageManager {

    /**
     * Each entry is the text that follows CREATE TABLE, so it must be a table name followed by its
     * column list. Columns without a declared type store values as given, and pk, being INTEGER
     * PRIMARY KEY, is the row id.
     */
    private static final String[] TABLES = {
            "organizations (pk INTEGER PRIMARY KEY, oid, featured, organization_name, location_name, location_oid, sponsorship_level_oid, is_sponsor TEXT)",
            "sponsorship_levels (oid, name)",
            "locations (oid, name)",
            "assets (entity_table_name, entity_record_oid, asset_type, asset_url)",
            "group_restrictions (group_oid, entity_table_name, entity_record_oid)",
            "user_groups (oid)",
            "attendees (attendee_oid, user_oid, name, avatar_local_url, copy_json)",
            "messaging_channels (channel_id, name, is_group INTEGER, user_oids)",
    };

    private static StorageManager instance;
    private final Context context;
    private final TablesOpenHelper helper;

    private StorageManager(Context context) {
        this.context = context;
        helper = context == null ? null : new TablesOpenHelper(context, "storage.db", TABLES);
    }

    public static synchronized StorageManager getInstance() {
        Context context = ApplicationDelegate.getContext();
        if (instance == null || instance.context != context) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    /**
     * Null while the application has no context.
     */
    public SQLiteDatabaseHolder getWritableDatabase() {
        return helper == null ? null : new SQLiteDatabaseHolder(helper.getWritableDatabase());
    }
}
