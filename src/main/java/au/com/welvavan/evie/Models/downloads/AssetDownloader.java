package au.com.welvavan.evie.Models.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads the queued files (base address + file name) into the media directory in the background,
 * one after another; onProgress and onFinished are called on the main thread.
 */
public class AssetDownloader {

    private final Context context;
    private final ArrayList<String[]> files = new ArrayList<>();

    public AssetDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addFile(String baseUrl, String fileName) {
        files.add(new String[] {baseUrl, fileName});
    }

    public int getFileCount() {
        return files.size();
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = DeviceUtils.getMediaDirectory(context);
                dir.mkdirs();
                for (int i = 0; i < files.size(); i++) {
                    final int done = i;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(done, files.size());
                        }
                    });
                    String[] file = files.get(i);
                    try {
                        WebUtils.download(file[0] + file[1], new File(dir, file[1]), null);
                    } catch (IOException e) {
                        AppLog.warn("Asset " + file[1] + ": " + e.getMessage());
                        new File(dir, file[1]).delete();
                        main.post(new FinishedRunnable(false));
                        return;
                    }
                }
                main.post(new FinishedRunnable(true));
            }
        }).start();
    }

    /** Tells onFinished on the main thread. */
    private class FinishedRunnable implements Runnable {

        private final boolean success;

        FinishedRunnable(boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            onFinished(success);
        }
    }

    /** Before each file: how many are done of how many. */
    protected void onProgress(int done, int total) {
    }

    /** When all are done, or when one failed. */
    protected void onFinished(boolean success) {
    }
}
