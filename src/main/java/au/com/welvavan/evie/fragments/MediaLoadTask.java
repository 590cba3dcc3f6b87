package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.WebUtils;

import org.json.JSONObject;

/**
 * Asks the server for the project's media list in the background and hands the answer (null on
 * failure) to the gallery.
 */
class MediaLoadTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final GalleryFragment gallery;
    private final String url;

    MediaLoadTask(GalleryFragment gallery, String url) {
        this.gallery = gallery;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... body) {
        return WebUtils.postJson(url, body[0]);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        gallery.setLoading(false);
        gallery.showMedia(result);
    }
}
