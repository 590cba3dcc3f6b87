package au.com.welvavan.evie.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one image log cell.
 */
class ImageLogViewHolder {

    final ImageLogAdapter adapter;
    ImageView image;
    TextView desc;

    ImageLogViewHolder(ImageLogAdapter adapter) {
        this.adapter = adapter;
    }
}
