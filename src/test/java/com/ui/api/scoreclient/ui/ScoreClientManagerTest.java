/*
 * Robolectric tests that drive the score client manager obtained from ScoreClientManagerSingleton
 * and check its effects through the ScoresController and AchievementsController reached via
 * StandardScoreClientManager.cast. The areas covered are configuration, the local user name, the
 * local best-score lists in both sort orders, submitting to and querying the stub score server
 * process, and achievements.
 */
package com.ui.api.scoreclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ui.api.scoreclient.controller.AchievementsController;
import com.ui.api.scoreclient.controller.ScoresController;
import com.ui.api.scoreclient.model.Achievement;
import com.ui.api.scoreclient.model.Score;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreClientManagerTest {

	private ScoreClientManager manager;
	private ScoresController scores;

	@Before
	public void createManager() {
		// Runs before every test, so each test's manager and the scores controller read from it
		// are the pair whose state the assertions inspect.
		manager = ScoreClientManagerSingleton.init(RuntimeEnvironment.getApplication());
		scores = StandardScoreClientManager.cast(manager).getScoresController();
	}

	@Test
	public void singletonHoldsTheConfiguredManager() {
		GameInfo info = new GameInfo("Moto", "moto.png");
		Theme theme = new Theme(0xFF112233, 0xFF445566);
		manager.setModes(new String[] { "Easy", "Hard" });
		manager.setScoreType(1);
		manager.setGameInfo(info);
		manager.setTheme(theme);

		StandardScoreClientManager standard = StandardScoreClientManager
				.cast(ScoreClientManagerSingleton.get());
		assertSame(manager, standard);
		// Index 1 of the modes array passed to setModes is "Hard".
		assertEquals("Hard", scores.getModes().get(1).getTitle());
		assertEquals(1, scores.getScoreType());
		assertSame(info, standard.getGameInfo());
		assertSame(theme, standard.getTheme());
	}

	@Test
	public void userNameIsDefaultUntilSetAndThenStored() {
		assertEquals("me", manager.getLocalUserName());
		assertTrue(manager.isLocalUserNameDefault());

		manager.setLocalUserName("Ann");
		// A second init must still report "Ann" as a non-default name, so the name set above has
		// to survive into the manager that init builds.
		ScoreClientManager next = ScoreClientManagerSingleton.init(RuntimeEnvironment.getApplication());
		assertEquals("Ann", next.getLocalUserName());
		assertFalse(next.isLocalUserNameDefault());
	}

	@Test
	public void localListsKeepTheBestScoresOfEachModeAndRenameASavedOne() {
		// With room for 3, mode 0 holds 30.5, 20 and 10 once the null-mode 20 is counted there.
		// The 5 is below all three, so it returns -1, and 25 then pushes out 10.
		manager.setLocalScoreListSize(3);
		manager.onGamePlayEnded(10, 0);
		int saved = manager.onGamePlayEnded(30.5, 0);
		manager.onGamePlayEnded(20, null);
		manager.onGamePlayEnded(99, 1);
		assertEquals(-1, manager.onGamePlayEnded(5, 0));
		manager.onGamePlayEnded(25, 0);
		// The value returned for 30.5 still finds that score after later scores were added.
		manager.updateScoreUser(saved, "Bo");

		List<Score> list = scores.getScores(0);
		assertEquals(3, list.size());
		assertScore(list.get(0), 1, 30.5, "Bo");
		assertScore(list.get(1), 2, 25, "me");
		assertScore(list.get(2), 3, 20, "me");
		assertEquals(1, scores.getScores(1).size());
		// The whole-number getter gives 30 for 30.5, while the f variant keeps the fraction.
		assertEquals(Integer.valueOf(30), manager.getBestLocalScore(0));
		assertEquals(Double.valueOf(30.5), manager.getBestLocalScoref(0));
		// Mode 2 has no local scores yet, so both getters give null there.
		assertNull(manager.getBestLocalScore(2));
	}

	@Test
	public void lowerIsBetterKeepsTheLowestScoresAndOldestOfEqualOnes() {
		// With lower as better and room for 2, the list is 8 and 12.5. A second 12.5 only ties the
		// worst entry and returns -1, so the older equal score keeps its place.
		manager.setScoreSortOrder(ScoresController.SORT_ORDER_LOWER_IS_BETTER);
		manager.setLocalScoreListSize(2);
		manager.onGamePlayEnded(new Score(12.5, 2));
		int first = manager.onGamePlayEnded(new Score(8, 2));
		assertEquals(-1, manager.onGamePlayEnded(new Score(12.5, 2)));
		manager.updateScoreUser(first, "Cy");

		List<Score> list = scores.getScores(2);
		assertEquals(2, list.size());
		assertEquals("Cy", list.get(0).getUserName());
		assertEquals(12.5, list.get(1).getScore(), 0);
		assertEquals(Double.valueOf(8), manager.getBestLocalScoref(2));
	}

	@Test
	public void submitAndQueryReachTheServerAndHoldItsPages() throws Exception {
		// The server runs as a separate process, and the finally block stops it so the last two
		// requests find nothing listening.
		StubServer server = new StubServer();
		try {
			manager.setLocalUserName("Ann");
			for (int i = 1; i <= 5; i++) {
				assertEquals(0, manager.submitScore(i * 10, 1, 1));
			}
			Score bo = new Score(25, 1);
			bo.setUserName("Bo");
			manager.setLocalUserName("Bo");
			assertEquals(0, manager.submitScore(bo, 1));
			// The page of 20 holding Bo's 25: rank 4 of 6 on the all-time board of mode 1.
			assertEquals(0, scores.getGlobalScoreOffset());
			assertEquals(6, scores.getGlobalScoresCount());
			assertScore(scores.getGlobalScores().get(0), 1, 50, "Ann");
			assertScore(scores.getMyGlobalScore(), 4, 25, "Bo");

			// On the board 50, 40, 30, 25, 20, 10, a page of 2 at offset 2 holds ranks 3 and 4, so
			// Bo's 25 is its second entry.
			assertEquals(0, scores.queryScore(1, 2, 2, false, 0));
			assertEquals(2, scores.getGlobalScoreOffset());
			assertScore(scores.getGlobalScores().get(1), 4, 25, "Bo");
			// Asking for the caller's own page with size 4 puts Bo's rank-4 score at index 3, and
			// 3 / 4 * 4 gives offset 0.
			assertEquals(0, scores.queryScore(1, 0, 4, true, 0));
			assertEquals(4, scores.getGlobalScores().size());
			manager.setLocalUserName("Cy");
			// As "Cy" on mode 0, which has no submissions, the board is empty and there is no own
			// score.
			assertEquals(0, scores.queryScore(0, 0, 4, true, 1));
			assertEquals(0, scores.getGlobalScoresCount());
			assertNull(scores.getMyGlobalScore());
		} finally {
			server.stop();
		}
		assertEquals(ScoresController.RESULT_SUBMIT_FAILED, manager.submitScore(1, 1, 1));
		assertEquals(ScoresController.RESULT_QUERY_FAILED, scores.queryScore(1, 0, 4, false, 1));
	}

	@Test
	public void achievementsAreAddedOnceUnlockedUnhiddenUpdatedOrderedAndCounted() {
		AchievementsController achievements = StandardScoreClientManager.cast(manager)
				.getAchievementsController();
		// Adding id 4 twice returns 4 both times. Its title later comes from
		// updateAchievementTitle, not from "Again".
		assertEquals(4, manager.addAchievement(5, "Win", "Win a race", null, null, 4));
		assertEquals(4, manager.addAchievement(9, "Again", "ignored", null, null, 4));
		assertEquals(2, manager.addAchievement(5, "Secret", "Find it", null, null, "l.png", 2, true));
		// An achievement added without an id is given 5, while re-adding the title "Win" returns
		// the existing id 4.
		assertEquals(5, manager.addAchievement("Fast", "Go fast", null, null));
		assertEquals(4, manager.addAchievement("Win", "other", null, null));

		manager.unlockAchievement(5);
		manager.unhideAchievement(2);
		manager.updateAchievement(4, "Win two races");
		manager.updateAchievementTitle(4, "Winner");
		manager.updateAchievementSeq(5, 0);
		manager.setAchievementName("Trophies");

		assertTrue(manager.isAchievementUnlocked(5));
		assertFalse(manager.isAchievementUnlocked(4));
		// updateAchievementSeq(5, 0) moves "Fast" to the front, ahead of ids 2 and 4. The unlock
		// gives it status 1, making it the only achieved entry.
		List<Achievement> list = achievements.getAchievements();
		assertEquals(3, list.size());
		assertEquals("Fast", list.get(0).getTitle());
		assertEquals(1, list.get(0).getStatus());
		assertFalse(list.get(1).getHidden());
		assertEquals("l.png", list.get(1).getLockedIconPath());
		assertEquals("Winner", list.get(2).getTitle());
		assertEquals("Win two races", list.get(2).getDescription());
		assertEquals(1, achievements.getAchievedCount());
		assertEquals("Trophies", achievements.getAchievementName());
	}

	/**
	 * Compares rank, the exact score value (delta 0) and the user name of one score.
	 */
	static void assertScore(Score score, int rank, double value, String name) {
		assertEquals(rank, score.getRank());
		assertEquals(value, score.getScore(), 0);
		assertEquals(name, score.getUserName());
	}
}
