package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Submit handler for the name dialog. It completes what submitHighScore deferred, using the static
 * mode, score and listener saved there.
 */
class HighScoresHelper$1
    implements android.view.View.OnClickListener
{

    HighScoresHelper$1(EditText edittext, Activity activity1)
    {
        nameText = edittext;
        activity = activity1;
    }

    @Override
    public void onClick(View view)
    {
        // A name made only of whitespace counts as empty, and the dialog stays open.
        String s = nameText.getText().toString().trim();
        if(s.length() == 0)
        {
            // The value 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, "Name can't be empty", 1).show();
        } else
        {
            // The entered name goes only to the listener; this handler does not store it as the
            // local user name.
            if(HighScoresHelper._listener != null)
                HighScoresHelper._listener.OnSubmit(s);
            else
                System.err.println("listener is null!!!!");
            Intent intent = new Intent(activity, HighScoresActivity.class);
            intent.putExtra("mode", HighScoresHelper._mode);
            intent.putExtra("submit", true);
            intent.putExtra("score", HighScoresHelper._score);
            activity.startActivity(intent);
            try
            {
                // 1111 equals HighScoresHelper.DIALOG_INPUT_NAME.
                activity.dismissDialog(1111);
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
