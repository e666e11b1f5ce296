package com.ui.api.scoreclient.ui;

/**
 * The game's colours for the screens: a background colour and an edge colour.
 */
public class Theme {

	private final int backgroundColor;
	private final int edgeColor;

	public Theme(int backgroundColor, int edgeColor) {
		this.backgroundColor = backgroundColor;
		this.edgeColor = edgeColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getEdgeColor() {
		return edgeColor;
	}
}
