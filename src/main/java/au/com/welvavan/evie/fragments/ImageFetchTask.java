/*
 * A background download of one map image into the media directory. The data goes first to
 * name.part and is renamed to name only after the download returns, so a file under the final name
 * comes only from a finished download. Progress percentages reach the optional loading view, and
 * on success done() runs on the main thread. Subclasses replace url() and done().
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Fetches a map file that is one of the project's media into the media directory, showing the
 * progress in the loading view when there is one; then the map adds the image.
 */
class ImageFetchTask extends AsyncTask<String, Integer, Boolean> {

    final MapFragment fragment;
    final Context context;
    private final String imageName;
    final ANProgressLoadingView loadingView;

    ImageFetchTask(MapFragment fragment, Context context, String imageName, ANProgressLoadingView loadingView) {
        this.fragment = fragment;
        // Keeps the application context rather than the caller's, since the task can outlive the
        // screen that started it.
        this.context = context.getApplicationContext();
        this.imageName = imageName;
        this.loadingView = loadingView;
    }

    String url(String name) {
        // The format string is filled with the project id under Locale.ENGLISH so digits are not
        // localised, and the file name is appended after it.
        return String.format(Locale.ENGLISH, Endpoints.PROJECT_MEDIA_URL, AppConfig.getInstance(context).projectId) + name;
    }

    void done() {
        fragment.scheduleDelayedAdd();
    }

    @Override
    protected void onPreExecute() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(String... names) {
        // A name passed to execute wins, and with no argument the constructor's imageName is used.
        String name = names.length > 0 ? names[0] : imageName;
        File dir = DeviceUtils.getMediaDirectory(context);
        File part = new File(dir, name + ".part");
        try {
            dir.mkdirs();
            WebUtils.download(url(name), part, new WebUtils.Progress() {
                @Override
                public void onProgress(int percent) {
                    publishProgress(percent);
                }
            });
            // The result is the rename's outcome, so a failed rename counts as a failed fetch and
            // done() is skipped.
            return part.renameTo(new File(dir, name));
        } catch (IOException e) {
            AppLog.warn("Map image " + name + ": " + e.getMessage());
            // Removes whatever partial file the failed download left behind.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (loadingView != null) {
            loadingView.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        if (fetched) {
            done();
        }
    }
}
