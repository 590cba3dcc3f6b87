/*
 * Turns a list of LeaderboardEntry objects into leaderboard rows. getView reuses or inflates a
 * leaderboard_cell, gives places 1 to 3 a medal background, and highlights the row whose profile
 * id matches the stored "publicId". Rows whose achievement count equals the total are marked,
 * points get grouping separators and the configured points label, and Picasso loads the profile
 * picture. The entries and total come from LeaderboardFragment, which builds a new adapter on
 * every successful load.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

class LeaderboardAdapter extends BaseAdapter {

    /**
     * Kept by reference and read live by getCount and getView, so any change to the list must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<LeaderboardEntry> entries;
    private Context context;
    /**
     * Denominator of the "n/total" text; an entry whose count equals it gets the highlight colour.
     */
    private int totalAchievements;
    /**
     * Used to reach the activity's resources for the full-achievement colour, so rows can only be
     * bound while the fragment is attached.
     */
    final LeaderboardFragment owner;
    AppConfig appConfig;
    DecimalFormat pointsFormat;


    public LeaderboardAdapter(LeaderboardFragment owner, Context context, ArrayList<LeaderboardEntry> entries, int totalAchievements) {

        this.owner = owner;
        this.context = context;
        this.entries = entries;
        this.totalAchievements = totalAchievements;

        appConfig = AppConfig.getInstance(context);
        // Groups digits in threes using the default locale's separator; in an English locale
        // 1234567 becomes "1,234,567".
        pointsFormat = new DecimalFormat("#,###,###,###");
    }

    @Override
    public int getCount() {

        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    /**
     * Typed counterpart of getItem; both throw IndexOutOfBoundsException for a position outside
     * the list.
     */
    public LeaderboardEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with an entry across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Views are inflated without a parent; recycled views are fully rebound below, because
            // every field is reset on each call.
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection ConstantConditions
            convertView = vi.inflate(R.layout.leaderboard_cell, null, false);
        }

        TextView userName = convertView.findViewById(R.id.leaderboard_user_name);
        TextView userPoints = convertView.findViewById(R.id.leaderboard_user_points);
        ImageView profilePicture = convertView.findViewById(R.id.leaderboard_profile_picture);
        TextView positionText = convertView.findViewById(R.id.leaderboard_user_position);
        TextView achievementCount = convertView.findViewById(R.id.leaderboard_achievement_count_text);
        ImageView tick = convertView.findViewById(R.id.leaderboard_achievement_icon);
        View positionLayout = convertView.findViewById(R.id.leaderboard_user_position_background);

        // Cleared first so a recycled row does not show the previous user's picture while Picasso
        // loads the new one.
        profilePicture.setImageResource(R.drawable.blank_thumbnail);

        userName.setText(entries.get(position).displayName);

        // Every branch sets both the background and the text colour, so a recycled row never keeps
        // a medal look; places 1 to 3 get drawables with white text, and everyone else gets a
        // white background with black text.
        switch (entries.get(position).position) {
            case 1:
                positionLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_1));
                positionText.setTextColor(Color.WHITE);
                break;
            case 2:
                positionLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_2));
                positionText.setTextColor(Color.WHITE);
                break;
            case 3:
                positionLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_3));
                positionText.setTextColor(Color.WHITE);
                break;
            default:
                positionLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                positionText.setTextColor(Color.BLACK);
        }

        // equals is called on the entry's profileId, so a null id there would throw; a match
        // colours the name and points with configured colour 11.
        if(entries.get(position).profileId.equals(appConfig.getValue("publicId"))) {
            userName.setTextColor(appConfig.getColor(11));
            userPoints.setTextColor(appConfig.getColor(11));
        } else {
            userName.setTextColor(Color.parseColor("#000000"));
            userPoints.setTextColor(Color.parseColor("#000000"));
        }

        // Exact equality: 5/5 is highlighted, 4/5 is not.
        if (entries.get(position).achievementCount == totalAchievements) {
            tick.setColorFilter(owner.getActivity().getResources().getColor(R.color.leaderboardFirstPlace));
            achievementCount.setTextColor(owner.getActivity().getResources().getColor(R.color.leaderboardFirstPlace));
        } else {
            tick.setColorFilter(Color.parseColor("#000000"));
            achievementCount.setTextColor(Color.parseColor("#000000"));
        }

        // 1500 points become "1,500 " followed by the configured points text.
        userPoints.setText(pointsFormat.format(entries.get(position).points) + " " + appConfig.getText(AppLog.POINTS_STRING));
        achievementCount.setText(entries.get(position).achievementCount + "/" + totalAchievements);
        Picasso.get().load(entries.get(position).imageUrl).placeholder(R.drawable.blank_thumbnail).into(profilePicture);

        // The rank is rendered as HTML, with the suffix from DeviceUtils.getOrdinalSuffix in small
        // superscript after the number.
        positionText.setText(Html.fromHtml( entries.get(position).position + "<sup><small>"+ DeviceUtils.getOrdinalSuffix(entries.get(position).position)+"</small></sup>"));

        return convertView;
    }
}
