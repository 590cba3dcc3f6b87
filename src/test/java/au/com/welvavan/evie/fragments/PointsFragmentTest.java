/*
 * Checks the points page's two tabs. The leaderboard web view loads at once, and the achievements
 * view loads only on the first tap of its tab. After that, switching tabs only changes which view
 * shows and keeps each page. With an empty mapping list in the configuration, the achievements tab
 * is disabled and faded.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.TestConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsFragmentTest extends HostTest {

    /**
     * The query both tab addresses must end with.
     */
    private static final String QUERY = "?projectId=101&publicId=p-alice";

    @Test
    public void leaderboardFirstAndTheAchievementsPageLoadedOnce() {
        PointsFragment page = open("Points");
        assertEquals(Endpoints.getLeaderboardUrl() + QUERY, shadowOf(page.leaderboardWebView).getLastLoadedUrl());
        assertNull(shadowOf(page.achievementWebView).getLastLoadedUrl());

        page.achievementButton.performClick();
        assertEquals(Endpoints.getAchievementsUrl() + QUERY, shadowOf(page.achievementWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.achievementWebView.getVisibility());
        assertEquals(View.GONE, page.leaderboardWebView.getVisibility());

        page.leaderboardButton.performClick();
        assertEquals(View.VISIBLE, page.leaderboardWebView.getVisibility());
        // A marker address shows whether the next tap reloads: it must still be the last one
        // loaded.
        page.achievementWebView.loadUrl("about:blank#seen");
        page.achievementButton.performClick();
        assertEquals("about:blank#seen", shadowOf(page.achievementWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.achievementWebView.getVisibility());
    }

    @Test
    public void noAchievementMappingsDisableTheTab() throws Exception {
        // put hands back the old entry, and the finally block puts it back so later tests see the
        // real configuration.
        Object mappings = TestConfig.put(host, "mappings", "236", new JSONArray());
        try {
            PointsFragment page = open("Points");
            assertFalse(page.achievementButton.isEnabled());
            // The faded tab's alpha is compared with a small tolerance, as float values may not
            // match exactly.
            assertEquals(0.3f, page.achievementButton.getAlpha(), 0.001f);
            page.achievementButton.performClick();
            assertEquals(View.GONE, page.achievementWebView.getVisibility());
        } finally {
            TestConfig.put(host, "mappings", "236", mappings);
        }
    }
}
