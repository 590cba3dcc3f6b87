/*
 * Builds the badge QR code on a worker thread, writes it to a file, and then, on the main thread,
 * puts it in the image view and tells the listener. The text encoded comes from the configuration,
 * with a fallback when the badge reference is empty. Any failure in encoding or writing yields
 * null, so the view keeps whatever it showed before, but the listener is still told.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.fragments.QrCodeListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes the badge reference as a QR code of the given size in the background, keeps it as a PNG
 * in the storage directory (the file BadgeFragment looks for), and shows it.
 */
public class QrCodeTask extends AsyncTask<View, Void, Bitmap> {

    private final Context context;
    private final ImageView imageView;
    /**
     * Width and height in pixels of the square code, used both for the encoded matrix and for the
     * bitmap.
     */
    private final int size;
    private final QrCodeListener listener;

    public QrCodeTask(Context context, ImageView imageView, int size, QrCodeListener listener) {
        this.context = context;
        this.imageView = imageView;
        this.size = size;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(View... views) {
        AppConfig config = AppConfig.getInstance(context);
        String reference = config.getValue("badgeReference");
        // An empty or missing badge reference falls back to the internal reference with a fixed
        // prefix, so some text is still encoded.
        if (TextUtils.isEmpty(reference)) {
            reference = "sb~" + config.getValue("internalReference");
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(reference, BarcodeFormat.QR_CODE, size, size);
            // Pixels are stored row by row: for size 3, the module at x 2, y 1 lands at index
            // 1*3+2 = 5.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            // The file name is the reference's hashCode appended to the storage directory path, so
            // the same reference always writes to the same file and overwrites it.
            try (FileOutputStream out = new FileOutputStream(
                    DeviceUtils.getStorageDirectory(context).getPath() + reference.hashCode())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException | IOException e) {
            // IllegalArgumentException is caught as well, for example for a size of zero or less;
            // returning null tells onPostExecute that there is no image.
            AppLog.error("QR code: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // The listener is told even when no bitmap was made, so whatever it is waiting for still
        // finishes.
        listener.onQrCodeReady();
    }
}
