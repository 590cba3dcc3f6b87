/*
 * A button listener that dismisses the MessageDialog it was built with, not the dialog passed to
 * onClick.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Closes the too-far dialog.
 */
class DestinationDialogClick implements DialogInterface.OnClickListener {

    final WayfindingSelectorFragment fragment;
    /**
     * This is the dialog closed on any click, so pass the dialog this listener is added to.
     */
    final MessageDialog dialog;

    DestinationDialogClick(WayfindingSelectorFragment fragment, MessageDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface ignored, int which) {
        dialog.dismiss();
    }
}
