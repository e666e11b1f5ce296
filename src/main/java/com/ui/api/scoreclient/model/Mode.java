package com.ui.api.scoreclient.model;

/**
 * A game mode: each has its own score lists.
 */
public class Mode {

	private final String title;

	public Mode(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
