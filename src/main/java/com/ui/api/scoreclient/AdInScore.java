package com.ui.api.scoreclient;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The game's ad, handed to HighScoresHelper.submitHighScore; the high scores screen gives it its ad
 * slot.
 */
public interface AdInScore {

	void showAdInScore(Activity activity, LinearLayout adLayout);
}
