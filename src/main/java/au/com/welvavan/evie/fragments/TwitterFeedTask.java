/*
 * Runs a feed search for the query off the main thread and shows the returned statuses in the
 * page's list. doInBackground fetches the search URL, decodes the body as UTF-8 JSON and copies
 * each object of its "statuses" array into a list. An IO or JSON failure is logged, and the tweets
 * gathered before it are returned, which is none when the request or parse fails. onPostExecute
 * hides the fragment's loading bar and, only when the root layout's first child is a ListView,
 * sets a two-line adapter showing "@" plus the screen name over the tweet text.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the feed for the share text in the background and fills the page's list with the tweets
 * found, author and text; an empty or failed search leaves the list empty.
 */
class TwitterFeedTask extends AsyncTask<Void, Void, List<JSONObject>> {

    final SocialMediaFragment fragment;
    private final Context context;
    private final String query;

    TwitterFeedTask(SocialMediaFragment fragment, Context context, String query) {
        this.fragment = fragment;
        this.context = context;
        this.query = query;
    }

    @Override
    protected List<JSONObject> doInBackground(Void... nothing) {
        // Created before the try, so a failure still returns a non-null list and the adapter shows
        // no rows.
        List<JSONObject> tweets = new ArrayList<>();
        try {
            JSONArray statuses = new JSONObject(new String(WebUtils.get(Endpoints.getFeedSearchUrl(query)),
                    StandardCharsets.UTF_8)).getJSONArray("statuses");
            for (int i = 0; i < statuses.length(); i++) {
                tweets.add(statuses.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            AppLog.warn("Feed: " + e.getMessage());
        }
        return tweets;
    }

    @Override
    protected void onPostExecute(List<JSONObject> tweets) {
        fragment.loadingBar.setVisibility(View.GONE);
        // The type check guards the cast; when the first child is something else the loading bar
        // is still hidden but no adapter is set.
        if (fragment.rootLayout.getChildAt(0) instanceof ListView) {
            ((ListView) fragment.rootLayout.getChildAt(0)).setAdapter(
                    new ArrayAdapter<JSONObject>(context, android.R.layout.simple_list_item_2, android.R.id.text1, tweets) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // super.getView inflates or reuses simple_list_item_2 and fills text1
                            // with the item's toString, which the lines below overwrite.
                            View row = super.getView(position, convertView, parent);
                            JSONObject tweet = getItem(position);
                            ((TextView) row.findViewById(android.R.id.text1)).setText(
                                    "@" + tweet.optJSONObject("user").optString("screen_name"));
                            ((TextView) row.findViewById(android.R.id.text2)).setText(tweet.optString("text"));
                            return row;
                        }
                    });
        }
    }
}
