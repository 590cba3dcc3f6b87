/*
 * Loads the leaderboard and shows it in a pull-to-refresh list. onCreateView shows the host's
 * loading indicator, styles the header and offline text, and calls loadLeaderboard, which runs
 * LeaderboardLoadTask with the shared request body; a swipe calls it again. showLeaderboard
 * handles the reply. A null reply shows the offline text, a code other than 200 leaves the views
 * as they are, and 200 parses "profiles", finds the current user's index, installs a fresh
 * LeaderboardAdapter and scrolls. The scrolled flag limits the smooth scroll to the current user
 * to the first successful load.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;

import com.reply.xchange.replyportal.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    ListView listView;
    RelativeLayout emptyLayout;
    TextView offlineText;
    SwipeRefreshLayout refreshLayout;
    LeaderboardAdapter adapter;
    /**
     * Index of the current user in the last loaded list, or -1 when the user is not in it.
     */
    int highlightPosition = -1;
    /**
     * Set after the first successful load, so later refreshes do not scroll back to the current
     * user.
     */
    boolean scrolled = false;
    /**
     * Captured in onAttach and used for the dp conversion when scrolling.
     */
    private Context context;
    /**
     * Row to jump to on later loads; 0 means no jump.
     */
    int pendingScroll = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    int initialPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; this must happen before showLoading, which hands rootView to
        // the host.
        rootView = inflater.inflate(R.layout.leaderboard_fragment, null, false);

        showLoading();

        AppConfig config = AppConfig.getInstance(requireContext());

        int textColor = config.getColor(9); // text colour for top
        TextView pageName = rootView.findViewById(R.id.leaderboard_page_name);
        pageName.setText(config.getText(204));
        pageName.setTextColor(textColor);

        refreshLayout = rootView.findViewById(R.id.leaderboard_swiperefresh_layout);
        refreshLayout.setOnRefreshListener(this);

        View details = rootView.findViewById(R.id.leaderboard_page_details);
        details.setBackgroundColor(config.getColor(8)); // top background

        listView = rootView.findViewById(R.id.leaderboard_listview);

        offlineText = rootView.findViewById(R.id.leaderboard_offline_text);
        offlineText.setText(config.getText(54));

        emptyLayout = rootView.findViewById(R.id.leaderboard_viewholder);

        // leave room for the status bar
        if (DeviceUtils.hasTranslucentStatusBar()) {
            int pad = DeviceUtils.dpToPx(10, getActivity());
            details.setPadding(pad, DeviceUtils.getStatusBarHeight(getActivity()) + pad, pad, pad);
        }

        // Called last so every view that showLeaderboard touches has already been found.
        loadLeaderboard();

        return rootView;
    }

    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    private void loadLeaderboard() {

        JSONObject body = AppConfig.getRequestBody(requireContext());

        new LeaderboardLoadTask(this, Endpoints.getLeaderboardUrl()).execute(body);
    }

    private void scrollToPosition(int position, int duration) {

        // Position 0, -1 (user not found) and any index past the end are skipped. Only a row below
        // the last visible one triggers a scroll, so a user already on screen stays put.
        if (position > 0 && position < listView.getAdapter().getCount()) {
            // check we are actually scrolling
            if (position > listView.getLastVisiblePosition()) {
                // The offset is half the list height minus 40 dp in pixels; with a 1000 px list
                // and 40 dp equal to 100 px, the row's top lands 400 px below the top of the list.
                listView.smoothScrollToPositionFromTop(
                        position,
                        listView.getHeight() / 2 - DeviceUtils.dpToPx(40, context), duration);
            }
        }
        // Runs whether or not a scroll happened.
        adapter.notifyDataSetChanged();
    }

    void showLeaderboard(JSONObject jsonObject) {

        hideLoading();

        // stop spinner
        refreshLayout.setRefreshing(false);

        // A null reply shows the offline text and hides the list, with the pull-to-refresh spinner
        // already stopped.
        if (jsonObject == null) {
            // no data, means the response failed
            offlineText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        }

        // Defaults to 0, so a missing "response" key counts as a failure and returns early,
        // leaving the previous list and visibility untouched.
        int response = 0;
        try {
            response = jsonObject.getInt("response");
        }
        catch (JSONException e) {

            AppLog.warn(e.getMessage());
        }

        if (response != 200) {
            return;
        }
        offlineText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);


        // If "profiles" is missing, the exception skips both reads: array stays null, parseEntries
        // returns an empty list, and the total stays 0.
        JSONArray array = null;
        int totalAchievements = 0;

        try {
            array = jsonObject.getJSONArray("profiles");
            totalAchievements = jsonObject.getInt("totalAchievementCount");
        } catch (JSONException e) {
            AppLog.warn(e.getMessage());
        } catch (NumberFormatException nfe) {
            AppLog.warn(nfe.getMessage());
        }

        ArrayList<LeaderboardEntry> entries = parseEntries(array);

        // -1 when the current user is not among the parsed entries.
        highlightPosition = findCurrentUserIndex(entries);

        adapter = new LeaderboardAdapter(this, requireContext(), entries, totalAchievements);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // first load scrolls smoothly to the current user, later loads jump to the pending position
        if (!scrolled) {
            scrollToPosition(highlightPosition, 500);
            scrolled = true;
        }
        else if (pendingScroll != 0) {
            // A duration of 0 jumps without animation.
            scrollToPosition(pendingScroll, 0);
        }

        listView.setOnItemClickListener(new LeaderboardItemClickListener(this));
    }

    /**
     * Malformed profiles are logged and skipped one by one, so a single bad entry does not drop
     * the rest; a null array gives an empty list.
     */
    private ArrayList<LeaderboardEntry> parseEntries(JSONArray array) {

        ArrayList<LeaderboardEntry> result = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    LeaderboardEntry entry = new LeaderboardEntry(this);
                    entry.profileId = array.getJSONObject(i).getString("publicProfileId");
                    entry.displayName = array.getJSONObject(i).getString("displayName");
                    // The picture URL is BASE_URL + "projects/" + projectId + "/delegates/t_" +
                    // imageShort; project 7 with imageShort "a.jpg" gives BASE_URL followed by
                    // "projects/7/delegates/t_a.jpg".
                    entry.imageUrl =
                            Endpoints.BASE_URL + "projects/" + AppConfig.getInstance(requireContext()).projectId.toString() + "/delegates/t_"
                                    + array.getJSONObject(i).getString("imageShort");
                    entry.points = array.getJSONObject(i).getInt("points");
                    entry.achievementCount = array.getJSONObject(i).getInt("achievementCount");
                    entry.position = array.getJSONObject(i).getInt("position");

                    result.add(entry);
                }
                catch (JSONException e) {
                    AppLog.warn(e.getMessage());
                }
                catch (NumberFormatException nfe) {
                    AppLog.warn(nfe.getMessage());
                }
            }
        }

        return result;
    }

    @Override
    public void onRefresh() {

        // called by the swipe refresh control
        loadLeaderboard();
    }

    public void showLoading() {

        if (getActivity() instanceof ContentHost) {
            ((ContentHost) getActivity()).showLoading((ViewGroup)rootView);
        }
    }

    public void hideLoading() {

        if (getActivity() instanceof ContentHost) {

            if(getActivity() == null) return;
            ((ContentHost) getActivity()).hideLoading((ViewGroup)rootView);
        }
    }

    private int findCurrentUserIndex(ArrayList<LeaderboardEntry> entries) {

        // equals is called on this value, so a null "publicId" would throw here.
        String currentUser = AppConfig.getInstance(requireContext()).getValue("publicId");

        // Returns the first match, so a duplicated profile id highlights its earlier row.
        for (int i = 0; i < entries.size(); i++) {
            if (currentUser.equals(entries.get(i).profileId)) {
                return i;
            }
        }

        return -1;
    }
}
