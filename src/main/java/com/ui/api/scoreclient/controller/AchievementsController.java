/*
 * Keeps the game's achievements as rows of the achievements table, read and written through the
 * app's ContentResolver with item URIs built from the achievement number. Each addition checks for
 * an existing row first, so adding a number again leaves the stored row unchanged. Each setter
 * updates one column of one row. getAchievements and getAchievedCount read the table back for the
 * list screen. The achievement name lives only in this object, not in the table.
 */
package com.ui.api.scoreclient.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ui.api.scoreclient.model.Achievement;
import com.ui.api.scoreclient.provider.ScoreClient.Achievements;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's achievements, kept through ScoreClientProvider and keyed by achievement number.
 */
public class AchievementsController {

	/**
	 * Order matters: getAchievements reads these columns by index 0 to 6 and passes them to the
	 * Achievement constructor in the same order.
	 */
	private static final String[] LIST_COLUMNS = { Achievements.TITLE,
			Achievements.DESCRIPTION, Achievements.UNACHIEVED_ICON, Achievements.ACHIEVED_ICON,
			Achievements.LOCKED_ICON, Achievements.HIDDEN, Achievements.STATUS };

	private final ContentResolver resolver;
	private String achievementName;

	public AchievementsController(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * The row gets a null locked icon and hidden 0.
	 */
	public int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath, int achievementNumber) {
		return addAchievement(points, title, description, unachievedIconPath,
				achievedIconPath, null, achievementNumber, false);
	}

	/**
	 * Adds the achievement unless its number is taken, and returns the number either way. It is
	 * listed at position seq = its number until updateAchievementSeq moves it.
	 */
	public int addAchievement(int points, String title, String description,
			String unachievedIconPath, String achievedIconPath, String lockedIconPath,
			int achievementNumber, boolean hidden) {
		// Any row on the number's item URI means the number is taken, and the existing row is kept
		// even if its fields differ.
		Cursor c = resolver.query(uri(achievementNumber), new String[] { Achievements.NUMBER },
				null, null, null);
		try {
			if (c.moveToFirst()) {
				return achievementNumber;
			}
		} finally {
			// Runs in finally, so the cursor is also closed on the early return above.
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(Achievements.NUMBER, achievementNumber);
		values.put(Achievements.POINTS, points);
		values.put(Achievements.TITLE, title);
		values.put(Achievements.DESCRIPTION, description);
		values.put(Achievements.UNACHIEVED_ICON, unachievedIconPath);
		values.put(Achievements.ACHIEVED_ICON, achievedIconPath);
		values.put(Achievements.LOCKED_ICON, lockedIconPath);
		values.put(Achievements.HIDDEN, hidden ? 1 : 0);
		// SEQ starts equal to the number, so without updateAchievementSeq the list follows number
		// order.
		values.put(Achievements.SEQ, achievementNumber);
		resolver.insert(Achievements.contentUri(), values);
		return achievementNumber;
	}

	/**
	 * Returns the number of the achievement with this title, or adds it under the number after the
	 * highest one taken.
	 */
	public int addAchievement(String title, String description, String unachievedIconPath,
			String achievedIconPath) {
		// Example: with numbers 1, 2 and 5 stored and no title match, next ends at 6. With an
		// empty table it stays 0.
		int next = 0;
		Cursor c = resolver.query(Achievements.contentUri(), new String[] {
				Achievements.NUMBER, Achievements.TITLE }, null, null, null);
		try {
			while (c.moveToNext()) {
				// TextUtils.equals counts two nulls as equal, so a null title matches a stored
				// null title.
				if (TextUtils.equals(title, c.getString(1))) {
					return c.getInt(0);
				}
				// next is one above the highest number seen, not the first free gap below it.
				next = Math.max(next, c.getInt(0) + 1);
			}
		} finally {
			c.close();
		}
		// An achievement added this way gets 0 points and is not hidden.
		return addAchievement(0, title, description, unachievedIconPath, achievedIconPath, next);
	}

	private static Uri uri(int achievementNumber) {
		return ContentUris.withAppendedId(Achievements.contentUri(), achievementNumber);
	}

	/**
	 * On a number with no row, the update changes nothing, and the row count that update returns
	 * is ignored.
	 */
	private void set(int achievementNumber, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		resolver.update(uri(achievementNumber), values, null, null);
	}

	private void set(int achievementNumber, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		resolver.update(uri(achievementNumber), values, null, null);
	}

	/**
	 * Status 1 is the only value that isAchievementUnlocked and getAchievedCount treat as
	 * achieved.
	 */
	public void unlockAchievement(int achievementNumber) {
		set(achievementNumber, Achievements.STATUS, 1);
	}

	public boolean isAchievementUnlocked(int achievementNumber) {
		Cursor c = resolver.query(uri(achievementNumber), new String[] { Achievements.STATUS },
				null, null, null);
		try {
			// An unknown number has no row, so it reads as locked.
			return c.moveToFirst() && c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}

	public void unhideAchievement(int achievementNumber) {
		set(achievementNumber, Achievements.HIDDEN, 0);
	}

	public void updateAchievement(int achievementNumber, String description) {
		set(achievementNumber, Achievements.DESCRIPTION, description);
	}

	public void updateAchievementTitle(int achievementNumber, String title) {
		set(achievementNumber, Achievements.TITLE, title);
	}

	/** Moves the achievement to list position step. */
	public void updateAchievementSeq(int achievementNumber, int step) {
		set(achievementNumber, Achievements.SEQ, step);
	}

	/** All achievements, ordered by seq, then number. */
	public List<Achievement> getAchievements() {
		List<Achievement> achievements = new ArrayList<Achievement>();
		// NUMBER breaks ties when updateAchievementSeq gives two achievements the same step.
		Cursor c = resolver.query(Achievements.contentUri(), LIST_COLUMNS, null, null,
				Achievements.SEQ + ", " + Achievements.NUMBER);
		try {
			while (c.moveToNext()) {
				// Only a stored 1 becomes hidden = true; status passes through as its raw int.
				achievements.add(new Achievement(c.getString(0), c.getString(1),
						c.getString(2), c.getString(3), c.getString(4), c.getInt(5) == 1,
						c.getInt(6)));
			}
		} finally {
			c.close();
		}
		return achievements;
	}

	public int getAchievedCount() {
		// Counts the rows with status 1 by the cursor's size. Only NUMBER is fetched because no
		// values are read.
		Cursor c = resolver.query(Achievements.contentUri(), new String[] {
				Achievements.NUMBER }, Achievements.STATUS + " = ?", new String[] { "1" }, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public void setAchievementName(String achievementName) {
		// Kept only in this instance, not in the table, so it is lost with the controller.
		this.achievementName = achievementName;
	}

	public String getAchievementName() {
		return achievementName;
	}
}
