/*
 * Holds one achievement's display fields, as AchievementsController.getAchievements reads them
 * from one row. Every field is final and set once in the constructor, so an instance never changes
 * after it is built.
 */
package com.ui.api.scoreclient.model;

/**
 * One achievement as the achievement list shows it. Status 1 means achieved.
 */
public class Achievement {

	private final String title;
	private final String description;
	private final String unachievedIconPath;
	private final String achievedIconPath;
	private final String lockedIconPath;
	/**
	 * True only when the row's hidden flag was 1. AchievementListActivityTest expects such an
	 * achievement to show as "Locked" with no description until it is unlocked.
	 */
	private final boolean hidden;
	private final int status;

	public Achievement(String title, String description,
			String unachievedIconPath, String achievedIconPath,
			String lockedIconPath, boolean hidden, int status) {
		this.title = title;
		this.description = description;
		this.unachievedIconPath = unachievedIconPath;
		this.achievedIconPath = achievedIconPath;
		this.lockedIconPath = lockedIconPath;
		this.hidden = hidden;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUnachievedIconPath() {
		return unachievedIconPath;
	}

	public String getAchievedIconPath() {
		return achievedIconPath;
	}

	public String getLockedIconPath() {
		return lockedIconPath;
	}

	public boolean getHidden() {
		return hidden;
	}

	public int getStatus() {
		return status;
	}
}
