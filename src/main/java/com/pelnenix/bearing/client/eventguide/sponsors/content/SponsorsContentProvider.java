/*
 * Serves sponsor rows as a read-only content provider. A query joins organizations with their
 * sponsorship level, location and main image asset, and keeps only sponsors that are unrestricted
 * or visible to one of the user's groups. Columns are aliased so the cursor exposes _id and plain
 * names. Insert, delete and update change nothing and return null or zero.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * This content provider coordinates data for the sponsor list
 *
 */
public class SponsorsContentProvider extends ContentProvider {

    /**
     * Holds the single sponsors path under the provider authority.
     */
    private static final UriMatcher uriMatcher;
    private static final int SPONSORS = 0;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelnenix.appJ20PgiHfwX.sponsors.provider", "sponsors", SPONSORS);
    }

    public static Uri getUri() {
        // Builds the content URI from the same authority and path registered in the matcher.
        return Uri.parse("content://com.pelnenix.appJ20PgiHfwX.sponsors.provider/sponsors");
    }

    public SponsorsContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri,  String[] projection,  String selection,  String[] selectionArgs,  String sortOrder) {
        // Returns a null cursor when the storage manager has no writable database, so callers must
        // handle null.
        if (StorageManager.getInstance().getWritableDatabase() != null) {
            SQLiteQueryBuilderHolder queryBuilder = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();

            // Callers name columns by these keys in their projection, for example "o.oid", and
            // each key maps to its aliased expression.
            Map<String, String> sponsorColumnMap = new HashMap<>();
            sponsorColumnMap.put("o.pk", "o.pk AS _id");
            sponsorColumnMap.put("o.oid", "o.oid AS oid");
            sponsorColumnMap.put("o.featured", "o.featured AS featured");
            sponsorColumnMap.put("a.asset_url", "a.asset_url AS asset_url");
            sponsorColumnMap.put("o.organization_name", "o.organization_name AS organization_name");
            // Uses the joined location's name, falls back to the organization's own location_name,
            // and then to an empty string, so the column is never NULL.
            sponsorColumnMap.put("COALESCE(l.name, IFNULL(o.location_name,''))", "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");
            sponsorColumnMap.put("s.name", "s.name AS sponsorship_level");

            queryBuilder.setProjectionMap(sponsorColumnMap);

            // The asset join keeps only IMAGE_MAIN assets of organizations. For each restricted
            // organization, the subquery sets accessible to 1 when at least one of its restricting
            // groups matches user_groups, and to 0 otherwise.
            queryBuilder.setTables("organizations o" +
                    " LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid" +
                    " LEFT OUTER JOIN locations l ON o.location_oid = l.oid" +
                    " LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations'" +
                    " AND a.entity_record_oid  = o.oid" +
                    " AND a.asset_type = 'IMAGE_MAIN' " +
                    " LEFT OUTER JOIN (" +
                    " SELECT" +
                    " entity_record_oid," +
                    " COUNT(g.oid) > 0 AS accessible" +
                    " FROM group_restrictions gr" +
                    " LEFT JOIN user_groups g ON (gr.group_oid = g.oid)" +
                    " WHERE entity_table_name = 'organizations'" +
                    " GROUP BY gr.entity_record_oid" +
                    " ) gr ON o.oid = gr.entity_record_oid");

            // Unrestricted organizations have no subquery row, so accessible is NULL and they
            // pass. Restricted ones pass only when accessible is 1. The sponsor flag accepts 'y',
            // '1' or 't'.
            queryBuilder.appendWhere("(gr.accessible IS NULL OR gr.accessible = 1)");
            queryBuilder.appendWhere(" AND o.is_sponsor IN ('y', '1', 't')");

            // The caller's selection, arguments and sort order are passed through, with no
            // grouping or having clause.
            return queryBuilder.query(projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        //We only ever deal with sponsors here.
        return "sponsor";
    }

    @Nullable
    @Override
    public Uri insert( Uri uri,  ContentValues values) {
        return null;
    }

    @Override
    public int delete( Uri uri,  String selection,  String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update( Uri uri,  ContentValues values,  String selection,  String[] selectionArgs) {
        return 0;
    }
}
