package com.ui.api.scoreclient.ui;

/**
 * Told by HighScoresHelper when a score goes to the server: with the name just entered, or null
 * when the stored name is used.
 */
public interface OnSubmitListener {

	void OnSubmit(String name);
}
