package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.DeviceUtils;

import device.StartRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends HostTest {

    /** Opens the page and returns the last script the map's web view was asked to run. */
    private String script(String name) {
        MapFragment map = open(name);
        return shadowOf(map.mapView).getLastLoadedUrl();
    }

    private boolean onDevice(String file) {
        return new File(DeviceUtils.getMediaDirectory(host), file).isFile();
    }

    @Test
    public void anItemOnAMapGetsItsParentsMapAndMarkers() {
        assertFalse(onDevice("map_level1.png"));
        assertEquals("javascript:setDot('120\\u007c200','80\\u007c150');", script("Registration desk"));
        assertTrue(onDevice("map_level1.png")); // fetched from the project's media
    }

    @Test
    public void aLinkedItemGetsItsMapDownloadedAndMarkers() {
        assertEquals("javascript:setDot('10\\u007c20','30\\u007c40');", script("Cloakroom"));
        assertTrue(onDevice("map_level2.png")); // downloaded from the image address
    }

    @Test
    public void theParentWalkFindsTheGrandparentsMapAndAMapShowsOnlyItsImage() {
        assertEquals("javascript:setDot('60','90');", script("Speaker lounge"));
        assertTrue(onDevice("map_level1.png"));

        host = StartRunner.launch();
        String script = script("Level 1 map"); // a map itself: its image, no markers, from the device
        assertTrue(script.startsWith("javascript:addImage('file\\u003a\\u002f\\u002f"));
        assertTrue(script.endsWith("\\u002fmedia\\u002fmap\\u005flevel1\\u002epng');"));
    }

    @Test
    public void anItemWithNoMapShowsTheNoMapToast() {
        script("Shuttle bus");
        assertEquals("There is no map for this item", ShadowToast.getTextOfLatestToast());
    }
}
