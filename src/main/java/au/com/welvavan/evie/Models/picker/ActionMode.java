/*
 * Lets the user pick an image from the camera or the gallery and hands the result to an
 * ImagePickListener, either as a file Uri or as a decoded bitmap. show builds a list dialog whose
 * items depend on cameraEnabled. Each choice starts a system activity with REQUEST_CAMERA or
 * REQUEST_GALLERY. The host activity must pass its onActivityResult calls on to this class's
 * onActivityResult to finish the pick. The camera writes straight into a file prepared in target,
 * while the gallery's content is copied into a new file. A cancel or a failure in onActivityResult
 * ends in onPickCancelled.
 */
package au.com.welvavan.evie.Models.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.WebUtils;

import com.reply.xchange.replyportal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The image picker: offers the camera (when enabled) and the gallery; the system app's result,
 * handed back through the host's onActivityResult, becomes a file in the app's storage that the
 * listener is told of.
 */
public class ActionMode {

    /**
     * These request codes come back through the host's onActivityResult, so they must differ from
     * any request codes the host uses itself.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;

    private final Activity activity;
    private final ImagePickListener listener;
    private String title;
    private boolean returnBitmap;
    private boolean cameraEnabled;
    /**
     * The file the image ends up in; it is set before the camera starts and read when the result
     * returns, so this same instance must receive that result.
     */
    private File target;

    public ActionMode(Activity activity, ImagePickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReturnBitmap(boolean returnBitmap) {
        this.returnBitmap = returnBitmap;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /** No crop step is offered, so there is nothing to switch. */
    public void setCropEnabled(boolean cropEnabled) {
    }

    public void show() {
        // The items appear in the order camera, gallery, so an index alone means different things
        // depending on cameraEnabled; the chosen label is compared instead.
        final ArrayList<String> choices = new ArrayList<>();
        if (cameraEnabled) {
            choices.add(activity.getString(R.string.camera));
        }
        choices.add(activity.getString(R.string.gallery));
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(choices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity.getString(R.string.camera).equals(choices.get(which))) {
                            takePhoto();
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without choosing counts as a cancelled pick.
                        listener.onPickCancelled();
                    }
                })
                .show();
    }

    private File newFile() {
        File dir = DeviceUtils.getStorageDirectory(activity);
        dir.mkdirs();
        // The current millisecond keeps file names apart, giving names of the form
        // image_<millis>.jpg.
        return new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
    }

    private void takePhoto() {
        target = newFile();
        // The authority is the package name plus .files and must match a FileProvider declared for
        // the app; the camera app writes into target through the Uri whose write permission is
        // granted below.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", target);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    /** The system app's result; false when the request was not this picker's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are left for the host to handle.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        try {
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled or failed result goes through the same catch as an error, so the
                // listener hears onPickCancelled.
                throw new IOException("cancelled");
            }
            if (requestCode == REQUEST_GALLERY) {
                target = newFile();
                try (OutputStream out = new FileOutputStream(target)) {
                    // A length of -1 means no progress is reported; WebUtils.copy closes the
                    // content stream when it finishes.
                    WebUtils.copy(activity.getContentResolver().openInputStream(data.getData()), out, -1, null);
                }
            }
            // For the camera, target is null when takePhoto did not run on this instance, and the
            // file is missing when the camera saved nothing.
            if (target == null || !target.isFile()) {
                throw new IOException("no image");
            }
            if (returnBitmap) {
                // The image is decoded at full size from the saved file.
                listener.onBitmapPicked(BitmapFactory.decodeFile(target.getPath()));
            } else {
                listener.onUriPicked(Uri.fromFile(target));
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, for example a null data intent from the gallery.
            AppLog.warn("Image pick: " + e.getMessage());
            listener.onPickCancelled();
        }
        // Returns true for either of this picker's request codes, whatever the outcome.
        return true;
    }
}
