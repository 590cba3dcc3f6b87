package au.com.welvavan.evie.Models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Lets a test change one entry of a section of the loaded configuration; returns the old one. */
public final class TestConfig {

    public static Object put(Context context, String section, String name, Object value) throws JSONException {
        JSONObject entries = AppConfig.getInstance(context).json.getJSONObject(section);
        Object old = entries.opt(name);
        entries.put(name, value);
        return old;
    }
}
