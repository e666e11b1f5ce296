package com.ui.api.scoreclient.ui;

/**
 * The game's title and the asset file name of its icon, shown in the screens' headers.
 */
public class GameInfo {

	private final String gameTitle;
	private final String gameIconFileName;

	public GameInfo(String gameTitle, String gameIconFileName) {
		this.gameTitle = gameTitle;
		this.gameIconFileName = gameIconFileName;
	}

	public String getGameTitle() {
		return gameTitle;
	}

	public String getGameIconFileName() {
		return gameIconFileName;
	}
}
