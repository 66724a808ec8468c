/*
 * Turns an achievements cursor and a player_progress cursor into display rules grouped by category
 * uid. All progress rows are first loaded into a map keyed by achievement uid, and then each
 * achievement row is looked up in that map, so the two cursors need no common order.
 */
package com.pelnenix.bearing.game.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementRule {

	private final String name;
	private final int points;
	private final int goal;
	private final int progress;

	private AchievementRule(String name, int points, int goal, int progress) {
		this.name = name;
		this.points = points;
		this.goal = goal;
		this.progress = progress;
	}

	/**
	 * Rules keyed by their category's uid, in cursor order. An achievement without a progress row
	 * has made no progress.
	 */
	public static Map<String, List<AchievementRule>> loadForAchievementsList(Cursor achievements, Cursor playerProgress) {
		Map<String, Integer> progressByAchievement = new HashMap<>();
		// Rewinding before the loop means a cursor that was already read is read again from its
		// first row.
		playerProgress.moveToPosition(-1);
		while (playerProgress.moveToNext()) {
			// If two progress rows share an achievement uid, the later row's value wins.
			progressByAchievement.put(playerProgress.getString(playerProgress.getColumnIndexOrThrow("achievement_uid")),
					playerProgress.getInt(playerProgress.getColumnIndexOrThrow("progress")));
		}

		Map<String, List<AchievementRule>> rules = new LinkedHashMap<>();
		achievements.moveToPosition(-1);
		while (achievements.moveToNext()) {
			Integer progress = progressByAchievement.get(achievements.getString(achievements.getColumnIndexOrThrow("uid")));
			AchievementRule rule = new AchievementRule(achievements.getString(achievements.getColumnIndexOrThrow("name")),
					achievements.getInt(achievements.getColumnIndexOrThrow("points")),
					achievements.getInt(achievements.getColumnIndexOrThrow("goal")),
					progress == null ? 0 : progress);
			String categoryUid = achievements.getString(achievements.getColumnIndexOrThrow("category_uid"));
			// LinkedHashMap keeps the categories in the order their first achievement appears.
			rules.computeIfAbsent(categoryUid, uid -> new ArrayList<>()).add(rule);
		}
		return rules;
	}

	public String getName() {
		return name;
	}

	public String getDisplayableProgress() {
		// For example, progress 3 with goal 5 gives 3/5.
		return progress + "/" + goal;
	}

	public String getDisplayablePoints() {
		return String.valueOf(points);
	}

	public boolean isCompleted() {
		// A goal of 0 counts as completed even with no progress, and progress beyond the goal also
		// counts as completed.
		return progress >= goal;
	}
}
