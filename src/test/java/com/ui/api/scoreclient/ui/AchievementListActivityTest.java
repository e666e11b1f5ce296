/*
 * Runs AchievementListActivity under Robolectric after seeding achievements, a name, game info and
 * a theme through the manager from ScoreClientManagerSingleton.init. The screen is built only
 * after that setup, so it shows what the manager holds. Rows are checked by asking the list's
 * adapter for each row view directly. The second test opens the screen with nothing set and checks
 * its defaults.
 */
package com.ui.api.scoreclient.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.api.scoreclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AchievementListActivityTest {

	private ScoreClientManager manager;

	@Before
	public void createManager() {
		manager = ScoreClientManagerSingleton.init(RuntimeEnvironment.getApplication());
	}

	private static AchievementListActivity open() {
		return Robolectric.buildActivity(AchievementListActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), AchievementListActivity.class)).setup().get();
	}

	@Test
	public void listShowsEachAchievementTheCountAndTheGamesHeader() {
		// The three cover a visible achievement, one hidden and locked, and one hidden but
		// unlocked. Only number 3 is unlocked, so the count reads 1/3.
		manager.addAchievement(10, "First", "Finish a race", null, null, 1);
		manager.addAchievement(5, "Secret", "Find the cave", null, null, null, 2, true);
		manager.addAchievement(5, "Jump", "Jump the river", null, null, "locked.png", 3, true);
		manager.unlockAchievement(3);
		manager.setAchievementName("Trophies");
		manager.setGameInfo(new GameInfo("Moto", "moto.png"));
		manager.setTheme(new Theme(0xFF203040, 0xFFC0A000));
		AchievementListActivity screen = open();

		assertRow(screen, 0, "First", "Finish a race");
		// A hidden achievement not yet achieved shows the word Locked and an empty description.
		assertRow(screen, 1, "Locked", "");
		// Once unlocked, a hidden achievement shows its own title and description.
		assertRow(screen, 2, "Jump", "Jump the river");
		assertEquals("1/3", text(screen, R.id.achievement_count));
		assertEquals("Trophies", text(screen, R.id.achievement_name));
		assertEquals("Moto", text(screen, R.id.game_title));
		assertEquals(0xFF203040, color(screen.findViewById(R.id.achievements_header_layout)));
		assertEquals(0xFFC0A000, color(screen.findViewById(R.id.achievements_header_edge)));
	}

	@Test
	public void withoutGameInfoTheHeaderShowsTheAppLabel() {
		AchievementListActivity screen = open();

		assertEquals(screen.getString(R.string.app_name), text(screen, R.id.game_title));
		assertEquals("0/0", text(screen, R.id.achievement_count));
		// With no theme set, the edge view has no background drawable at all.
		assertEquals(null, screen.findViewById(R.id.achievements_header_edge).getBackground());
	}

	private static void assertRow(AchievementListActivity screen, int position, String title,
			String description) {
		ListView list = (ListView) screen.findViewById(R.id.achievements_list);
		// A null convertView makes the adapter build a new row, so any position can be checked
		// even if it is not laid out.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(Arrays.asList(title, description), Arrays.asList(
				text(row, R.id.achievement_title), text(row, R.id.achievement_description)));
	}

	private static String text(Object parent, int id) {
		// Accepts either a row view or the activity itself.
		View view = parent instanceof View ? ((View) parent).findViewById(id)
				: ((AchievementListActivity) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
