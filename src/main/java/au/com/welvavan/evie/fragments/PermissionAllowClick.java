/*
 * The positive button of the rationale dialog. It asks the map page's activity for coarse location
 * with request code 4, so the permission-result callback can recognise this request by that code.
 */
package au.com.welvavan.evie.fragments;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The rationale dialog's OK: asks for the location permission (request code 4).
 */
class PermissionAllowClick implements DialogInterface.OnClickListener {

    final MapFragment2 fragment;

    PermissionAllowClick(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(fragment.getActivity(),
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
    }
}
