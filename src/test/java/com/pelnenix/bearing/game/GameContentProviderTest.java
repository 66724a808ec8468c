/*
 * Exercises GameContentProvider through a ContentResolver. It covers inserts, reads and deletes on
 * every game table, change notifications, the separate update URIs and their MIME types, item URIs
 * for single rows, and all-or-nothing bulk inserts.
 */
package com.pelnenix.bearing.game;

import static com.pelnenix.bearing.TestData.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.pelnenix.bearing.game.content.GameContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Joins one column of every returned row, each followed by a semicolon; no rows gives an empty
	 * string.
	 */
	private String read(Uri uri, String column) {
		StringBuilder values = new StringBuilder();
		try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
			while (cursor.moveToNext()) {
				values.append(cursor.getString(0)).append(";");
			}
		}
		return values.toString();
	}

	@Test
	public void storesReadsAndDeletesRowsOfEveryTableAndNotifies() {
		String[][] tables = {{"achievements", "uid"}, {"categories", "uid"}, {"game_info", "uid"},
				{"rule_actions", "achievement_uid"}, {"player_progress", "achievement_uid"}, {"player", "uid"}, {"player_actions", "uid"}};
		for (String[] table : tables) {
			Uri uri = GameContentProvider.getUri(table[0]);
			// On a fresh table the first row gets id 1, so the returned item URI is the table URI
			// with 1 appended.
			assertEquals(uri + "1", resolver.insert(uri, values(table[1], "x")).toString());
			assertEquals("x;", read(uri, table[1]));
			// A where clause naming an unknown column deletes nothing and returns 0 instead of
			// throwing.
			assertEquals(0, resolver.delete(uri, "no_such_column = 1", null));
			assertEquals(1, resolver.delete(uri, table[1] + " = ?", new String[]{"x"}));
			assertEquals("", read(uri, table[1]));
		}
		// Seven tables times two: each insert and each delete that removed a row sends a
		// notification, and the delete that matched nothing sends none. The first notification
		// comes from the achievements insert.
		assertEquals(tables.length * 2, shadowOf(resolver).getNotifiedUris().size());
		assertEquals(GameContentProvider.getUri("achievements"), shadowOf(resolver).getNotifiedUris().get(0).uri);
		// A table name the provider does not know is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(GameContentProvider.getUri("scores"), null, null, null, null));
	}

	@Test
	public void updatesPlayerAndProgressThroughTheUpdateRoutes() {
		resolver.insert(GameContentProvider.getUri("player"), values("uid", "p1", "points", "1"));
		resolver.insert(GameContentProvider.getUri("player_progress"), values("achievement_uid", "a1", "progress", "0"));
		// Updates go through getUpdateUri rather than through the table URI.
		assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), values("points", "5"), "uid = ?", new String[]{"p1"}));
		// With no where clause, the update reaches every player_progress row, which here is only
		// the row inserted above.
		assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player_progress"), values("progress", "2"), null, null));
		assertEquals("5;", read(GameContentProvider.getUri("player"), "points"));
		assertEquals("2;", read(GameContentProvider.getUri("player_progress"), "progress"));

		assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
		assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
		// Plain table URIs have no MIME type; only the update URIs are typed.
		assertNull(resolver.getType(GameContentProvider.getUri("player")));
	}

	@Test
	public void itemUriReachesOnlyItsRow() {
		Uri uri = GameContentProvider.getUri("player");
		// insert returns the new row's item URI, and reading, updating and deleting through that
		// URI reach p1 only.
		Uri first = resolver.insert(uri, values("uid", "p1"));
		resolver.insert(uri, values("uid", "p2"));
		assertEquals("p1;", read(first, "uid"));
		assertEquals(1, resolver.update(first, values("points", "5"), null, null));
		assertEquals(1, resolver.delete(first, null, null));
		assertEquals("p2;", read(uri, "uid"));
	}

	@Test
	public void bulkInsertCommitsAllRowsOrRollsBackEveryRow() {
		Uri uri = GameContentProvider.getUri("categories");
		assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{values("uid", "a"), values("uid", "b")}));
		// Row c is accepted, then d's _id 1 clashes with row a's, and the whole batch is rolled
		// back, so c is not kept either.
		assertThrows(SQLiteConstraintException.class,
				() -> resolver.bulkInsert(uri, new ContentValues[]{values("uid", "c"), values("_id", "1", "uid", "d")}));
		assertEquals("a;b;", read(uri, "uid"));
	}
}
