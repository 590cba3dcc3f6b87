/*
 * Tests the Leaderboard page opened in start after HostTest's setup, reading its adapter, list and
 * refresh layout directly. The first test checks the ranked entries from the stub server, the
 * highlighted row of the signed-in user, the ordinal text and the profile page a tap opens. The
 * second gives showLeaderboard a non-200 answer and one with an incomplete profile. It then pulls
 * to refresh with the server stopped, and again after restarting it.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.Endpoints;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest extends HostTest {

    private LeaderboardFragment page;

    /**
     * super.start must run first, since it starts the server and launches the host the page is
     * opened in.
     */
    @Override
    public void start() throws Exception {
        super.start();
        page = open("Leaderboard");
    }

    private View row(int position) {
        // Asks the adapter for a freshly built row with no view to reuse, so any position works
        // even when off screen.
        return page.adapter.getView(position, null, page.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ranksFromTheServerWithTheSignedInUserHighlightedAndATapOpensTheProfile() {
        assertEquals(9, page.adapter.getCount());
        assertEquals("Bob Okafor", page.adapter.getEntry(0).displayName);
        assertEquals(2, page.adapter.getEntry(1).position);
        // Entries 1 and 2 both hold position 2, so index 3 reads 4th: ranks skip a number after a
        // tie.
        assertEquals(2, page.adapter.getEntry(2).position); // equal points share a position
        assertEquals("4th", text(row(3), R.id.leaderboard_user_position));
        assertEquals(6, page.highlightPosition);

        // Config colour 11 highlights the signed-in user's name at index 6; other names, as at
        // index 1, stay opaque black.
        int highlight = AppConfig.getInstance(host).getColor(11);
        View alice = row(6);
        assertEquals("Alice Nguyen", text(alice, R.id.leaderboard_user_name));
        assertEquals(highlight, ((TextView) alice.findViewById(R.id.leaderboard_user_name)).getCurrentTextColor());
        assertEquals(host.getColor(R.color.leaderboardFirstPlace),
                ((TextView) alice.findViewById(R.id.leaderboard_achievement_count_text)).getCurrentTextColor());
        assertEquals("900 pts", text(alice, R.id.leaderboard_user_points));
        assertEquals(0xFF000000, ((TextView) row(1).findViewById(R.id.leaderboard_user_name)).getCurrentTextColor());

        shadowOf(page.listView).performItemClick(3);
        StartRunner.settle();
        // The tapped position is kept in pendingScroll, and the fragment now on top is a
        // MapFragment2 loading that profile's URL.
        assertEquals(3, page.pendingScroll);
        MapFragment2 profile = (MapFragment2) host.getSupportFragmentManager().getFragments().get(0);
        assertEquals(Endpoints.getProfileUrl("p-eli"), profile.url);
    }

    @Test
    public void failedNon200AndIncompleteAnswers() throws Exception {
        LeaderboardAdapter before = page.adapter;
        // A response code of 500 leaves the same adapter object in place.
        page.showLeaderboard(new JSONObject("{\"response\":500}"));
        assertSame(before, page.adapter);

        page.showLeaderboard(new JSONObject("{\"response\":200,\"totalAchievementCount\":3,\"profiles\":["
                + "{\"publicProfileId\":\"x\",\"displayName\":\"No points\",\"imageShort\":\"x.png\",\"achievementCount\":1,\"position\":1},"
                + "{\"publicProfileId\":\"y\",\"displayName\":\"Complete\",\"imageShort\":\"y.png\",\"points\":5,\"achievementCount\":1,\"position\":2}]}"));
        // The profile with no points is dropped, so only Complete is left.
        assertEquals(1, page.adapter.getCount());
        assertEquals("Complete", page.adapter.getEntry(0).displayName);

        server.stop(); // a pull to refresh while offline, then again once back online
        page.refreshLayout.setRefreshing(true);
        page.onRefresh();
        StartRunner.settle();
        // While offline, refreshing stops, the list is INVISIBLE and the offline text shows; once
        // the server is back the text is GONE and all nine entries return.
        assertFalse(page.refreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, page.offlineText.getVisibility());
        assertEquals(View.INVISIBLE, page.listView.getVisibility());
        assertEquals("You are offline. Pull down to try again.", page.offlineText.getText().toString());
        server = StartRunner.startServer(0);
        page.onRefresh();
        StartRunner.settle();
        assertEquals(View.GONE, page.offlineText.getVisibility());
        assertEquals(View.VISIBLE, page.listView.getVisibility());
        assertEquals(9, page.adapter.getCount());
    }
}
