/*
 * Drives the messaging page against the stub server. It checks the inbox address the page loads,
 * then pulls every evie-message link out of the served HTML and feeds each one to the page's web
 * view client in turn, checking the title, dialog, page, profile and back stack each produces. The
 * send helper reads the page and client fields, so the test must set both from the opened page
 * before its first send.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends HostTest {

    /**
     * Set by the test before send is called; send passes its web view to the client.
     */
    private MessageFragment page;
    private WebViewClient client;

    /** Sends the page's message through its web view client, as a tap on the link would. */
    private Fragment send(String link) {
        // The client returns true only for links that start with the message scheme, so this
        // assert also proves the link was caught and not loaded. Settling lets any fragment
        // transaction the message starts run, and the first fragment of the manager is then the
        // page now shown.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, link));
        StartRunner.settle();
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void eachMessageOfTheServersPageDoesItsAction() throws Exception {
        page = open("Messages");
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // Topic 1 and the signed-in user's token go in the query; the later action pages reuse the
        // same pattern with their own path and topic.
        assertEquals(Endpoints.BASE_URL + "messages/inbox?topicId=1&token=token-alice", url);
        client = shadowOf(page.webView).getWebViewClient();
        // A plain server address is not a message, so the client returns false and the web view
        // loads it itself.
        assertTrue(!client.shouldOverrideUrlLoading(page.webView, Endpoints.BASE_URL + "about"));

        List<String> links = new ArrayList<>();
        // The inbox is fetched again directly and read as UTF-8 so the links keep their non-ASCII
        // text. The pattern captures each single-quoted href that starts with the scheme.
        Matcher m = Pattern.compile("href='(evie-message:[^']*)'").matcher(new String(WebUtils.get(url), StandardCharsets.UTF_8));
        while (m.find()) {
            links.add(m.group(1));
        }
        // The links' order in the page fixes which action each index below sets off.
        assertEquals(6, links.size());

        send(links.get(0)); // details
        assertEquals("Welcome to the summit", ((TextView) host.findViewById(R.id.web_title)).getText().toString());
        assertEquals("Day 1 – Main hall & foyer", ((TextView) host.findViewById(R.id.web_subtitle)).getText().toString());
        // The client URL-decodes this text and passes it to the page; the unchanged title checked
        // next shows a message that cannot be parsed leaves the page as it was.
        send("evie-message:%7B%22type%22%3A%22details%22%2C%22name%22%3A%22Other%22"); // malformed: ignored
        assertEquals("Welcome to the summit", ((TextView) host.findViewById(R.id.web_title)).getText().toString());

        send(links.get(1)); // viewimage
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        MessageFragment replies = (MessageFragment) send(links.get(2)); // actionpage with a topic
        assertEquals(Endpoints.BASE_URL + "messages/replies?topicId=1&token=token-alice", shadowOf(replies.webView).getLastLoadedUrl());

        MessageFragment compose = (MessageFragment) send(links.get(3)); // actionpage without one
        assertEquals(Endpoints.BASE_URL + "messages/compose?topicId=0&token=token-alice", shadowOf(compose.webView).getLastLoadedUrl());
        // Each actionpage message pushes a new page, so the two above leave two back stack
        // entries.
        assertEquals(2, host.getSupportFragmentManager().getBackStackEntryCount());

        MapFragment2 profile = (MapFragment2) send(links.get(4)); // profilegeneric
        assertEquals(Endpoints.getProfileUrl("p-bob"), profile.url);

        // The conversation link carries a text topic id, which goes into the query as it stands.
        ConversationFragment conversation = (ConversationFragment) send(links.get(5));
        assertEquals(Endpoints.BASE_URL + "messages/conversation?topicId=c1&token=token-alice",
                shadowOf(conversation.webView).getLastLoadedUrl());
    }
}
