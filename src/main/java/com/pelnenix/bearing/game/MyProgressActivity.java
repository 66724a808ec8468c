/*
 * Reads the categories, achievements and player_progress tables through the game content provider
 * and hands the three cursors to an ExpandableAchievementsAdapter that backs the list. It then
 * shows the adapter's totals in two text views, each with a separate spoken description.
 */
package com.pelnenix.bearing.game;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.widget.ExpandableAchievementsAdapter;

/**
 * My Progress: the player's achievements by category, with the completed totals.
 */
public class MyProgressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_my_progress);

		ExpandableAchievementsAdapter adapter = new ExpandableAchievementsAdapter(this);
		adapter.setCategoriesCursor(query("categories"));
		adapter.setAchievementsCursor(query("achievements"));
		adapter.setPlayerProgressCursor(query("player_progress"));
		((ExpandableListView) findViewById(R.id.my_progress_list)).setAdapter(adapter);

		// The stats are read only after all three cursors have been given to the adapter.
		ExpandableAchievementsAdapter.Stats stats = adapter.getStats();
		TextView categories = findViewById(R.id.my_progress_categories_stats);
		categories.setText(stats.getCategoriesStats());
		categories.setContentDescription(stats.getAccessibilityCategories());
		TextView achievements = findViewById(R.id.my_progress_achievements_stats);
		achievements.setText(stats.getAchievementsStats());
		achievements.setContentDescription(stats.getAccessibilityAchievments());
	}

	/**
	 * Passing null for projection, selection and sort order asks the provider for every column of
	 * every row, in its default order.
	 */
	private Cursor query(String table) {
		return getContentResolver().query(GameContentProvider.getUri(table), null, null, null, null);
	}
}
