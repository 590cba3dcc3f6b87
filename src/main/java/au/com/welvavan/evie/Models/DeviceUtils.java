package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;
import android.webkit.WebView;

import java.io.File;

/**
 * Facts about the device and its screen.
 */
public class DeviceUtils {

    private static final String PREFS = "evie";

    /** The app's theme draws under a translucent status bar wherever the platform has one. */
    public static boolean hasTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** How far content must move down to clear the status bar it is drawn under. */
    public static int getStatusBarOffset(Context context) {
        return hasTranslucentStatusBar() ? getStatusBarHeight(context) : 0;
    }

    /** The web view's own user agent, naming the app too. */
    public static String getUserAgent(WebView webView) {
        return webView.getSettings().getUserAgentString() + " Evie/1.0";
    }

    /** Where the app keeps the files it makes. */
    public static File getStorageDirectory(Context context) {
        return new File(context.getFilesDir(), "storage");
    }

    /** Where the project's media files are kept on the device. */
    public static File getMediaDirectory(Context context) {
        return new File(context.getFilesDir(), "media");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A stored preference; empty when nothing is stored under that key. */
    public static String getPrefString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Stores the value's text under that key. */
    public static void savePref(Context context, String key, Object value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    /** "st", "nd", "rd" or "th" for that position: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st. */
    public static String getOrdinalSuffix(int position) {
        if (position % 100 >= 11 && position % 100 <= 13) {
            return "th";
        }
        switch (position % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
