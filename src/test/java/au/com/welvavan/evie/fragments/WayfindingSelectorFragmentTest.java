package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.SharedUI.WayfindingActivity;
import au.com.welvavan.wayfinding.core.WayfindingManager;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WayfindingSelectorFragmentTest extends HostTest {

    private WayfindingSelectorFragment page;

    private void tap(int id) {
        host.findViewById(id).performClick();
        StartRunner.settle();
    }

    /** Picks the entry of that name from the results list that is showing. */
    private void pick(String name) {
        ListView list = StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i).toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private int listed() {
        return StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getCount();
    }

    private void scan(String text) {
        tap(R.id.wfs_button_qr);
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity(); // the same start, seen as a plain one
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    @Test
    public void loadsDownloadsTheMapsAndOffersTheFeaturedDestinations() {
        page = open("Wayfinding");
        assertEquals(6, WayfindingManager.getInstance().nodes.size());
        assertTrue(new File(DeviceUtils.getMediaDirectory(host), "wf_level1.png").isFile());
        assertTrue(new File(DeviceUtils.getMediaDirectory(host), "wf_level2.png").isFile());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // the loading message is gone

        tap(R.id.wfs_button_dest);
        assertEquals(3, listed());
        pick("Room 204");
        assertEquals("Room 204", page.destText.getText().toString());
        assertEquals(3, page.endNode);

        tap(R.id.wfs_button_start);
        assertEquals(6, listed());
    }

    @Test
    public void aScannedCodeOfThisMapSetsTheStart() {
        page = new WayfindingSelectorFragment(); // a preset code that is not on the map is passed over
        page.setModuleId(1);
        page.setNodeCode("NOPE");
        host.pushFragment(page, 0, false);
        StartRunner.settle();
        assertEquals(0, page.startNode);
        tap(R.id.wfs_button_dest);
        assertEquals(3, listed()); // the destinations are built all the same
        ShadowDialog.getLatestDialog().dismiss();
        scan("sm~w1~CAFE");
        assertEquals("Cafe", page.startText.getText().toString());
        assertEquals(4, page.startNode);

        for (String invalid : new String[] {"sm~w2~HALL", "sm~w1~", "sm~w1~NOPE", "hello"}) {
            ShadowToast.reset();
            scan(invalid);
            assertEquals("This QR code is not valid here", ShadowToast.getTextOfLatestToast());
            assertEquals(4, page.startNode);
        }
    }

    @Test
    public void continueShakesTheBoxThatIsMissingOrEqualThenStartsTheWay() {
        page = open("Wayfinding");
        host.findViewById(R.id.wfs_continue_arrow).performClick();
        assertNotNull(host.findViewById(R.id.wfs_start_box).getAnimation());
        assertNull(host.findViewById(R.id.wfs_dest_box).getAnimation());

        scan("sm~w1~HALL");
        tap(R.id.wfs_button_dest);
        pick("Main hall");
        host.findViewById(R.id.wfs_continue_arrow).performClick();
        assertNotNull(host.findViewById(R.id.wfs_dest_box).getAnimation());
        assertNull(shadowOf(host).getNextStartedActivity());

        tap(R.id.wfs_button_dest);
        pick("Cafe");
        tap(R.id.wfs_continue_arrow);
        Intent way = shadowOf(host).getNextStartedActivity();
        assertEquals(WayfindingActivity.class.getName(), way.getComponent().getClassName());
        assertEquals(2, way.getIntExtra("startNode", 0));
        assertEquals(4, way.getIntExtra("endNode", 0));
        assertEquals("w1", way.getStringExtra("wayfindingId"));
        Activity screen = Robolectric.buildActivity(WayfindingActivity.class, way).setup().get();
        assertEquals("Main hall  \u2192  Cafe", StartRunner.find(screen.getWindow().getDecorView(), TextView.class).getText().toString());
    }

    private void lastKnownLocation(double latitude, double longitude) {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) host.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void theEventSearchNearTheVenueListsSessionsOnTheMapAndFarAwayShowsTooFar() {
        page = open("Wayfinding");
        lastKnownLocation(-33.8650, 151.2094); // about 400 m away
        tap(R.id.wfs_button_dest_event);
        assertEquals(2, listed()); // the rooftop session has no node
        pick("Maps workshop");
        assertEquals(3, page.endNode);

        lastKnownLocation(-33.9000, 151.2093); // about 3.5 km away
        tap(R.id.wfs_button_dest_event);
        Dialog tooFar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are too far from the event to use this.", shadowOf((AlertDialog) tooFar).getMessage());
    }
}
