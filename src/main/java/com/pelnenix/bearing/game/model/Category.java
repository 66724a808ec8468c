/*
 * Reads uid and name from every row of a categories cursor into a list in cursor order, rewinding
 * first so that a cursor already moved is still read in full.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Category {

	private final String uid;
	private final String name;

	private Category(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public static List<Category> loadForAchievementsList(Cursor cursor) {
		List<Category> categories = new ArrayList<>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			categories.add(new Category(cursor.getString(cursor.getColumnIndexOrThrow("uid")),
					cursor.getString(cursor.getColumnIndexOrThrow("name"))));
		}
		return categories;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
