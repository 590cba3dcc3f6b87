/*
 * Tests the Gallery page against the stub server that HostTest starts. With the server's list, the
 * grid fills and a tap opens the image in a dialog. An unknown project id or a stopped server
 * leaves an empty grid plus an empty-state view whose image flashes when tapped.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest extends HostTest {

    @Test
    public void gridFillsFromTheServersListAndATapOpensTheImage() {
        StartRunner.openPage(host, "Gallery");
        GridView grid = host.findViewById(R.id.gallery_grid);
        assertEquals(4, grid.getAdapter().getCount());

        // Position 1 is the second image; the latest dialog must be showing and hold an ImageView
        // somewhere in its view tree.
        shadowOf(grid).performItemClick(1);
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertNotNull(StartRunner.find(image.getWindow().getDecorView(), ImageView.class));
    }

    /** The empty state is added last to the grid's parent: its image, then text 6. */
    private void assertEmptyStateThatFlashes() {
        GridView grid = host.findViewById(R.id.gallery_grid);
        assertEquals(0, grid.getCount());
        ViewGroup root = (ViewGroup) grid.getParent();
        ViewGroup empty = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(AppConfig.getInstance(host).getText(6), ((TextView) empty.getChildAt(1)).getText().toString());

        ImageView image = (ImageView) empty.getChildAt(0);
        // The click swaps in no_dataw, and after 300 ms of main-looper time the drawable is back
        // to no_data.
        image.performClick();
        assertEquals(R.drawable.no_dataw, shadowOf(image.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.no_data, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnknownProjectAndAFailedRequestEndInTheEmptyState() {
        AppConfig config = AppConfig.getInstance(host);
        String project = config.projectId;
        // The project id is changed in the shared config and restored in finally, so the offline
        // half and other tests use the real one.
        config.projectId = "999";
        try {
            StartRunner.openPage(host, "Gallery");
            assertEmptyStateThatFlashes();
        } finally {
            config.projectId = project;
        }

        // With the server stopped the request fails; a fresh host is launched so the page is
        // opened anew.
        server.stop();
        host = StartRunner.launch();
        StartRunner.openPage(host, "Gallery");
        assertEmptyStateThatFlashes();
    }
}
