/*
 * Drives HighScoresActivity and HighScoresHelper under Robolectric. Each test seeds scores through
 * the manager, lets the helper start the screen from GameActivity, and then builds the screen from
 * that started Intent with open. Server tests start a StubServer and stop it in finally. settle
 * waits for the screen's SubmitScoreThread and QueryScoreThread before any assertion reads the
 * result. The screen's _board, _preLineCount and _nextLineCount fields are read directly to check
 * which board is shown and which page-navigation rows surround the scores.
 */
package com.ui.api.scoreclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.widget.InputNameDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoresScreenTest {

	/** A game's activity, which builds the name dialog as the helper asks. */
	public static class GameActivity extends Activity {
		@Override
		protected Dialog onCreateDialog(int id) {
			// Any other id falls back to Activity's own handling.
			return id == HighScoresHelper.DIALOG_INPUT_NAME ? HighScoresHelper
					.createInputNameDialog(this) : super.onCreateDialog(id);
		}
	}

	private ScoreClientManager manager;
	private GameActivity game;

	@Before
	public void startGame() {
		manager = ScoreClientManagerSingleton.init(RuntimeEnvironment.getApplication());
		// AD is a static field of the helper, so without this reset it would carry over from one
		// test to the next.
		HighScoresHelper.AD = null;
		game = Robolectric.setupActivity(GameActivity.class);
	}

	@Test
	public void localBoardShowsTheModesAndTheTappedModesRankedList() {
		manager.setModes(new String[] { "Easy", "Normal", "Hard" });
		// Mode 0 gets one score and mode 1 gets four. The screen opens on mode 0, so it must
		// switch modes to show the four.
		manager.onGamePlayEnded(7, 0);
		for (double score : new double[] { 10, 40.9, 30, 20 }) {
			manager.onGamePlayEnded(score, 1);
		}
		HighScoresHelper.showHighScores(game, 0, false);
		HighScoresActivity screen = open();

		assertEquals(View.GONE, screen.findViewById(R.id.tab_layout).getVisibility());
		// The second mode button carries the second title, and with three modes the fourth button
		// is hidden.
		assertEquals("Normal", text(screen.getWindow().getDecorView(), R.id.mode_B_btn));
		assertEquals(View.GONE, screen.findViewById(R.id.mode_D_btn).getVisibility());
		assertEquals(1, rows(screen));
		screen.findViewById(R.id.mode_B_btn).performClick();
		assertEquals(4, rows(screen));
		// The default score type shows ints, so 40.9 appears as 40. "me" is the name the test
		// expects when none has been set.
		assertRow(screen, 0, "1", "me", "40");
		// The third row shows a medal and the fourth does not.
		assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.medal).getVisibility());
		assertEquals(View.GONE, row(screen, 3).findViewById(R.id.medal).getVisibility());
	}

	@Test
	public void moreModesThanButtonsUseTheSpinnerAndTypeOneShowsDoubles() {
		// Seven modes are more than the mode buttons, so the spinner lists all seven and the
		// button row is hidden.
		manager.setModes(new String[] { "1", "2", "3", "4", "5", "6", "7" });
		manager.setScoreType(1);
		manager.onGamePlayEnded(12.5, 0);
		HighScoresHelper.showHighScores(game, 0, false);
		HighScoresActivity screen = open();

		Spinner spinner = (Spinner) screen.findViewById(R.id.mode_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(7, spinner.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.mode_btns_layout).getVisibility());
		// Score type 1 keeps 12.5 as a double instead of cutting it to 12.
		assertRow(screen, 0, "1", "me", "12.5");
	}

	@Test
	public void globalBoardsPageThroughTheServerAndShowThePlayer() throws Exception {
		StubServer server = new StubServer();
		try {
			manager.setModes(new String[] { "A", "B" });
			// Players P1 to P44 submit to mode 1's daily board with 999 down to 956. Ann's 5 then
			// ranks 45th of 45, while Zed is alone in mode 0.
			for (int i = 1; i <= 44; i++) {
				manager.setLocalUserName("P" + i);
				manager.submitScore(1000 - i, 1, 0);
			}
			manager.setLocalUserName("Zed");
			manager.submitScore(1, 0, 0);
			manager.setLocalUserName("Ann");
			manager.submitScore(5, 1, 0);

			// Mode 1 opens on the daily board: 45 scores in pages of 20.
			HighScoresHelper.showHighScores(game, 1, true);
			HighScoresActivity screen = open();
			settle();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_layout).getVisibility());
			assertEquals(HighScoresActivity.BOARD_DAILY, screen._board);
			// The first page has no previous row but does have a next row, since 25 more scores
			// follow its 20.
			assertPage(screen, 0, "1", true);
			assertRow(screen, 0, "1", "P1", "999");
			// The showme bar gives the player's rank and name even when the player's row is on
			// another page.
			assertEquals("45", text(screen.findViewById(R.id.showme), R.id.my_score_rank));
			assertEquals("Ann", text(screen.findViewById(R.id.showme), R.id.my_name));

			// Index 20 is the next row, placed after the first page's 20 scores.
			click(screen, 20, R.id.page_tip);
			assertPage(screen, 1, "21", true);
			screen.findViewById(R.id.showme).performClick();
			settle();
			// Showme jumps to the page holding rank 45. Ranks 41 to 45 follow the previous row, so
			// Ann sits at index 5 and there is no next row.
			assertPage(screen, 1, "41", false);
			assertRow(screen, 5, "45", "Ann", "5");
			// The previous row holds both page_tip, which goes one page back, and top_tip, which
			// goes back to rank 1.
			click(screen, 0, R.id.page_tip);
			assertPage(screen, 1, "21", true);
			click(screen, 0, R.id.top_tip);
			assertPage(screen, 0, "1", true);

			// The history tab and a mode tap query their boards, not the local lists.
			screen.findViewById(R.id.history_highscores).performClick();
			settle();
			assertPage(screen, 0, "1", true);
			// Mode A's board holds only Zed's score. The player row therefore hides the score
			// layout and shows Ann's name without a score.
			screen.findViewById(R.id.mode_A_btn).performClick();
			settle();
			assertEquals(1, rows(screen));
			assertRow(screen, 0, "1", "Zed", "1");
			assertEquals(View.GONE, screen.findViewById(R.id.my_score_layout).getVisibility());
			assertEquals("Ann", text(screen.findViewById(R.id.showme), R.id.my_name_no_score));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoServerTheToastShowsAndTheLocalBoardComesBack() throws Exception {
		manager.onGamePlayEnded(3, 0);
		HighScoresHelper.showHighScores(game, 0, true);
		HighScoresActivity screen = open();
		settle();

		// With no server, the query fails. The test expects a toast with the app_name text, the
		// local board, and a hidden showme bar.
		assertEquals(game.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertEquals(HighScoresActivity.BOARD_LOCAL, screen._board);
		assertEquals(View.GONE, screen.findViewById(R.id.showme).getVisibility());
		assertRow(screen, 0, "1", "me", "3");
	}

	@Test
	public void submitAsksForANameThenShowsThePageHoldingTheScore() throws Exception {
		StubServer server = new StubServer();
		try {
			List<String> names = new ArrayList<String>();
			List<LinearLayout> adSlots = new ArrayList<LinearLayout>();
			// The ad records the slot it is given. The listener records the name and also stores
			// it, so the second submit finds a stored name.
			HighScoresHelper.submitHighScore(game, (activity, slot) -> adSlots.add(slot), 0, 42,
					name -> {
						names.add(name);
						manager.setLocalUserName(name);
					});

			InputNameDialog dialog = (InputNameDialog) ShadowDialog.getLatestDialog();
			EditText edit = (EditText) dialog.findViewById(R.id.username_edit);
			// A blank name is refused with a toast; the dialog stays open and no screen is
			// started.
			edit.setText("  ");
			dialog.findViewById(R.id.submit_btn).performClick();
			assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			assertNull(shadowOf(game).peekNextStartedActivity());

			edit.setText("Ann");
			dialog.findViewById(R.id.submit_btn).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(Arrays.asList("Ann"), names);
			HighScoresActivity screen = open();
			// _board is checked before settle, so the daily board is set when the screen opens,
			// not by the submit's result.
			assertEquals(HighScoresActivity.BOARD_DAILY, screen._board);
			settle();
			assertRow(screen, 0, "1", "Ann", "42");
			// The ad received exactly one slot, the screen's ad_layout.
			assertEquals(Arrays.asList(screen.findViewById(R.id.ad_layout)), adSlots);

			// With the name stored, the next submit goes straight to the screen.
			HighScoresHelper.submitHighScore(game, null, 0, 50, names::add);
			assertEquals(Arrays.asList("Ann", null), names);
			screen = open();
			settle();
			assertRow(screen, 0, "1", "Ann", "50");
		} finally {
			server.stop();
		}
	}

	@Test
	public void backInTheNameDialogGoesToTheGamesListener() {
		// An array holds the count so the lambda can change it.
		int[] backs = { 0 };
		InputNameDialog dialog = HighScoresHelper.createInputNameDialog(game, () -> backs[0]++);
		dialog.show();
		dialog.onBackPressed();
		assertEquals(1, backs[0]);
		// The dialog is still shown because the listener replaced the default cancel.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aFailedSubmitOffersRetryOrTheLocalBoard() throws Exception {
		manager.setLocalUserName("Bo");
		manager.onGamePlayEnded(8, 0);
		HighScoresHelper.submitHighScore(game, null, 0, 60, null);
		// The Intent is kept so the screen can be built twice from it, once for each button of the
		// failure dialog.
		Intent submit = shadowOf(game).getNextStartedActivity();

		HighScoresActivity screen = Robolectric.buildActivity(HighScoresActivity.class, submit)
				.setup().get();
		settle();
		// With no server the submit fails and an AlertDialog offers a choice. The negative button
		// shows the local board, where Bo's stored 8 ranks first.
		failedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(HighScoresActivity.BOARD_LOCAL, screen._board);
		assertRow(screen, 0, "1", "Bo", "8");

		screen = Robolectric.buildActivity(HighScoresActivity.class, submit).setup().get();
		settle();
		// The server starts only after the second submit has failed, so the positive button's
		// retry reaches it and the 60 is listed first.
		StubServer server = new StubServer();
		try {
			failedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertRow(screen, 0, "1", "Bo", "60");
		} finally {
			server.stop();
		}
	}

	private static AlertDialog failedDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private HighScoresActivity open() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Guards against the helper starting some other screen.
		assertEquals(HighScoresActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HighScoresActivity.class, intent).setup().get();
	}

	/**
	 * Runs the clicks that dialogs posted, waits for the screens' submits and queries, which may
	 * have cleared their fields before posting, and hands their results to the screens.
	 */
	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Only live threads are listed, so a thread that already ended is skipped and needs no
		// join.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HighScoresActivity.SubmitScoreThread
					|| thread instanceof HighScoresActivity.QueryScoreThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(HighScoresActivity screen, int position, int viewId) throws Exception {
		row(screen, position).findViewById(viewId).performClick();
		settle();
	}

	private static int rows(HighScoresActivity screen) {
		return ((ListView) screen.findViewById(R.id.highscores_list)).getAdapter().getCount();
	}

	private static View row(HighScoresActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.highscores_list);
		// A null convertView makes the adapter build a new row, so any position can be read even
		// if it is not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertRow(HighScoresActivity screen, int position, String rank,
			String name, String score) {
		View row = row(screen, position);
		assertEquals(Arrays.asList(rank, name, score), Arrays.asList(text(row, R.id.score_rank),
				text(row, R.id.player_name), text(row, R.id.score_info)));
	}

	/** A page of the global board: an optional previous row, its scores, an optional next row. */
	private static void assertPage(HighScoresActivity screen, int previousRows, String firstRank,
			boolean nextRow) {
		assertEquals(previousRows, screen._preLineCount);
		assertEquals(nextRow ? 1 : 0, screen._nextLineCount);
		if (previousRows == 1) {
			// The page_tip tag tells the navigation rows apart: 0 on the previous row, 1 on the
			// next.
			assertEquals(0, row(screen, 0).findViewById(R.id.page_tip).getTag());
		}
		// The first score row comes right after any previous row, at index previousRows.
		assertEquals(firstRank, text(row(screen, previousRows), R.id.score_rank));
		if (nextRow) {
			assertEquals(1, row(screen, rows(screen) - 1).findViewById(R.id.page_tip).getTag());
		}
	}
}
