/*
 * Opens game.db through TablesOpenHelper with the game's seven tables and hands out wrapped
 * writable connections. Each instance builds its own helper; there is no shared instance as in
 * StorageManager.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.TablesOpenHelper;

public class GameDatabaseHelper {

	/**
	 * Every table has an autoincrementing _id key, so inserting an _id that already exists fails
	 * with a constraint error. Rows refer to each other through uid text columns, not through _id.
	 */
	private static final String[] TABLES = {
			"categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT)",
			"achievements (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, category_uid TEXT, name TEXT, points INTEGER, goal INTEGER)",
			"player_progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, achievement_uid TEXT, progress INTEGER)",
			"game_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT)",
			"rule_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, achievement_uid TEXT, action_uid TEXT)",
			"player (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, points INTEGER)",
			"player_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, action_uid TEXT)",
	};

	private final TablesOpenHelper helper;

	public GameDatabaseHelper(Context context) {
		helper = new TablesOpenHelper(context, "game.db", TABLES);
	}

	public SQLiteDatabaseHolder getWritableDatabase() {
		return new SQLiteDatabaseHolder(helper.getWritableDatabase());
	}
}
