/*
 * A click listener for the gallery's empty state that passes the image it was built with, not the
 * clicked view, to the gallery's showErrorImage.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.ImageView;

/**
 * A tap on the empty state's image flashes it.
 */
class NoDataClickListener implements View.OnClickListener {

    final GalleryFragment gallery;
    final ImageView image;

    NoDataClickListener(GalleryFragment gallery, ImageView image) {
        this.gallery = gallery;
        this.image = image;
    }

    @Override
    public void onClick(View view) {
        gallery.showErrorImage(image);
    }
}
