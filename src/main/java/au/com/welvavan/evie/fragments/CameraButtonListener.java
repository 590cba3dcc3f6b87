/*
 * A click handler that sets the image log's edit index to -1, where a tapped entry would set its
 * position, and then opens the action mode.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * The camera button opens the image picker.
 */
class CameraButtonListener implements View.OnClickListener {

    final ImageLogFragment fragment;

    CameraButtonListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.editIndex = -1;
        fragment.showActionMode(null);
    }
}
