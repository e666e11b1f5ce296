/*
 * Shows the input_name_dialog layout on the given Activity. The caller wires the submit button
 * through setOnSubmitBtnClickListener, and back presses go to the given listener.
 */
package com.ui.api.scoreclient.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ui.api.scoreclient.R;

/**
 * Asks the player for a name: the username_edit field and a submit button.
 */
public class InputNameDialog extends Dialog {

	private final OnBackPressedListener backListener;

	public InputNameDialog(Activity activity, OnBackPressedListener listener) {
		super(activity);
		backListener = listener;
		setContentView(R.layout.input_name_dialog);
	}

	public void setOnSubmitBtnClickListener(View.OnClickListener listener) {
		findViewById(R.id.submit_btn).setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		// With a listener, the default cancel is skipped; with none, back cancels as usual.
		if (backListener != null) {
			backListener.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
