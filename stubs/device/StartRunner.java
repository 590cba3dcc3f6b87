/*
 * The start: does the phone's part under Robolectric (a stand-in for the device). It starts the
 * stub server, does what Android itself would (Picasso's content provider, the Bluetooth LE
 * feature), launches ContentHost, opens the page named by -Dpage, lets the loopers and background
 * tasks settle, saves target/screen.png and prints the texts on screen.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.Endpoints;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private static boolean providerReady;

    @Test
    public void start() throws Exception {
        StubServer server = startServer(8765);
        try {
            ContentHost host = launch();
            String page = System.getProperty("page", "");
            if (!page.isEmpty()) {
                openPage(host, page);
            }
            settle();
            View root = host.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // the first frame starts the view animations, then they end
            endAnimations(root);
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the stub server; port 0 takes a free one and points the app's setting at it. */
    public static StubServer startServer(int port) throws Exception {
        StubServer server = StubServer.start(port);
        if (port == 0) {
            AppConfig.getInstance(RuntimeEnvironment.getApplication()).serverUrl = server.url();
            Endpoints.setServerUrl(server.url());
        }
        return server;
    }

    /** What Android does before the app runs, then the launcher activity. */
    public static ContentHost launch() {
        if (!providerReady) {
            Robolectric.setupContentProvider(PicassoProvider.class, "com.reply.xchange.replyportal.com.squareup.picasso");
            providerReady = true;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return Robolectric.buildActivity(ContentHost.class).setup().get();
    }

    /** Taps the page of that name in the launcher's list. */
    public static void openPage(Activity host, String name) {
        ListView list = find(host.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("No page named " + name);
    }

    /** Lets the main looper, delayed posts and background tasks run for about two seconds. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that class under the root, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void endAnimations(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().setStartTime(-3600000); // long ago: the animation is at its end
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println("[web] " + (web.getLastLoadedUrl() != null || web.getLastLoadDataWithBaseURL() == null
                    ? web.getLastLoadedUrl() : web.getLastLoadDataWithBaseURL().data.replaceAll(".*<body>|</body>.*", "")));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
