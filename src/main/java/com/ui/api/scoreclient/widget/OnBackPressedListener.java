package com.ui.api.scoreclient.widget;

/**
 * Called instead of the default cancel when back is pressed in an InputNameDialog.
 */
public interface OnBackPressedListener {

	void onBackPressed();
}
