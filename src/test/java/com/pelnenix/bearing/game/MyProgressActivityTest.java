/*
 * Seeds two categories, four achievements and progress rows for two of them through the app's
 * content provider, then builds MyProgressActivity, which reads that data when it is set up. The
 * first test walks the expandable list's adapter: group views carry the category's completion
 * state, and child views carry the achievement's progress. The second test checks the
 * completed-category and completed-achievement totals in the header views.
 */
package com.pelnenix.bearing.game;

import static com.pelnenix.bearing.StartApp.shownText;
import static com.pelnenix.bearing.TestData.values;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.game.content.GameContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProgressActivityTest {

	private MyProgressActivity activity;

	@Before
	public void setUp() {
		// Every insert must come before the activity is built below, because the activity reads
		// this data during setup and these tests never refresh it.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(GameContentProvider.getUri("categories"), values("uid", "c1", "name", "Explorer"));
		resolver.insert(GameContentProvider.getUri("categories"), values("uid", "c2", "name", "Social"));
		// Goals are compared with the progress rows below: a1 at 1 of 1 and a2 at 2 of 2 are
		// complete, so Explorer is complete; a3 has no progress row, so Social stays incomplete at
		// 0/3.
		resolver.insert(GameContentProvider.getUri("achievements"), values("uid", "a1", "category_uid", "c1", "name", "Visit a booth", "points", "10", "goal", "1"));
		resolver.insert(GameContentProvider.getUri("achievements"), values("uid", "a2", "category_uid", "c1", "name", "Scan two badges", "points", "5", "goal", "2"));
		resolver.insert(GameContentProvider.getUri("achievements"), values("uid", "a3", "category_uid", "c2", "name", "Say hi", "points", "5", "goal", "3"));
		// An achievement whose category is not (yet) stored is listed nowhere and counted nowhere.
		resolver.insert(GameContentProvider.getUri("achievements"), values("uid", "a4", "category_uid", "c9", "name", "Orphan", "points", "1", "goal", "1"));
		resolver.insert(GameContentProvider.getUri("player_progress"), values("achievement_uid", "a1", "progress", "1"));
		resolver.insert(GameContentProvider.getUri("player_progress"), values("achievement_uid", "a2", "progress", "2"));
		// setup() carries the activity through its lifecycle to resumed, so its views are filled
		// before any test runs.
		activity = Robolectric.buildActivity(MyProgressActivity.class).setup().get();
	}

	@Test
	public void listsCategoriesWithTheirRules() {
		ExpandableListView list = activity.findViewById(R.id.my_progress_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		// The group view is requested as expanded, which is why the last accessibility action it
		// offers is labelled "Collapse category".
		View explorer = adapter.getGroupView(0, true, null, list);
		assertEquals("Explorer category complete", explorer.findViewById(R.id.my_progress_category_name).getContentDescription());
		assertEquals(View.VISIBLE, explorer.findViewById(R.id.my_progress_category_checkmark).getVisibility());
		AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
		explorer.onInitializeAccessibilityNodeInfo(info);
		assertEquals("Collapse category", info.getActionList().get(info.getActionList().size() - 1).getLabel());
		// Social is requested collapsed; its checkmark is INVISIBLE rather than GONE.
		View social = adapter.getGroupView(1, false, null, list);
		assertEquals("Social category incomplete", social.findViewById(R.id.my_progress_category_name).getContentDescription());
		assertEquals(View.INVISIBLE, social.findViewById(R.id.my_progress_category_checkmark).getVisibility());

		// Only a1 and a2 fall under Explorer; a4 belongs to the unstored c9 and is counted here
		// nowhere.
		assertEquals(2, adapter.getChildrenCount(0));
		View visited = adapter.getChildView(0, 0, false, null, list);
		// The completed achievement's expected text has no points line, while the unfinished "Say
		// hi" below shows its 5 points next to a visible star.
		assertEquals("1/1\nVisit a booth\n", shownText(visited));
		assertEquals(View.VISIBLE, visited.findViewById(R.id.my_progress_achievement_checkmark).getVisibility());
		View sayHi = adapter.getChildView(1, 0, true, null, list);
		assertEquals("0/3\nSay hi\n5\n", shownText(sayHi));
		assertEquals(View.VISIBLE, sayHi.findViewById(R.id.my_progress_achievement_star).getVisibility());
		assertEquals(View.INVISIBLE, sayHi.findViewById(R.id.my_progress_achievement_checkmark).getVisibility());
	}

	@Test
	public void showsCompletedTotals() {
		TextView categories = activity.findViewById(R.id.my_progress_categories_stats);
		// One complete category (Explorer) out of the two stored.
		assertEquals("1/2", categories.getText().toString());
		assertEquals("1 of 2 categories completed", categories.getContentDescription());
		TextView achievements = activity.findViewById(R.id.my_progress_achievements_stats);
		// Two complete achievements (a1, a2) out of three; a4 is left out because its category is
		// not stored.
		assertEquals("2/3", achievements.getText().toString());
		assertEquals("2 of 3 achievements completed", achievements.getContentDescription());
	}
}
