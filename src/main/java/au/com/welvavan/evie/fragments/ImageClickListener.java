package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an entry starts editing it: the next pick replaces that entry.
 */
class ImageClickListener implements AdapterView.OnItemClickListener {

    final ImageLogFragment fragment;

    ImageClickListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.editIndex = position;
        fragment.showActionMode(null);
    }
}
