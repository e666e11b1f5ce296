package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ui.api.scoreclient.AdInScore;
import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.widget.InputNameDialog;
import com.ui.api.scoreclient.widget.OnBackPressedListener;

/**
 * Static fields hold the latest submitHighScore arguments so that the name dialog's click handler
 * can finish the submission after this method has returned.
 */
public class HighScoresHelper {

	public static AdInScore AD;
	/**
	 * showDialog with this ID reaches the host activity's onCreateDialog. HighScoresHelper$1
	 * dismisses the same value, 1111.
	 */
	public final static int DIALOG_INPUT_NAME = 1111;


	static int _mode;
	static double _score;
	static OnSubmitListener _listener;

	public static InputNameDialog createInputNameDialog(Activity activity) {
		return createInputNameDialog(activity, null);
	}

	public static InputNameDialog createInputNameDialog(Activity activity,
			OnBackPressedListener listener) {
		InputNameDialog dialog = new InputNameDialog(activity, listener);
		EditText inputText = (EditText) dialog.findViewById(R.id.username_edit);
		// The click handler reads the name from this field when submit is pressed.
		dialog.setOnSubmitBtnClickListener(new HighScoresHelper$1(inputText, activity));
		return dialog;
	}

	public static void showHighScores(Activity activity, int mode,
			boolean global) {
		final Intent i = new Intent(activity, HighScoresActivity.class);
		i.putExtra("mode", mode);
		i.putExtra("board", global ? 1 : 0);
		i.putExtra("global", global);
		activity.startActivity(i);
	}

	public static void submitHighScore(Activity activity, AdInScore ad,
			int mode, double score, OnSubmitListener listener) {
		// These are stored before branching because the dialog path reads them later.
		AD = ad;
		_listener = listener;
		_mode = mode;
		_score = score;
		
		final ScoreClientManager scoreClientManager = ScoreClientManagerSingleton
				.get();
		// When no name has been stored yet, the user is asked for one first. If showDialog throws,
		// the exception is printed and nothing is submitted.
		if (scoreClientManager.isLocalUserNameDefault()) {
			try {
				activity.showDialog(DIALOG_INPUT_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// The listener receives null here because the stored name is used, not a newly entered
			// one.
			if(_listener != null){
				_listener.OnSubmit(null);
			}else{
				System.err.println("listener is null!!!!");
			}
			
			final Intent i = new Intent(activity, HighScoresActivity.class);
			i.putExtra("mode", mode);
			i.putExtra("submit", true);
			i.putExtra("score", score);
			activity.startActivity(i);
		}

	}

}
