/*
 * Shows the bundled licenses.txt asset in a text view and pads the root by the status bar height
 * when the status bar is translucent. readAsset reads the whole asset into memory and returns an
 * empty string if an IOException occurs.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.DeviceUtils;

import com.reply.xchange.replyportal.R;

import java.io.IOException;
import java.io.InputStream;

public class LicenceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.licence, null, false);

        // leave room for the status bar
        if (DeviceUtils.hasTranslucentStatusBar()) {
            // Only the status bar height is added here, with no extra 10 dp as in the other pages'
            // headers.
            root.setPadding(0, DeviceUtils.getStatusBarHeight(requireContext()), 0, 0);
        }

        String licenceText = readAsset("licenses.txt");

        TextView textView = root.findViewById(R.id.licence_text);
        textView.setText(licenceText);

        return root;
    }

    private String readAsset(String assetName) {

        String text = "";

        try {
            InputStream is = getActivity().getAssets().open(assetName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decodes with the platform default charset, which is UTF-8 on Android.
            text = new String(buffer);

        } catch (IOException ignored) {}

        return text;
    }
}
