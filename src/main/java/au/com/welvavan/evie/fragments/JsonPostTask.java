package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.WebUtils;

import org.json.JSONObject;

/**
 * Posts a JSON body to the server in the background; the page's task gets the JSON answer, or null
 * when the request failed, in onPostExecute.
 */
abstract class JsonPostTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private final String url;

    JsonPostTask(String url) {
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... body) {
        return WebUtils.postJson(url, body[0]);
    }
}
