/*
 * Feeds an expandable list with one group per category and one child per achievement rule. Three
 * cursors arrive through setters in any order: categories are parsed as soon as their cursor is
 * set, while rules are parsed only once both the achievements and player-progress cursors are set,
 * and each parse calls notifyDataSetChanged. Rules are keyed by category uid, so a group's
 * children are found through the category at that index, and a category counts as complete when
 * all its rules are. Stats builds completed/total counts from the data present when it is created.
 */
package com.pelnenix.bearing.game.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;

import java.util.List;
import java.util.Map;

public class ExpandableAchievementsAdapter extends BaseExpandableListAdapter {

	/**
	 * Used for inflating rows, reading colors and formatting strings.
	 */
	private Context context;
	private Cursor categoriesCursor;
	private Cursor achievementsCursor;
	private Cursor playerProgressCursor;
	/**
	 * Null until the categories cursor is set; the group count is 0 until then.
	 */
	private List<Category> categories;
	/**
	 * Keyed by Category.getUid(); getChildrenForGroup looks children up with the uid of the
	 * category at a group index.
	 */
	private Map<String, List<AchievementRule>> achievementRules;

	public ExpandableAchievementsAdapter(Context context) {
		this.context = context;
	}

	public void setCategoriesCursor(@NonNull Cursor categoriesCursor) {
		this.categoriesCursor = categoriesCursor;
		initCategories();
	}

	/**
	 * Each setter can be called again with a new cursor; the data is re-parsed and the list
	 * refreshed.
	 */
	public void setAchievementsCursor(@NonNull Cursor achievementsCursor) {
		this.achievementsCursor = achievementsCursor;
		initAchievementRules();
	}

	/**
	 * Setting new progress re-runs the rule parse, which changes completion marks and stats.
	 */
	public void setPlayerProgressCursor(@NonNull Cursor playerProgressCursor) {
		this.playerProgressCursor = playerProgressCursor;
		initAchievementRules();
	}

	private void initCategories() {
		// wait for the categories cursor before parsing
		if (categoriesCursor == null) {
			return;
		}

		categories = Category.loadForAchievementsList(categoriesCursor);
		notifyDataSetChanged();
	}

	private void initAchievementRules() {
		// wait for both cursors before parsing
		if (achievementsCursor == null || playerProgressCursor == null) {
			return;
		}

		achievementRules = AchievementRule.loadForAchievementsList(achievementsCursor, playerProgressCursor);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return categories != null
				? categories.size()
				: 0;
	}

	@Override
	public int getChildrenCount(int categoryIndex) {
		// Zero children when rules are not loaded yet or the category has no entry in the map.
		return getChildrenForGroup(categoryIndex) != null
				? getChildrenForGroup(categoryIndex).size()
				: 0;
	}

	@Override
	public Object getGroup(int categoryIndex) {
		return categories != null
				? categories.get(categoryIndex)
				: null;
	}

	@Override
	public Object getChild(int categoryIndex, int achievementIndex) {
		return getChildrenForGroup(categoryIndex) != null
				? getChildrenForGroup(categoryIndex).get(achievementIndex)
				: null;
	}

	@Override
	public long getGroupId(int categoryIndex) {
		// The index is the id; hasStableIds returns false, so ids are not expected to survive data
		// changes.
		return categoryIndex;
	}

	/**
	 * Example: group 1, child 2 gives 0.5 * 3 * 4 + 2 = 8, while group 2, child 1 gives 7. The
	 * product of two consecutive integers is even, so the double truncates to an exact whole
	 * number.
	 */
	@Override
	public long getChildId(int categoryIndex, int achievementIndex) {
		// Cantor pairing of group and child index
		return (long) ((0.5 * (categoryIndex + achievementIndex) * (categoryIndex + achievementIndex + 1)) + achievementIndex);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int categoryIndex, boolean isExpanded, View view, ViewGroup viewGroup) {
		CategoryViewHolder categoryViewHolder;
		// The holder is kept in the view tag; a recycled view reaches this cast only if it was
		// inflated by this method.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_category, viewGroup, false);
			categoryViewHolder = new CategoryViewHolder();
			categoryViewHolder.title = view.findViewById(R.id.my_progress_category_name);
			categoryViewHolder.checkmark = view.findViewById(R.id.my_progress_category_checkmark);
			categoryViewHolder.indicator = view.findViewById(R.id.my_progress_category_indicator);
			view.setTag(categoryViewHolder);
		} else {
			categoryViewHolder = (CategoryViewHolder) view.getTag();
		}

