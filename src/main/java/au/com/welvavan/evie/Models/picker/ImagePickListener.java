package au.com.welvavan.evie.Models.picker;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Told what the image picker (ActionMode) picked: a file Uri, or a bitmap when one was asked for.
 */
public interface ImagePickListener {

    void onUriPicked(Uri uri);

    void onBitmapPicked(Bitmap bmp);

    void onPickCancelled();
}
