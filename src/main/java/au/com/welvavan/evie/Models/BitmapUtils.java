package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Image helpers.
 */
public class BitmapUtils {

    /** The drawable as a bitmap, its shape filled with that colour. */
    public static Bitmap getTintedBitmap(Context context, int drawableId, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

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
