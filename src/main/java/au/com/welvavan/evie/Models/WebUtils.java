package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talking to the server: JSON posted and answered, and plain reads.
 */
public class WebUtils {

    /** Opens the address in the browser. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Posts the body as JSON; the JSON answer, or null when the request or the answer fails. */
    public static JSONObject postJson(String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(read(connection), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            AppLog.warn(url + ": " + e.getMessage());
            return null;
        }
    }

    /** The bytes the server answers a GET with; IOException when it answers no 200. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return read(connection);
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
