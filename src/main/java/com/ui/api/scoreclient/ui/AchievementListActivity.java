package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.controller.AchievementsController;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows the achievement list under a header holding the game title, the game icon, an
 * achieved/total count and the theme colours.
 */
public class AchievementListActivity extends Activity {

	private ListView _achievementListView;
	private List _achievements;
	private AchievementsController _achievementsController;
	/**
	 * Stays null when no theme is set, and the row adapter then leaves icon backgrounds unpainted.
	 */
	Integer _edgeColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		_achievementListView = (ListView) findViewById(R.id.achievements_list);

		// This cast only succeeds when the singleton holds a StandardScoreClientManager; any other
		// implementation throws ClassCastException here.
		StandardScoreClientManager sm = StandardScoreClientManager
				.cast(ScoreClientManagerSingleton.get());
		GameInfo mi = sm.getGameInfo();
		TextView title = (TextView) findViewById(R.id.game_title);
		ImageView icon = (ImageView) findViewById(R.id.game_icon);
		if (mi != null) {
			// The title is set before the icon is loaded, so a missing icon asset is logged but
			// still leaves the title shown.
			try {
				title.setText(mi.getGameTitle(), null);
				InputStream is = getAssets().open(mi.getGameIconFileName());
				icon.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without game info, the header falls back to the application's label and launcher
			// icon.
			try {
				String pkgName = getPackageName();
				PackageManager pm = getPackageManager();
				title.setText(pm.getApplicationLabel(getApplicationInfo()));
				icon.setImageDrawable(pm.getApplicationIcon(pkgName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		_achievementsController = sm.getAchievementsController();
		_achievements = _achievementsController.getAchievements();

		ArrayAdapter adapter = new AchievementListActivity$AchievementsAdapter(
				this, this, R.layout.main, _achievements);
		_achievementListView.setAdapter(adapter);

		// For example, "3/10" means 3 achieved out of 10 listed achievements.
		StringBuilder countSb = new StringBuilder();
		countSb.append(_achievementsController.getAchievedCount());
		countSb.append("/");
		countSb.append(_achievements.size());
		((TextView) findViewById(R.id.achievement_count)).setText(countSb
				.toString());

		String an = _achievementsController.getAchievementName();
		if (an != null) {
			((TextView) findViewById(R.id.achievement_name)).setText(an);
		}

		Theme theme = sm.getTheme();
		if (theme != null) {
			_edgeColor = theme.getEdgeColor();
			((LinearLayout) findViewById(R.id.achievements_header_layout))
					.setBackgroundColor(theme.getBackgroundColor());
			findViewById(R.id.achievements_header_edge)
					.setBackgroundColor(_edgeColor);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Menu and search keys are consumed so that they do nothing on this screen.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		default: {
			return super.onKeyDown(keyCode, event);
		}
		}
	}
}
