/*
 * The negative button of the rationale dialog, which only dismisses it, so no permission request
 * is made for this choice.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;

/**
 * The rationale dialog's Cancel: closes the dialog.
 */
class PermissionDenyClick implements DialogInterface.OnClickListener {

    final MapFragment2 fragment;

    PermissionDenyClick(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
