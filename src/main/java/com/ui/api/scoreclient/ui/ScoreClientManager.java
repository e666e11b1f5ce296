/*
 * Declares the calls a game makes, in two groups. The score group covers modes, sort order, list
 * size, score type, user name, game info, theme, ending a play and submitting. The achievement
 * group matches AchievementsController's methods in name and arguments. The tests obtain it from
 * ScoreClientManagerSingleton.init and drive both screens only through it.
 */
package com.ui.api.scoreclient.ui;

import com.ui.api.scoreclient.model.Score;

/**
 * What a game calls for local scores, the global board and achievements. Get it from
 * ScoreClientManagerSingleton.
 */
public interface ScoreClientManager {

	int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath,
			int achievementNumber);

	int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath,
			String lockedIconPath, int achievementNumber, boolean hidden);

	int addAchievement(String title, String description,
			String unachievedIconPath, String achievedIconPath);

	Integer getBestLocalScore(int mode);

	Double getBestLocalScoref(int mode);

	String getLocalUserName();

	boolean isAchievementUnlocked(int achievementNumber);

	boolean isLocalUserNameDefault();

	int onGamePlayEnded(double score, Integer mode);

	int onGamePlayEnded(Score s);

	void setAchievementName(String achievementName);

	void setGameInfo(GameInfo gameInfo);

	void setLocalScoreListSize(int size);

	void setLocalUserName(String localUserName);

	void setModes(String[] modes);

	void setScoreSortOrder(int scoreSortOrder);

	void setScoreType(int type);

	void setTheme(Theme theme);

	int submitScore(double score, Integer mode, int selection);

	int submitScore(Score score, int selection);

	void unhideAchievement(int achievementNumber);

	void unlockAchievement(int achievementNumber);

	void updateAchievement(int achievementNumber, String description);

	void updateAchievementSeq(int achievementNumber, int step);

	void updateAchievementTitle(int achievementNumber, String title);

	void updateScoreUser(int newUserScore, String userName);
}
