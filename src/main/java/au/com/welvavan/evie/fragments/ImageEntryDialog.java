package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.net.Uri;

import au.com.welvavan.evie.Models.PickerDialog;

/**
 * Asks for the picked image's description; OK adds the entry with the image file's path.
 */
class ImageEntryDialog extends PickerDialog {

    final ImageLogFragment fragment;
    private final Uri uri;

    ImageEntryDialog(ImageLogFragment fragment, Context context, int titleTextId, int promptTextId, Uri uri) {
        super(context, titleTextId, promptTextId);
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    protected void onPicked(String text) {
        fragment.addImage(new ImageLogEntry(fragment, uri.getPath(), text));
    }
}
