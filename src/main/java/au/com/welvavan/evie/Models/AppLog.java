/*
 * Static helpers that write messages to the platform log under one tag at debug, warning and error
 * level, plus constants the pages share: badge text sizes and the ids of configured texts.
 */
package au.com.welvavan.evie.Models;

import android.util.Log;

/**
 * The app's log, the badge text sizes, and the ids of the configuration's texts that the pages
 * name.
 */
public class AppLog {

    /**
     * Every message is logged under this tag, so the app's lines can be filtered together.
     */
    private static final String TAG = "Evie";

    /** Badge text sizes in sp, by BadgeTextSize index. */
    public static final float[] TEXT_SIZES = {14, 18, 24};

    /**
     * Each id is a key into the configuration's "texts", read with AppConfig.getText, which
     * returns an empty string when a text is not configured. The ids run from 401 to 430.
     */
    public static final int NO_IMAGES_TEXT = 401;
    public static final int PICKER_TITLE = 402;
    public static final int IMAGE_PROMPT = 403;
    public static final int IMAGE_DESCRIPTION_PROMPT = 404;
    public static final int POINTS_STRING = 405;
    public static final int NO_MAP_MESSAGE = 406;
    public static final int TEXT_PERMISSION_REQUIRED = 407;
    public static final int TEXT_LOCATION_PERMISSION_REASON = 408;
    public static final int TEXT_OK = 409;
    public static final int TEXT_CANCEL = 410;
    public static final int NOTES_HEADING = 411;
    public static final int BACK = 412;
    public static final int FORWARD = 413;
    public static final int REFRESH = 414;
    public static final int COMPOSE_TWEET = 415;
    public static final int TWITTER_FEED = 416;
    public static final int INSTAGRAM = 417;
    public static final int GOOGLE_PLUS = 418;
    public static final int OTHER_NETWORK = 419;
    public static final int TWITTER_NOT_INSTALLED = 420;
    public static final int TEXT_DOWNLOADING = 421;
    public static final int TEXT_EVENT_NOT_FOUND = 422;
    public static final int TEXT_EVENT_TOO_FAR = 423;
    public static final int TEXT_INVALID_QR_CODE = 424;
    public static final int TEXT_WAYFINDING_DESTINATION_HEADER = 425;
    public static final int TEXT_WAYFINDING_EVENT = 426;
    public static final int TEXT_WAYFINDING_SCAN_QR = 427;
    public static final int TEXT_WAYFINDING_SEARCH = 428;
    public static final int TEXT_WAYFINDING_SELECT_DESTINATION = 429;
    public static final int TEXT_WAYFINDING_START_HEADER = 430;

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so logging never receives
        // null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        // The same as error, logged at error level.
        error(message);
    }
}
