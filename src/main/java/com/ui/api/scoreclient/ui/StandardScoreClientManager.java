/*
 * Implements ScoreClientManager mainly by forwarding calls to a ScoresController and an
 * AchievementsController, both created in the constructor with the given context. It keeps the
 * local user name in memory, loads it from a private SharedPreferences file (default "me") and
 * writes it back whenever it changes. GameInfo and Theme are plain holders that stay null until
 * set and are read by the UI screens. Score methods that take a raw double wrap it in a Score
 * tagged with the current user name before forwarding it.
 */
package com.ui.api.scoreclient.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.ui.api.scoreclient.ScoreClientProvider;
import com.ui.api.scoreclient.controller.AchievementsController;
import com.ui.api.scoreclient.controller.ScoresController;
import com.ui.api.scoreclient.model.Score;
import com.ui.api.scoreclient.provider.ScoreClient;

class StandardScoreClientManager implements ScoreClientManager {

	/**
	 * Throws ClassCastException if the given manager is another implementation.
	 */
	final static StandardScoreClientManager cast(ScoreClientManager base) {
		return (StandardScoreClientManager) base;
	}

	/**
	 * Null until setGameInfo or setTheme is called; AchievementListActivity falls back to package
	 * info and layout colours in that case.
	 */
	private GameInfo gameInfo = null;
	private Theme theme = null;
	/**
	 * In-memory copy of the name; only setLocalUserName changes it, and that method also persists
	 * it.
	 */
	private String localUserName;
	private final Context context;
	private ScoresController scoresController;
	private AchievementsController achievementsController;

	final public AchievementsController getAchievementsController() {
		return achievementsController;
	}

	@Override
	public int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath,
			int achievementNumber) {
		return achievementsController.addAchievement(points, title, description,
				unachievedIconPath, achievedIconPath, achievementNumber);
	}

	@Override
	public int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath,
			String lockedIconPath, int achievementNumber, boolean hidden) {
		return achievementsController.addAchievement(points, title, description,
				unachievedIconPath, achievedIconPath, lockedIconPath,
				achievementNumber, hidden);
	}

	@Override
	public int addAchievement(String title, String description,
			String unachievedIconPath, String achievedIconPath) {
		return achievementsController.addAchievement(title, description,
				unachievedIconPath, achievedIconPath);
	}

	StandardScoreClientManager(Context context) {
		this.context = context;
		final SharedPreferences p = context.getSharedPreferences(
				SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);

		// When the key is absent the name becomes "me", yet isLocalUserNameDefault still reports
		// true until a name is stored.
		localUserName = p.getString(PREFS_LOCAL_USER_NAME, "me");

		ScoreClient.AUTHORITY = "moto.diahinh.moto3d.ScoreClient";
		ScoreClientProvider.initUriMatcher();
		scoresController = new ScoresController(this.context);
		achievementsController = new AchievementsController(this.context);
	}

	public final GameInfo getGameInfo() {
		return gameInfo;
	}

	public final ScoresController getScoresController() {
		return scoresController;
	}

	public final Theme getTheme() {
		return theme;
	}

	@Override
	public Integer getBestLocalScore(int mode) {
		final Double score = scoresController.getBestScoreValue(mode);
		// Truncates toward zero, so 12.9 becomes 12; a null best score stays null.
		return score == null ? null : score.intValue();
	}

	@Override
	public Double getBestLocalScoref(int mode) {
		return scoresController.getBestScoreValue(mode);
	}

	@Override
	public String getLocalUserName() {
		return this.localUserName;
	}

	@Override
	public boolean isAchievementUnlocked(int achievementNumber) {
		return achievementsController.isAchievementUnlocked(achievementNumber);
	}

	@Override
	public boolean isLocalUserNameDefault() {
		// Checks only whether the key exists, not its value. Storing "me" explicitly therefore
		// makes this return false.
		final SharedPreferences p = context.getSharedPreferences(
				SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return !p.contains(PREFS_LOCAL_USER_NAME);
	}

	@Override
	public int onGamePlayEnded(double score, Integer mode) {
		Score s;
		// A null mode selects the single-argument Score constructor.
		if (mode == null) {
			s = new Score(score);
		} else {
			s = new Score(score, mode.intValue());
		}
		// Tags the score with the name held at call time.
		s.setUserName(localUserName);
		return onGamePlayEnded(s);
	}

	@Override
	public int onGamePlayEnded(Score s) {

		return scoresController.saveScore(s);

	}

	@Override
	public void setAchievementName(String achievementName) {
		achievementsController.setAchievementName(achievementName);
		
	}

	@Override
	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}

	@Override
	public void setLocalScoreListSize(int size) {
		scoresController.setLocalScoreListSize(size);
	}

	@Override
	public void setLocalUserName(String localUserName) {
		this.localUserName = localUserName;

		final SharedPreferences p = context.getSharedPreferences(
				SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = p.edit();
		editor.putString(PREFS_LOCAL_USER_NAME, this.localUserName);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	@Override
	public void setModes(String[] modes) {
		scoresController.setModes(modes);
	}

	@Override
	public void setScoreSortOrder(int scoreSortOrder) {
		scoresController.setScoreSortOrder(scoreSortOrder);
	}

	@Override
	public void setScoreType(int type) {
		scoresController.setScoreType(type);
	}

	@Override
	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	@Override
	public int submitScore(double score, Integer mode, int selection) {
		Score s;
		// Handles a null mode the same way as onGamePlayEnded.
		if (mode == null) {
			s = new Score(score);
		} else {
			s = new Score(score, mode.intValue());
		}
		s.setUserName(localUserName);
		return submitScore(s, selection);
	}

	@Override
	public int submitScore(Score score, int selection) {
		// Every submission passes the constant 20 as the controller's second argument, alongside
		// the caller's selection.
		return scoresController.submitScore(score, 20, selection);
	}

	@Override
	public void unhideAchievement(int achievementNumber) {
		achievementsController.unhideAchievement(achievementNumber);
	}

	@Override
	public void unlockAchievement(int achievementNumber) {
		achievementsController.unlockAchievement(achievementNumber);
	}

	@Override
	public void updateAchievement(int achievementNumber, String description) {
		achievementsController.updateAchievement(achievementNumber, description);
	}

	@Override
	public void updateAchievementSeq(int achievementNumber, int step) {
		achievementsController.updateAchievementSeq(achievementNumber, step);

	}

	@Override
	public void updateAchievementTitle(int achievementNumber, String title) {
		achievementsController.updateAchievementTitle(achievementNumber, title);
		
	}

	@Override
	public void updateScoreUser(int newUserScore, String userName) {
		scoresController.updateScoreUser(newUserScore, userName);
		
	}

	/**
	 * The constructor, isLocalUserNameDefault and setLocalUserName share this file and key;
	 * renaming either one loses access to names already stored.
	 */
	private static final String SHARED_PREFS_FILE_NAME = "scoreclient_config";
	private static final String PREFS_LOCAL_USER_NAME = "local_user_name";

}
