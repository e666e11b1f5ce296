package com.ui.api.scoreclient.ui;

import android.content.Context;

/**
 * Holds the game's ScoreClientManager. The game calls init once with its Context; the screens
 * and HighScoresHelper then reach the manager through get.
 */
public final class ScoreClientManagerSingleton {

	private static ScoreClientManager manager;

	private ScoreClientManagerSingleton() {
	}

	public static ScoreClientManager init(Context context) {
		manager = new StandardScoreClientManager(context.getApplicationContext());
		return manager;
	}

	public static ScoreClientManager get() {
		return manager;
	}
}
