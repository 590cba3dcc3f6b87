/*
 * Tests the Image log page, which keeps its entries as a JSON array in the preference under KEY.
 * pick answers the source chooser, checks the started intent, writes a few bytes into the picture
 * file, returns the result to the host, fills the description dialog and confirms. The main test
 * adds two entries, reopens the page, edits one, cancels an edit, adds a third and removes one by
 * long press, checking the stored array after each step. The second test stores a value that is
 * not JSON.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageLogFragmentTest {

    private static final String KEY = "p101_risk_image_log";

    private ContentHost host;

    /**
     * The camera (choice 0) takes a picture into the file it is given, or the gallery app (1) hands
     * one back; the description dialog is answered with OK.
     */
    private void pick(int choice, String description) throws Exception {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(choice); // Camera, then Gallery
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(choice == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, request.getAction());

        // The camera returns no data, so its picture must be written to the file named by the
        // EXTRA_OUTPUT URI's last segment in the storage directory. For the gallery, a temp file
        // is handed back by URI.
        File picture = choice == 0 ? new File(DeviceUtils.getStorageDirectory(host),
                ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())
                : File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Only four header bytes are written, so the file exists with content but is not a
            // complete image.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, choice == 0 ? null : new Intent().setData(Uri.fromFile(picture)));
        AlertDialog entry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) StartRunner.find(entry.getWindow().getDecorView(), EditText.class)).setText(description);
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartRunner.settle();
    }

    private JSONArray stored() throws Exception {
        return new JSONArray(DeviceUtils.getPrefString(host, KEY));
    }

    @Test
    public void addEditAndRemoveAreKeptOnTheDevice() throws Exception {
        host = StartRunner.launch();
        StartRunner.openPage(host, "Image log");
        host.findViewById(R.id.image_log_camera).performClick();
        pick(0, "Loading dock");
        host.findViewById(R.id.image_log_camera).performClick();
        pick(1, "Front gate");
        assertEquals(2, stored().length());
        assertEquals("Front gate", stored().getJSONObject(1).getString("description"));
        String firstAddress = stored().getJSONObject(0).getString("address");
        assertTrue(new File(firstAddress).isFile());

        host = StartRunner.launch();
        StartRunner.openPage(host, "Image log");
        // The grid is read only after returning from a page pushed over the log, and it still
        // shows both stored entries.
        host.pushFragment(new LicenceFragment(), 1, false); // another page over the log, then back
        host.getSupportFragmentManager().popBackStackImmediate();
        GridView grid = host.findViewById(R.id.image_log_grid);
        assertEquals(2, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(0);
        pick(1, "Loading dock, north side");
        assertEquals(2, stored().length());
        assertEquals("Loading dock, north side", stored().getJSONObject(0).getString("description"));
        // Editing with a new picture replaces the stored address, so entry 0 points elsewhere
        // while the count stays 2.
        assertTrue(!firstAddress.equals(stored().getJSONObject(0).getString("address")));

        shadowOf(grid).performItemClick(1);
        // Cancelling the dialog for entry 1 leaves it unchanged; the next camera tap adds a third
        // entry instead of editing.
        ShadowAlertDialog.getLatestDialog().cancel(); // the edit is given up
        StartRunner.settle();
        host.findViewById(R.id.image_log_camera).performClick();
        pick(1, "Side door");
        assertEquals(3, stored().length());
        assertEquals("Front gate", stored().getJSONObject(1).getString("description"));

        // The long-click listener is called directly for position 1; confirming removes Front
        // gate, so Side door moves to index 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartRunner.settle();
        assertEquals(2, stored().length());
        assertEquals("Side door", stored().getJSONObject(1).getString("description"));
    }

    @Test
    public void aStoredValueThatIsNoJsonStillOpensThePage() {
        host = StartRunner.launch();
        DeviceUtils.savePref(host, KEY, "not json");
        StartRunner.openPage(host, "Image log");
        // INVISIBLE shows the page got past loading despite the unparsable stored value.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.image_log_loading).getVisibility());
    }
}
