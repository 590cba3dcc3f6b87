package au.com.welvavan.evie.Models;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Image helpers.
 */
public class BitmapUtils {

    /** Whether the file is in the media directory. */
    public static boolean fileExists(String name, Context context) {
        return new File(DeviceUtils.getMediaDirectory(context), name).isFile();
    }

    /** Sizes the image view to that share of the smaller side of the view size given. */
    public static void scaleImage(ImageView image, float share, int[] viewSize) {
        int size = (int) (share * Math.min(viewSize[0], viewSize[1]));
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = size;
        params.height = size;
        image.setLayoutParams(params);
    }
}
