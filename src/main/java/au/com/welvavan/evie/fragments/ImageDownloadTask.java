package au.com.welvavan.evie.fragments;

import android.content.Context;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.Endpoints;

/**
 * Downloads a map file from the server's image address into the media directory, with the
 * progress in the loading view; then it is added to the map.
 */
class ImageDownloadTask extends ImageFetchTask {

    ImageDownloadTask(MapFragment fragment, Context context, ANProgressLoadingView loadingView) {
        super(fragment, context, null, loadingView);
    }

    @Override
    String url(String name) {
        return Endpoints.imageBaseUrl + name;
    }

    @Override
    void done() {
        fragment.addImageToMap();
    }
}
