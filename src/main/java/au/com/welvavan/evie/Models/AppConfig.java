package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import au.com.welvavan.evie.Models.places.BadgeModel;
import au.com.welvavan.evie.Models.places.PageHost;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration, read once from the bundled config.json: colours, texts, named values,
 * content items by (type, id) with their values, files, links and parent, and the server setting.
 */
public class AppConfig {

    private static AppConfig instance;

    public String projectId;
    public String keyPrefix;
    public String serverUrl;
    final JSONObject json;

    private AppConfig(JSONObject json) {
        this.json = json;
        projectId = json.optString("projectId");
        keyPrefix = json.optString("keyPrefix");
        serverUrl = json.optString("serverUrl");
        Endpoints.setServerUrl(serverUrl);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            try (InputStream in = context.getAssets().open("config.json")) {
                instance = new AppConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            } catch (Exception e) {
                throw new IllegalStateException("config.json cannot be read", e);
            }
        }
        return instance;
    }

    /** The configured pages the launcher lists. */
    public JSONArray getPages() {
        return json.optJSONArray("pages");
    }

    public int getColor(int index) {
        return Color.parseColor(json.optJSONObject("colors").optString(String.valueOf(index), "#000000"));
    }

    /** An app text by id; empty when none is configured. */
    public String getText(int id) {
        return json.optJSONObject("texts").optString(String.valueOf(id));
    }

    /** A named value such as publicId or badgeReference; empty when none is configured. */
    public String getValue(String name) {
        return json.optJSONObject("values").optString(name);
    }

    JSONObject item(int type, int id) {
        JSONObject item = json.optJSONObject("items").optJSONObject(type + "/" + id);
        return item == null ? new JSONObject() : item;
    }

    /** Value number index of the content item (type, id); empty when it has none. */
    public String getString(int type, int id, int index) {
        JSONObject values = item(type, id).optJSONObject("values");
        return values == null ? "" : values.optString(String.valueOf(index));
    }

    /** File number index of the item; null when it has none. */
    public String getFileName(int type, int id, int index) {
        JSONObject files = item(type, id).optJSONObject("files");
        return files == null ? null : files.optString(String.valueOf(index), null);
    }

    /** The id of the item of entityType that the item links to; 0 when there is no link. */
    public int getLinkedId(int type, int id, int entityType) {
        JSONObject links = item(type, id).optJSONObject("links");
        return links == null ? 0 : links.optInt(String.valueOf(entityType));
    }

    /** The item's parent as "type/id"; type 0 when it has none. */
    public BadgeModel getParent(int type, int id) {
        String[] parent = item(type, id).optString("parent", "0/0").split("/");
        return new BadgeModel(Integer.parseInt(parent[1]), Integer.parseInt(parent[0]));
    }

    /** The configured mappings ("type/id") of that entity. */
    public List<BadgeModel> getMappings(int entity) {
        List<BadgeModel> mappings = new ArrayList<>();
        JSONArray list = json.optJSONObject("mappings").optJSONArray(String.valueOf(entity));
        for (int i = 0; list != null && i < list.length(); i++) {
            String[] mapping = list.optString(i).split("/");
            mappings.add(new BadgeModel(Integer.parseInt(mapping[1]), Integer.parseInt(mapping[0])));
        }
        return mappings;
    }

    /** The query string that names the project and the signed-in user to the server's pages. */
    public String getUrlParameters(Context context) {
        return "projectId=" + Uri.encode(projectId) + "&publicId=" + Uri.encode(getValue("publicId"));
    }

    /** Whether the file is one of the project's media. */
    public boolean hasMedia(String fileName) {
        JSONArray media = json.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            if (media.optString(i).equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public String getPageString(PageHost page, int index) {
        return getString(page.getPageType(), page.getPageId(), index);
    }

    public int getInt(int type, int id, int index) {
        try {
            return Integer.parseInt(getString(type, id, index).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(int type, int id, int index) {
        String value = getString(type, id, index).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    /** The name of the Wi-Fi network the device is on; empty when there is none. */
    public String getLocationName(Context context) {
        WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ssid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
        return ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid;
    }

    /** The body every request to the server starts from: the project and the signed-in user. */
    public static JSONObject getRequestBody(Context context) {
        AppConfig config = getInstance(context);
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", config.projectId);
            body.put("publicId", config.getValue("publicId"));
            body.put("token", getAuthToken(context));
        } catch (JSONException ignored) {
        }
        return body;
    }

    public static String getAuthToken(Context context) {
        return getInstance(context).getValue("token");
    }
}
