/*
 * Shows the game's achievement list with a header holding the game title and icon, an
 * achieved/total count, an optional achievement name and theme colours. All data comes from the
 * shared manager obtained through ScoreClientManagerSingleton. That manager must be a
 * StandardScoreClientManager, because it is cast to one. onCreate fills the header once and hands
 * the controller's list to the nested adapter, which builds each row. The adapter reads the
 * activity's edge colour, so that colour has to be set in onCreate before any row is drawn.
 */
package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.controller.AchievementsController;
import com.ui.api.scoreclient.model.Achievement;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AchievementListActivity extends Activity {

	private ListView _achievementListView;
	private List<Achievement> _achievements;
	private AchievementsController _achievementsController;
	/**
	 * Stays null unless a Theme is set; while it is null the adapter gives row icons no background
	 * colour.
	 */
	Integer _edgeColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		_achievementListView = (ListView) findViewById(R.id.achievements_list);

		// The cast throws ClassCastException if the singleton holds another ScoreClientManager
		// implementation.
		StandardScoreClientManager sm = StandardScoreClientManager
				.cast(ScoreClientManagerSingleton.get());
		GameInfo mi = sm.getGameInfo();
		TextView title = (TextView) findViewById(R.id.game_title);
		ImageView icon = (ImageView) findViewById(R.id.game_icon);
		// With GameInfo present, the icon is read from the app's assets. If the asset is missing,
		// an IOException skips the icon but leaves the title already set.
		if (mi != null) {
			try {
				title.setText(mi.getGameTitle(), null);
				InputStream is = getAssets().open(mi.getGameIconFileName());
				icon.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without GameInfo, the app's own label and launcher icon are shown.
			// getApplicationIcon(String) can throw NameNotFoundException, which is caught here.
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
		// The adapter shows this same list and the count below uses its size, so both reflect one
		// snapshot.
		_achievements = _achievementsController.getAchievements();

		ArrayAdapter<Achievement> adapter = new AchievementsAdapter(
				this, this, R.layout.main, _achievements);
		_achievementListView.setAdapter(adapter);

		// For example, 3 achieved out of 10 entries gives "3/10".
		StringBuilder countSb = new StringBuilder();
		countSb.append(_achievementsController.getAchievedCount());
		countSb.append("/");
		countSb.append(_achievements.size());
		((TextView) findViewById(R.id.achievement_count)).setText(countSb
				.toString());

		// A null name leaves the text the layout already holds.
		String an = _achievementsController.getAchievementName();
		if (an != null) {
			((TextView) findViewById(R.id.achievement_name)).setText(an);
		}

		// With no theme, the header keeps its layout colours and _edgeColor stays null.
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
		// Menu and search presses are consumed by returning true, so neither reaches the default
		// handling; every other key does.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		default: {
			return super.onKeyDown(keyCode, event);
		}
		}
	}

	/**
	 * Keeps the activity to reach its inflater, its assets and its edge colour while rows are
	 * built.
	 */
	private static class AchievementsAdapter extends ArrayAdapter<Achievement>
	{

		public AchievementsAdapter(AchievementListActivity activity, Context context, int resource,
				List<Achievement> achievements)
		{
			super(context, resource, achievements);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			// A recycled row is reused as is; a new one is inflated with no parent.
			if(convertView == null)
				row = activity.getLayoutInflater().inflate(R.layout.main, null);
			Achievement achievement = getItem(position);
			TextView titleView = (TextView)row.findViewById(R.id.achievement_title);
			TextView descriptionView = (TextView)row.findViewById(R.id.achievement_description);
			ImageView iconView = (ImageView)row.findViewById(R.id.image);
			// status 1 means the achievement has been achieved
			int status = achievement.getStatus();
			boolean hidden = achievement.getHidden();
			String title;
			String descriptionText;
			// Real text is shown when the achievement is achieved or not hidden. An unachieved
			// hidden one shows "Locked" with an empty description, e.g. status 0 with hidden true.
			if(status == 1 || !hidden)
			{
				title = achievement.getTitle();
				descriptionText = achievement.getDescription();
			} else
			{
				descriptionText = "";
				title = "Locked";
			}
			titleView.setText(title);
			descriptionView.setText(descriptionText);
			String iconPath;
			// An achieved entry uses its achieved icon even if it is marked hidden. Otherwise
			// hidden picks the locked icon and visible picks the unachieved one.
			if(status == 1)
				iconPath = achievement.getAchievedIconPath();
			else
			if(hidden)
				iconPath = achievement.getLockedIconPath();
			else
				iconPath = achievement.getUnachievedIconPath();
			// A null path in any state falls back to the bundled drawable.
			if(iconPath == null)
			{
				if(status == 1)
					iconView.setImageResource(R.drawable.icon);
				else
				if(hidden)
					iconView.setImageResource(R.drawable.icon);
				else
					iconView.setImageResource(R.drawable.icon);
			} else
			{
				// A failed open or decode is logged, and the row shows the bundled drawable instead of a
				// recycled row's icon.
				try
				{
					InputStream is = activity.getAssets().open(iconPath);
					iconView.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
					iconView.setImageResource(R.drawable.icon);
				}
			}
			// The edge colour is applied only when a theme supplied one.
			if(activity._edgeColor != null)
				iconView.setBackgroundColor(activity._edgeColor);
			return row;
		}

		final AchievementListActivity activity;
	}
}
