package com.ui.api.scoreclient.model;

/**
 * One score of a mode, with the player's name and, in a list, its rank.
 */
public class Score {

	private final double score;
	private final int mode;
	private String userName;
	private int rank;

	public Score(double score) {
		this(score, 0);
	}

	public Score(double score, int mode) {
		this.score = score;
		this.mode = mode;
	}

	public double getScore() {
		return score;
	}

	public int getMode() {
		return mode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
