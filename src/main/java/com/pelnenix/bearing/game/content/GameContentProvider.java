/*
 * Exposes seven game tables to content URIs and runs query, insert, update, delete and bulk insert
 * against the writable database of a helper built in onCreate. The static matcher turns each URI
 * into a code, getTableName turns that code back into a table name, and codes in the 200s mark
 * single-row URIs that get an "_id = ?" clause added. Every call goes through
 * SQLiteInstrumentation when the database holder is an SQLiteDatabase and calls the holder
 * directly otherwise. Writes that change rows notify observers of the request URI, which cursors
 * from query are registered on.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

@SuppressWarnings("HardCodedStringLiteral")
@Instrumented
public class GameContentProvider extends ContentProvider {

	/**
	 * Log tag for errors caught in delete.
	 */
	private static final String TAG = "GameContentProvider";

	/**
	 * Used both to register matcher paths and to build URIs in getUri and getUpdateUri, so URIs
	 * built here always match.
	 */
	private static final String AUTHORITY = "com.pelnenix.appJ20PgiHfwX.game.provider";

	/**
	 * The hundreds digit encodes the URI kind: 1 for a whole table, 2 for one row, 3 for an update
	 * path. query, update and delete test match / 100 == 2, so a new item code must stay in the
	 * 200s.
	 */
	private static final int ACHIEVEMENTS = 100;
	private static final int ACHIEVEMENTS_ID = 200;

	private static final int CATEGORIES = 101;
	private static final int CATEGORIES_ID = 201;

	private static final int GAME_INFO = 102;
	private static final int GAME_INFO_ID = 202;

	private static final int RULE_ACTIONS = 103;
	private static final int RULE_ACTIONS_ID = 203;

	private static final int PLAYER_PROGRESS = 104;
	private static final int PLAYER_PROGRESS_ID = 204;
	/**
	 * Update codes map to the same table as the base code, but 304 / 100 is 3, so no id filter is
	 * added for them.
	 */
	private static final int UPDATE_PLAYER_PROGRESS = 304;

	private static final int PLAYER = 105;
	private static final int PLAYER_ID = 205;
	private static final int UPDATE_PLAYER = 305;

	private static final int PLAYER_ACTIONS = 106;
	private static final int PLAYER_ACTIONS_ID = 206;

	private static final UriMatcher uriMatcher;
	static {
		// Unmatched URIs yield NO_MATCH (-1); -1 / 100 is 0 in Java, and getTableName throws for
		// them before any database work.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), ACHIEVEMENTS);
		// "#" matches one numeric segment. query, update and delete add the id to the selection,
		// so an item URI reaches only its row.
		uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), ACHIEVEMENTS_ID);

		uriMatcher.addURI(AUTHORITY, getBasePath("categories"), CATEGORIES);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), CATEGORIES_ID);

		uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), GAME_INFO);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), GAME_INFO_ID);

		uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), RULE_ACTIONS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), RULE_ACTIONS_ID);

		uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), PLAYER_PROGRESS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), UPDATE_PLAYER_PROGRESS);

		uriMatcher.addURI(AUTHORITY, getBasePath("player"), PLAYER);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), PLAYER_ID);
		uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), UPDATE_PLAYER);

		uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), PLAYER_ACTIONS);
		uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
	}

	//Table paths
	private static String getBasePath(String tableName) {
		// For example getBasePath("player") gives "game/player/", and getItemBasePath adds "#" for
		// a numeric row id.
		return "game/" + tableName + "/";
	}

	private static String getItemBasePath(String tableName) {
		return getBasePath(tableName) + "#";
	}

	private static String getUpdateBasePath(String tableName) {
		// A separate "game/update/" prefix keeps update URIs from matching the base or item
		// patterns of the same table.
		return "game/update/" + tableName + "/";
	}

	//DB
	private static GameDatabaseHelper database;

	//Public Uri accessor
	public static Uri getUri(String tableName) {
		return Uri.parse("content://" + AUTHORITY + "/" + getBasePath(tableName));
	}

	public static Uri getUpdateUri(String tableName) {
		return Uri.parse("content://" + AUTHORITY + "/" + getUpdateBasePath(tableName));
	}

	@Override
	public boolean onCreate() {
		database = new GameDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(@NonNull Uri uri,
			String[] columns,
			String selection,
			String[] selectionArgs,
			String sortOrder) {

		SQLiteDatabaseHolder db;

		// Resolved first so an unknown URI throws IllegalArgumentException before the database is
		// opened.
		String tableName = getTableName(uri);
		// Example: .../game/achievements/7 matches 200, 200 / 100 is 2, so "_id = ?" is ANDed onto
		// the caller's selection and "7" is appended to its arguments.
		if (uriMatcher.match(uri) / 100 == 2) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}

		db = database.getWritableDatabase();
		Cursor cursor;
		// The holder is cast through Object because its declared type is not SQLiteDatabase; only
		// real SQLiteDatabase instances go through the instrumentation wrapper.
		if (!((Object) db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
		} else {
			cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, tableName, columns, selection, selectionArgs, null, null, sortOrder);
		}

		if (cursor != null) {
			ContentResolver contentResolver = getContentResolver();
			if (contentResolver != null) {

				// Ties the cursor to the request URI, so the notifyChange calls in the write
				// methods can reach observers of it.
				cursor.setNotificationUri(contentResolver, uri);
			}
		}

		return cursor;
	}

	@Override
	public String getType(@NonNull Uri uri) {
		// Only the two update URIs have a type; every other URI, matched or not, returns null.
		switch (uriMatcher.match(uri)) {
			case UPDATE_PLAYER:
				return "playerUpdateType";
			case UPDATE_PLAYER_PROGRESS:
				return "playerProgressUpdateType";
		}
		return null;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		//Try to insert new row
		String tableName = getTableName(uri);
		SQLiteDatabaseHolder db;
		db = database.getWritableDatabase();

		long id;
		if (!((Object) db instanceof SQLiteDatabase)) {
			id = db.insert(tableName, null, values);
		} else {
			id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tableName, null, values);
		}

		//If the row was inserted, return the URI of the new row.
		Uri inserted = Uri.EMPTY;
		// A negative id counts as failure: the caller gets Uri.EMPTY instead of null and no change
		// is notified.
		if (id >= 0) {
			Uri table = getUri(tableName);
			// Example: id 12 into player gives .../game/player/12, which matches the PLAYER_ID
			// pattern.
			inserted = ContentUris.withAppendedId(table, id);
			// Observers of the request URI are notified, not the new row URI.
			notifyChange(uri);
		}

		return inserted;
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

		String tableName = getTableName(uri);
		if (uriMatcher.match(uri) / 100 == 2) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}

		int deleted = 0;
		SQLiteDatabaseHolder db;
		db = database.getWritableDatabase();

		// Any exception is logged and deleted stays 0, so the caller sees zero rows and no change
		// is notified.
		try {
			if (!((Object) db instanceof SQLiteDatabase)) {
				deleted = db.delete(tableName, selection, selectionArgs);
			} else {
				deleted = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tableName, selection, selectionArgs);
			}
		} catch (Exception e) {
			CCLogger.error(TAG, e.getMessage());
		}

		//Notify listeners
		if (deleted > 0) {
			notifyChange(uri);
		}

		return deleted;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String tableName = getTableName(uri);
		// Same single-row rule as query; update URIs (3xx) change rows by the caller's selection
		// only.
		if (uriMatcher.match(uri) / 100 == 2) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}

		//Try to update row(s)
		int count = 0;
		SQLiteDatabaseHolder db;
		db = database.getWritableDatabase();

		if (!((Object) db instanceof SQLiteDatabase)) {
			count = db.update(tableName, values, selection, selectionArgs);
		} else {
			count = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tableName, values, selection, selectionArgs);
		}

		//Notify listeners
		if (count > 0) {
			notifyChange(uri);
		}

		return count;
	}

	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

		String tableName = getTableName(uri);
		SQLiteDatabaseHolder db;

		db = database.getWritableDatabase();
		// All rows go into one transaction, so listeners get a single notification for the batch.
		db.beginTransaction();
		int count = 0;
		try {
			for (ContentValues value : values) {
				long id;
				if (!((Object) db instanceof SQLiteDatabase)) {
					// insertOrThrow throws on a failing row; the exception then skips
					// setTransactionSuccessful and leaves the method after endTransaction in
					// finally.
					id = db.insertOrThrow(tableName, null, value);
				} else {
					id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, value);
				}

				// A negative id stops the loop; rows inserted before it stay in the transaction.
				// With five values and the third returning -1, count is 2.
				if (id < 0) {
					break;
				}

				count++;
			}

			// count starts at 0 and only grows, so an empty values array still marks the
			// transaction successful and notifies.
			if (count >= 0) {
				db.setTransactionSuccessful();
				notifyChange(uri);
			}
		} finally {
			db.endTransaction();
		}

		return count;
	}

	//Private Utilities
	private String getTableName(Uri uri) {
		//Retrieve the group/type from the Uri
		int type = uriMatcher.match(uri);

		//Return the table name associated with the group and element types
		String tableName;
		// Base, item and update codes of a table share one name, so all URI kinds of a table hit
		// the same table.
		switch (type) {
			case ACHIEVEMENTS:
			case ACHIEVEMENTS_ID:
				tableName = "achievements";
				break;
			case CATEGORIES:
			case CATEGORIES_ID:
				tableName = "categories";
				break;
			case GAME_INFO:
			case GAME_INFO_ID:
				tableName = "game_info";
				break;
			case RULE_ACTIONS:
			case RULE_ACTIONS_ID:
				tableName = "rule_actions";
				break;
			case PLAYER_PROGRESS:
			case PLAYER_PROGRESS_ID:
			case UPDATE_PLAYER_PROGRESS:
				tableName = "player_progress";
				break;
			case PLAYER:
			case PLAYER_ID:
			case UPDATE_PLAYER:
				tableName = "player";
				break;
			case PLAYER_ACTIONS:
			case PLAYER_ACTIONS_ID:
				tableName = "player_actions";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return tableName;
	}

	@Nullable
	private ContentResolver getContentResolver() {
		// getContext can be null before the provider is attached, so callers check the result for
		// null.
		return getContext() == null
				? null
				: getContext().getContentResolver();
	}

	private void notifyChange(@NonNull Uri uri) {
		ContentResolver contentResolver = getContentResolver();

		if (contentResolver != null) {
			// ConcurrentModificationException from notifyChange is swallowed so a write that
			// already succeeded still returns its result.
			try {
				contentResolver.notifyChange(uri, null);
			} catch (ConcurrentModificationException e) {
				// Notification failures are ignored
			}
		}
	}
}
