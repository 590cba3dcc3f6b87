package au.com.welvavan.evie.Models.mapping;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.places.BadgeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the actions a map page sends into MapCallback calls. An action is a navigation to
 * evie-map://NAME?ARGUMENTS, where NAME is the callback's name and the arguments are its parameters
 * by name (a JSON argument is the parameter json).
 */
public class MapBridge {

    /**
     * Compared exactly with Uri.getScheme, so only a lowercase evie-map scheme counts as an
     * action.
     */
    public static final String SCHEME = "evie-map";

    /**
     * The only state kept; each action is forwarded to it synchronously, on the thread that calls
     * handleAction.
     */
    private final MapCallback callback;

    public MapBridge(Context context, int mapId, MapCallback callback, BadgeModel place, Fragment page) {
        this.callback = callback;
    }

    /** Returns false for a URL that is no action; malformed JSON arguments are handled too. */
    public boolean handleAction(String url) {
        Uri uri = Uri.parse(url);
        // A URL without a host, such as evie-map:reload, is not treated as an action either.
        if (!SCHEME.equals(uri.getScheme()) || uri.getHost() == null) {
            return false;
        }
        try {
            // All case labels are lowercase, so the host matches however the page capitalises it.
            switch (uri.getHost().toLowerCase()) {
                case "reload": callback.reload(); break;
                // json(uri) parses the json query parameter; when it is missing it becomes an
                // empty string, which throws JSONException and ends in the catch below without
                // calling the callback.
                case "oncodescanned": callback.onCodeScanned(json(uri)); break;
                case "startbeaconranging": callback.startBeaconRanging(); break;
                case "stopbeaconranging": callback.stopBeaconRanging(); break;
                case "onmaperror": callback.onMapError(); break;
                case "onshowmenu": callback.onShowMenu(); break;
                case "onhidemenu": callback.onHideMenu(); break;
                // Missing string parameters reach the callback as empty strings, not null.
                case "onshare": callback.onShare(arg(uri, "content"), arg(uri, "subject")); break;
                case "onmapready": callback.onMapReady(); break;
                case "onsendemail": callback.onSendEmail(arg(uri, "content"), arg(uri, "subject")); break;
                case "onsearchresult": callback.onSearchResult(arg(uri, "result"), arg(uri, "zoom")); break;
                case "onpageloaded": callback.onPageLoaded(); break;
                case "onopencontent": callback.onOpenContent(json(uri)); break;
                case "onopenplace": callback.onOpenPlace(json(uri)); break;
                case "onopensession": callback.onOpenSession(json(uri)); break;
                case "onopenexhibitor": callback.onOpenExhibitor(json(uri)); break;
                case "onopenprofile": callback.onOpenProfile(json(uri)); break;
                case "onopenlink": callback.onOpenLink(json(uri)); break;
                case "onsendmessage": callback.onSendMessage(arg(uri, "senderName"), arg(uri, "message")); break;
                case "onsavelocation":
                    // The arguments are evaluated left to right, so a bad shareType throws
                    // NumberFormatException before onSaveLocation is called.
                    callback.onSaveLocation(arg(uri, "latString"), shareType(uri), arg(uri, "payloadJson"));
                    break;
                case "onupdatelocation":
                    callback.onUpdateLocation(arg(uri, "latString"), shareType(uri), arg(uri, "payloadJson"));
                    break;
                case "onsharelocation":
                    callback.onShareLocation(arg(uri, "latString"), shareType(uri), arg(uri, "payloadJson"));
                    break;
                case "onaddtocalendar": callback.onAddToCalendar(arg(uri, "name"), arg(uri, "startTimestamp")); break;
                case "onchatmessage": callback.onChatMessage(arg(uri, "senderName"), arg(uri, "message")); break;
                // An evie-map URL with an unknown name is reported as not handled.
                default: return false;
            }
        } catch (JSONException | NumberFormatException e) {
            return true; // an action with a malformed argument is still not a page to load
        }
        return true;
    }

    /**
     * Returns the query parameter as Uri decodes it; when the parameter is absent, it returns an
     * empty string instead.
     */
    private static String arg(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    /**
     * shareType=2 gives 2; an empty or absent shareType gives "" and so a NumberFormatException.
     */
    private static int shareType(Uri uri) {
        return Integer.parseInt(arg(uri, "shareType"));
    }

    private static JSONObject json(Uri uri) throws JSONException {
        return new JSONObject(arg(uri, "json"));
    }
}
