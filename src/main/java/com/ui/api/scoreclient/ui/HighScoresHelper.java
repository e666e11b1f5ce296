/*
 * Drives score submission and leaderboard display for a host activity. submitHighScore stores the
 * mode, score and listener in static fields. If no user name has been saved, it shows the name
 * dialog; otherwise it notifies the listener and opens HighScoresActivity in submit mode. The
 * dialog's click listener reads those same static fields. This means submitHighScore must run
 * before the name is confirmed, and a second call in between overwrites the pending score.
 */
package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ui.api.scoreclient.AdInScore;
import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.widget.InputNameDialog;
import com.ui.api.scoreclient.widget.OnBackPressedListener;

public class HighScoresHelper {

	/**
	 * Holds the ad object from the latest submitHighScore call and is replaced on every call.
	 */
	public static AdInScore AD;
	/**
	 * showDialog with this ID reaches the host activity's onCreateDialog.
	 * SubmitNameClickListener dismisses it.
	 */
	public final static int DIALOG_INPUT_NAME = 1111;


	/**
	 * State shared between submitHighScore and SubmitNameClickListener, kept only for the most
	 * recent submission.
	 */
	static int _mode;
	static double _score;
	static OnSubmitListener _listener;

	/**
	 * Creates the dialog without a back-press listener.
	 */
	public static InputNameDialog createInputNameDialog(Activity activity) {
		return createInputNameDialog(activity, null);
	}

	public static InputNameDialog createInputNameDialog(Activity activity,
			OnBackPressedListener listener) {
		InputNameDialog dialog = new InputNameDialog(activity, listener);
		// The listener keeps the field itself, so it reads whatever text is typed at click time.
		EditText inputText = (EditText) dialog.findViewById(R.id.username_edit);
		dialog.setOnSubmitBtnClickListener(new SubmitNameClickListener(inputText, activity));
		return dialog;
	}

	public static void showHighScores(Activity activity, int mode,
			boolean global) {
		final Intent i = new Intent(activity, HighScoresActivity.class);
		i.putExtra("mode", mode);
		// A global request opens the daily board and a local one opens the local board; the global
		// flag is passed as well.
		i.putExtra("board",
				global ? HighScoresActivity.BOARD_DAILY : HighScoresActivity.BOARD_LOCAL);
		i.putExtra("global", global);
		activity.startActivity(i);
	}

	public static void submitHighScore(Activity activity, AdInScore ad,
			int mode, double score, OnSubmitListener listener) {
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

			// On this path the listener receives a null name, while the dialog path passes the
			// typed name.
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

	static class SubmitNameClickListener
		implements View.OnClickListener
	{

		SubmitNameClickListener(EditText nameText, Activity activity)
		{
			this.nameText = nameText;
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			// Surrounding spaces are trimmed, so input of only spaces counts as empty: a toast is
			// shown and the dialog stays open.
			String name = nameText.getText().toString().trim();
			if(name.length() == 0)
			{
				Toast.makeText(activity, "Name can't be empty", Toast.LENGTH_LONG).show();
			} else
			{
				if(_listener != null)
					_listener.OnSubmit(name);
				else
					System.err.println("listener is null!!!!");
				// Carries the same extras as the direct path, taken from the static fields set by
				// the last submitHighScore.
				Intent intent = new Intent(activity, HighScoresActivity.class);
				intent.putExtra("mode", _mode);
				intent.putExtra("submit", true);
				intent.putExtra("score", _score);
				activity.startActivity(intent);
				try
				{
					// The dialog is dismissed only after the activity is started; a failed
					// dismissal is printed and does not stop the submission.
					activity.dismissDialog(DIALOG_INPUT_NAME);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		private final EditText nameText;
		private final Activity activity;
	}

}
