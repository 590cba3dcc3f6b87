package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.Endpoints;

import device.StartRunner;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapFragment2Test extends HostTest {

    @Test
    public void placeWithHtmlModeShowsItsCssAndBody() {
        // this.<MapFragment2> fixes the generic return type of open, which cannot be inferred
        // inside the shadowOf call.
        String html = shadowOf(this.<MapFragment2>open("Main hall").webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(".lead{color:#1E3A5F;font-weight:bold}</style>"));
        assertTrue(html.contains("<div class='main-wrapper'><p class='lead'>The main hall seats 800.</p>"));
    }

    @Test
    public void placeWithPlainTextTurnsCrlfIntoBreaks() {
        String html = shadowOf(this.<MapFragment2>open("Workshop room").webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Level 2, room 204.<br />Bring your laptop.<br />Seats 40."));
    }

    /**
     * The beacons share id1, id2 and a tx power of -59; only the minor and RSSI differ, and the
     * RSSI drives the computed distance.
     */
    private static Beacon beacon(String minor, int rssi) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1")
                .setId3(minor).setTxPower(-59).setRssi(rssi).build();
    }

    @Test
    public void webMapActionsRangeBeaconsAndReportTheClosestInRange() {
        MapFragment2 map = open("Venue map");
        ShadowWebView web = shadowOf(map.webView);
        assertEquals(Endpoints.getMapUrl(1), web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(map.webView, "http://localhost/other"));
        assertTrue(client.shouldOverrideUrlLoading(map.webView, "evie-map://startBeaconRanging"));
        assertNotNull(map.beaconManager);

        // A fixed curve-fitted calculator makes the distance for each RSSI predictable instead of
        // depending on a device-specific model.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        RangeNotifier notifier = map.beaconManager.getRangingNotifiers().iterator().next();
        notifier.didRangeBeaconsInRegion(Arrays.asList(beacon("1", -90), beacon("2", -62), beacon("3", -75)), null);
        StartRunner.settle();
        // The -62 beacon is the strongest of the three, so it is reported as id2-id3, giving 1-2.
        assertEquals("javascript:showClosestLocation('1-2')", web.getLastLoadedUrl());

        notifier.didRangeBeaconsInRegion(Arrays.asList(beacon("1", -90), beacon("3", -95)), null);
        StartRunner.settle();
        // With only the weak -90 and -95 signals, no new script is loaded and the last one stays.
        assertEquals("javascript:showClosestLocation('1-2')", web.getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(map.webView, "evie-map://stopBeaconRanging"));
        assertNull(map.beaconManager);
        assertTrue(client.shouldOverrideUrlLoading(map.webView, "evie-map://startBeaconRanging"));
        // Stopping clears beaconManager; starting again registers a single notifier.
        assertEquals(1, map.beaconManager.getRangingNotifiers().size()); // the stopped one is gone
    }
}
