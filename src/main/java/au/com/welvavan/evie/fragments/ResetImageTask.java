/*
 * A Runnable that GalleryFragment.showErrorImage posts with a 300 ms delay to put the no_data
 * image back on the given view; it holds the fragment but uses only the image.
 */
package au.com.welvavan.evie.fragments;

import android.widget.ImageView;

import com.reply.xchange.replyportal.R;

class ResetImageTask implements Runnable {

    final GalleryFragment gallery;
    final ImageView image;


    ResetImageTask(GalleryFragment gallery, ImageView image) {

        this.gallery = gallery;
        this.image = image;
    }

    @Override
    public void run() {
        image.setImageResource(R.drawable.no_data);
    }
}
