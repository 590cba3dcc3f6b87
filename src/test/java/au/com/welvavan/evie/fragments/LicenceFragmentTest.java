/*
 * Launches the host, opens the Licences page from the launcher list, and checks that its licence
 * text is shown and includes the Picasso line.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.ContentHost;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceFragmentTest {

    @Test
    public void opensFromTheListAndShowsTheLicences() {
        ContentHost host = StartRunner.launch();
        StartRunner.openPage(host, "Licences");

        TextView text = host.findViewById(R.id.licence_text);
        // isShown requires the view and every ancestor to be visible, not only the view itself.
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("Picasso (Square) - Apache License 2.0"));
    }
}
