package com.ui.api.scoreclient.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.model.Achievement;

import java.io.InputStream;
import java.util.List;

/**
 * Renders one row per Achievement. A hidden achievement that has not been achieved shows as
 * "Locked" with an empty description.
 */
class AchievementListActivity$AchievementsAdapter extends ArrayAdapter
{

    public AchievementListActivity$AchievementsAdapter(AchievementListActivity achievementlistactivity, Context context, int i, List list)
    {
        super(context, i, list);
        activity = achievementlistactivity;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View row = view;
        // A recycled row is reused as is; a new row is inflated only when none is supplied.
        if(view == null)
            row = activity.getLayoutInflater().inflate(R.layout.main, null);
        Achievement achievement = (Achievement)getItem(i);
        TextView titleView = (TextView)row.findViewById(R.id.achievement_title);
        TextView descriptionView = (TextView)row.findViewById(R.id.achievement_description);
        ImageView iconView = (ImageView)row.findViewById(R.id.image);
        // status 1 means the achievement has been achieved
        i = achievement.getStatus();
        boolean hidden = achievement.getHidden();
        String text;
        String descriptionText;
        // Achieved or non-hidden achievements show their real title and description.
        if(i == 1 || !hidden)
        {
            text = achievement.getTitle();
            descriptionText = achievement.getDescription();
        } else
        {
            descriptionText = "";
            text = "Locked";
        }
        titleView.setText(text);
        descriptionView.setText(descriptionText);
        // Icon choice order: the achieved icon comes first, then the locked icon for hidden
        // achievements, otherwise the unachieved icon.
        if(i == 1)
            text = achievement.getAchievedIconPath();
        else
        if(hidden)
            text = achievement.getLockedIconPath();
        else
            text = achievement.getUnachievedIconPath();
        // A null path falls back to a bundled drawable instead of reading assets.
        if(text == null)
        {
            if(i == 1)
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
                InputStream is = activity.getAssets().open(text);
                iconView.setImageBitmap(BitmapFactory.decodeStream(is));
                is.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                iconView.setImageResource(R.drawable.icon);
            }
        }
        // The edge colour exists only if a theme was present when the activity was created.
        if(activity._edgeColor != null)
            iconView.setBackgroundColor(activity._edgeColor.intValue());
        return row;
    }

    final AchievementListActivity activity;
}
