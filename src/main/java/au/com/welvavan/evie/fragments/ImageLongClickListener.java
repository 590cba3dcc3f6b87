/*
 * A long-press handler that asks, with the configured OK and Cancel texts, whether to remove the
 * pressed image. OK removes it from the fragment's image list, saves that list under the
 * fragment's preference key and redraws it.
 */
package au.com.welvavan.evie.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.reply.xchange.replyportal.R;

import org.json.JSONException;

/**
 * A long press removes that entry once confirmed, then the log is saved and shown again.
 */
class ImageLongClickListener implements AdapterView.OnItemLongClickListener {

    final ImageLogFragment fragment;

    ImageLongClickListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AppConfig config = AppConfig.getInstance(view.getContext());
        new AlertDialog.Builder(view.getContext())
                .setMessage(R.string.remove_image)
                .setPositiveButton(config.getText(AppLog.TEXT_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.images.remove(position);
                        DeviceUtils.savePref(fragment.getActivity(), fragment.prefsKey, fragment.images);
                        try {
                            fragment.refreshList();
                        } catch (JSONException e) {
                            AppLog.error(e.getMessage());
                        }
                    }
                })
                .setNegativeButton(config.getText(AppLog.TEXT_CANCEL), null)
                .show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