		Category category = (Category) getGroup(categoryIndex);
		categoryViewHolder.title.setText(category.getName());
		// Until rules are loaded isCategoryCompleted returns false, so every category first shows
		// as incomplete.
		if (isCategoryCompleted(categoryIndex)) {
			categoryViewHolder.title.setContentDescription(buildCategoryName(category.getName(), true));
			categoryViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_dark_grey));
			categoryViewHolder.checkmark.setVisibility(View.VISIBLE);
		} else {
			categoryViewHolder.title.setContentDescription(buildCategoryName(category.getName(), false));
			categoryViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
			// INVISIBLE rather than GONE keeps the checkmark's space, so the title does not shift
			// between states.
			categoryViewHolder.checkmark.setVisibility(View.INVISIBLE);
		}

		Drawable categoryIndicator;
		// Both branches register the same click action; the delegate picks the collapse or expand
		// label from isExpanded.
		if (isExpanded) {
			categoryIndicator = ContextCompat.getDrawable(context, R.drawable.arrow_expanded);
			setExpandCollapseAction(view, AccessibilityNodeInfoCompat.ACTION_CLICK, isExpanded);
		} else {
			categoryIndicator = ContextCompat.getDrawable(context, R.drawable.arrow_collapsed);
			setExpandCollapseAction(view, AccessibilityNodeInfoCompat.ACTION_CLICK, isExpanded);
		}
		categoryIndicator.setColorFilter(context.getResources().getColor(R.color.cc_medium_dark_grey), PorterDuff.Mode.SRC_ATOP);
		categoryViewHolder.indicator.setImageDrawable(categoryIndicator);

		return view;
	}

	@Override
	public View getChildView(int categoryIndex, int achievementIndex, boolean isLastChild, View view, ViewGroup viewGroup) {
		AchievementViewHolder achievementViewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_achievement, viewGroup, false);
			achievementViewHolder = new AchievementViewHolder();
			achievementViewHolder.progress = view.findViewById(R.id.my_progress_achievement_completion_status);
			achievementViewHolder.title = view.findViewById(R.id.my_progress_achievement_name);
			achievementViewHolder.points = view.findViewById(R.id.my_progress_achievement_points);
			achievementViewHolder.star = view.findViewById(R.id.my_progress_achievement_star);
			achievementViewHolder.checkmark = view.findViewById(R.id.my_progress_achievement_checkmark);
			view.setTag(achievementViewHolder);
		} else {
			achievementViewHolder = (AchievementViewHolder) view.getTag();
		}

		// Cast is safe only while the group's rules exist; the list asks for children only up to
		// getChildrenCount.
		AchievementRule rule = (AchievementRule) getChild(categoryIndex, achievementIndex);
		achievementViewHolder.progress.setText(rule.getDisplayableProgress());
		achievementViewHolder.title.setText(rule.getName());
		// Incomplete rules show points and a star; completed ones hide both and show a checkmark
		// in the same spot.
		if (!rule.isCompleted()) {
			achievementViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
			achievementViewHolder.progress.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
			achievementViewHolder.points.setVisibility(View.VISIBLE);
			achievementViewHolder.points.setText(rule.getDisplayablePoints());
			achievementViewHolder.star.setVisibility(View.VISIBLE);
			achievementViewHolder.checkmark.setVisibility(View.INVISIBLE);
		} else {
			achievementViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_dark_grey));
			achievementViewHolder.points.setVisibility(View.INVISIBLE);
			achievementViewHolder.star.setVisibility(View.INVISIBLE);
			achievementViewHolder.checkmark.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int categoryIndex, int achievementIndex) {
		return false;
	}

	public Stats getStats() {
		// A new Stats is computed on each call; nothing is cached.
		return new Stats();
	}

	/**
	 * Null in three cases: rules not loaded, no category at the index, or no rules for that
	 * category's uid.
	 */
	private List<AchievementRule> getChildrenForGroup(int categoryIndex) {
		if (achievementRules == null) {
			return null;
		}

		Object group = getGroup(categoryIndex);
		if (group instanceof Category) {
			Category category = (Category) group;
			return achievementRules.get(category.getUid());
		}

		return null;
	}

	private boolean isCategoryCompleted(int categoryIndex) {
		List<AchievementRule> rules = getChildrenForGroup(categoryIndex);
		if (rules == null) {
			return false;
		}

		for (AchievementRule rule : rules) {
			if (!rule.isCompleted()) {
				return false;
			}
		}

		// An empty rule list reaches here and counts as complete, while a missing entry returned
		// false above.
		return true;
	}

	@VisibleForTesting
	public String buildCategoryName(String categoryName, Boolean isCategoryCompleted) {
		if (isCategoryCompleted) {
			return categoryName + " " + context.getString(R.string.description_category) + " " + context.getString(R.string.description_complete);
		}

		return categoryName + " " + context.getString(R.string.description_category) + " " + context.getString(R.string.description_incomplete);
	}

	@VisibleForTesting
	public void setExpandCollapseAction(View view, final int action, final Boolean isExpanded) {
		ViewCompat.setAccessibilityDelegate(
				view,
				new AccessibilityDelegateCompat() {
					@Override
					public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
						super.onInitializeAccessibilityNodeInfo(host, info);
						if (isExpanded) {
							info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(action, context.getString(R.string.description_collapse_category)));
						} else {
							info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(action, context.getString(R.string.description_expand_category)));

						}
					}
				}
		);
	}

	private static class CategoryViewHolder {
		TextView title;
		ImageView indicator;
		ImageView checkmark;
	}

	private static class AchievementViewHolder {
		TextView progress;
		TextView title;
		TextView points;
		ImageView star;
		ImageView checkmark;
	}

	/**
	 * Inner class, so it reads the adapter's categories and rules directly.
	 */
	public class Stats {
		private String categoriesStats;
		private String accessibilityCategories;
		private String achievementsStats;
		private String accessibilityAchievments;

		public Stats() {
			this.buildStats();
		}

		private void buildStats() {
			int completedCategories = 0;
			int totalCategories;
			int completedAchievements = 0;
			int totalAchievements = 0;

			// With rules not loaded the fields stay null and each getter returns "-".
			if (achievementRules == null) {
				return;
			}

			// The loop visits every listed category. With three categories of which two are
			// complete, categoriesStats is "2/3".
			totalCategories = getGroupCount();
			// Categories without a map entry add nothing to the achievement totals. With rule
			// lists of sizes 4 and 2 where 3 and 2 are done, achievementsStats is "5/6" and
			// categoriesStats is "1/2".
			for (int i = 0; i < totalCategories; i++) {
				completedCategories += isCategoryCompleted(i) ? 1 : 0;

				List<AchievementRule> rules = getChildrenForGroup(i);
				if (rules != null) {
					totalAchievements += rules.size();
					for (int j = 0; j < rules.size(); j++) {
						completedAchievements += rules.get(j).isCompleted() ? 1 : 0;
					}
				}
			}

			this.categoriesStats = completedCategories + "/" + totalCategories;
			// The counts are passed as strings, matching format arguments in the string resources.
			this.accessibilityCategories = context.getString(R.string.description_accessibility_categories_completed, Integer.toString(completedCategories), Integer.toString(totalCategories));
			this.achievementsStats = completedAchievements + "/" + totalAchievements;
			this.accessibilityAchievments = context.getString(R.string.description_accessibility_achievements_completed, Integer.toString(completedAchievements), Integer.toString(totalAchievements));
		}

		public String getAccessibilityAchievments() {
			// "-" stands in when the value is null or empty, which happens when the stats were
			// built before rules loaded.
			return TextUtils.isEmpty(this.accessibilityAchievments)
					? "-"
					: this.accessibilityAchievments;
		}

		public String getAccessibilityCategories() {
			return TextUtils.isEmpty(this.accessibilityCategories)
					? "-"
					: this.accessibilityCategories;
		}

		public String getAchievementsStats() {
			return TextUtils.isEmpty(this.achievementsStats)
					? "-"
					: this.achievementsStats;
		}

		public String getCategoriesStats() {
			return TextUtils.isEmpty(this.categoriesStats)
					? "-"
					: this.categoriesStats;
		}
	}
}
