package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.WebUtils;

import org.json.JSONObject;

/**
 * Asks the server for the leaderboard in the background and hands the answer (null on failure) to
 * the page.
 */
class LeaderboardLoadTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final LeaderboardFragment fragment;
    private final String url;

    LeaderboardLoadTask(LeaderboardFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... body) {
        return WebUtils.postJson(url, body[0]);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        fragment.showLeaderboard(result);
    }
}
