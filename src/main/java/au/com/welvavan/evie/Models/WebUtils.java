package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talking to the server: JSON posted and answered, plain reads and downloads.
 */
public class WebUtils {

    /** Opens the address in the browser. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Told how much of a download has arrived, in percent. */
    public interface Progress {
        void onProgress(int percent);
    }

    /** Posts the body as JSON; the JSON answer, or null when the request or the answer fails. */
    public static JSONObject postJson(String url, JSONObject body) {
        try {
            HttpURLConnection connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            fetch(connection, answer, null);
            return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            AppLog.warn(url + ": " + e.getMessage());
            return null;
        }
    }

    /** The bytes the server answers a GET with; IOException when it answers no 200. */
    public static byte[] get(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fetch(open(url), bytes, null);
        return bytes.toByteArray();
    }

    /** Downloads the address into the file, telling the progress when there is a listener. */
    public static void download(String url, File file, Progress progress) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            fetch(open(url), out, progress);
        }
    }

    /** Copies the stream to the end and closes it; progress is told when the length is known. */
    public static void copy(InputStream in, OutputStream out, long length, Progress progress) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            long read = 0;
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                read += n;
                if (progress != null && length > 0) {
                    progress.onProgress((int) (100 * read / length));
                }
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void fetch(HttpURLConnection connection, OutputStream out, Progress progress) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            copy(connection.getInputStream(), out, connection.getContentLength(), progress);
        } finally {
            connection.disconnect();
        }
    }
}
