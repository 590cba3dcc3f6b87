/*
 * A one-shot hook that, before the fragment's root view first draws, scales the empty-state
 * picture by a factor of 0.5 against the root's width and height.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.reply.xchange.replyportal.R;

import au.com.welvavan.evie.Models.BitmapUtils;

/**
 * Scales the "no images" picture to the size of the view before its first draw.
 */
class ImageLogPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ImageLogFragment fragment;
    final View view;

    ImageLogPreDrawListener(ImageLogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        // Removed first so that later frames do not repeat the scaling.
        vto.removeOnPreDrawListener(this);

        ImageView noImageImg = (ImageView) fragment.noImagesView.findViewById(R.id.image_log_no_images_image);

        BitmapUtils.scaleImage(noImageImg, 0.5f, new int[] {view.getWidth(), view.getHeight()});
        // Returning true lets this frame draw.
        return true;
    }
}
