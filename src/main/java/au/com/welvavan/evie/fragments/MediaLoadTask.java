package au.com.welvavan.evie.fragments;

import org.json.JSONObject;

/**
 * Asks the server for the project's media list in the background and hands the answer (null on
 * failure) to the gallery.
 */
class MediaLoadTask extends JsonPostTask {

    final GalleryFragment gallery;

    MediaLoadTask(GalleryFragment gallery, String url) {
        super(url);
        this.gallery = gallery;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        gallery.setLoading(false);
        gallery.showMedia(result);
    }
}
