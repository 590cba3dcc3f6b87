package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.activities.ContentHost;

import org.json.JSONException;

/**
 * A tap on a thumbnail opens the full image.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryFragment gallery;

    GalleryItemClickListener(GalleryFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ((ContentHost) gallery.getActivity()).viewImage(
                    gallery.baseUrl + gallery.media.getJSONObject(position).getString("location"));
        } catch (JSONException ignored) {
            // an entry without a location has no image to open
        }
    }
}
