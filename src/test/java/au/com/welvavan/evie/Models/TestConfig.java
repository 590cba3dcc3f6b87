package au.com.welvavan.evie.Models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Lets a test change one named value of the loaded configuration; returns the old one. */
public final class TestConfig {

    public static String putValue(Context context, String name, String value) throws JSONException {
        JSONObject values = AppConfig.getInstance(context).json.getJSONObject("values");
        String old = values.optString(name);
        values.put(name, value);
        return old;
    }
}
