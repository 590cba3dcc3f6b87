/*
 * Checks the social media page: the button strip built from the configuration, the feed list
 * served by the stub server, and the tweet compose button. Compose behaves differently depending
 * on whether Robolectric's package manager reports the Twitter app. installTwitter registers that
 * package and an activity that takes a plain-text send, and the first test calls it before opening
 * the page.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.reply.xchange.replyportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaFragmentTest extends HostTest {

    /** The device gets the Twitter app, with its share activity. */
    private void installTwitter() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        // Registers the package itself, so the page can see the app as installed.
        shadowOf(host.getPackageManager()).installPackage(app);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.twitter.android";
        share.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // Makes a text/plain ACTION_SEND resolve to the composer activity of that package.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
    }

    @Test
    public void stripFromTheConfigurationAndTheFeedFromTheServer() {
        installTwitter();
        SocialMediaFragment page = open("Social media");
        LinearLayout strip = host.findViewById(R.id.social_media_button_holder);
        assertEquals(5, strip.getChildCount()); // 163 is empty: no button
        // Each button's tag holds its configuration key, and buttons keep the keys' order with the
        // empty one left out.
        int[] keys = {160, 161, 162, 164, 165};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], strip.getChildAt(i).getTag());
        }

        // While the feed shows, it is the root layout's first child; a strip tap swaps that child
        // for a web view.
        ListView feed = (ListView) page.rootLayout.getChildAt(0);
        assertEquals(3, feed.getAdapter().getCount());
        // A row tap opens its tweet's address in the browser through ACTION_VIEW.
        shadowOf(feed).performItemClick(2);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://twitter.com/danasilva/status/1004", browser.getDataString());

        // The third button, key 162, loads its page in a web view in place of the feed and shows
        // the back button.
        strip.getChildAt(2).performClick();
        assertEquals("https://m.facebook.com/eviesummit", shadowOf((WebView) page.rootLayout.getChildAt(0)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, host.findViewById(R.id.social_media_back).getVisibility());
    }

    @Test
    public void composeGoesToTheTwitterAppOnlyWhenItIsInstalled() {
        open("Social media");
        host.findViewById(R.id.social_media_compose_tweet).performClick();
        // No package is registered yet, so compose only shows this toast.
        assertEquals("The Twitter app is not installed", ShadowToast.getTextOfLatestToast());
        // Nothing is started while the app is missing.
        assertNull(shadowOf(host).getNextStartedActivity());

        installTwitter();
        host.findViewById(R.id.social_media_compose_tweet).performClick();
        // Once the app is registered, compose targets its package with the hashtag as text.
        Intent compose = shadowOf(host).getNextStartedActivity();
        assertEquals("com.twitter.android", compose.getComponent().getPackageName());
        assertEquals("#EvieSummit", compose.getStringExtra(Intent.EXTRA_TEXT));
    }
}
