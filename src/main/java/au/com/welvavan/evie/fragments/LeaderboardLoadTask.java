package au.com.welvavan.evie.fragments;

import org.json.JSONObject;

/**
 * Asks the server for the leaderboard in the background and hands the answer (null on failure) to
 * the page.
 */
class LeaderboardLoadTask extends JsonPostTask {

    final LeaderboardFragment fragment;

    LeaderboardLoadTask(LeaderboardFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        fragment.showLeaderboard(result);
    }
}
