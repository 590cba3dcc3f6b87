package au.com.welvavan.evie.fragments;

import android.app.Activity;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.downloads.AssetDownloader;

/**
 * Downloads the wayfinding's missing map files with the host's loading text counting them; the
 * loading goes when all are done or one fails.
 */
class AssetDownloadListener extends AssetDownloader {

    final WayfindingSelectorFragment fragment;
    private final Activity activity;

    AssetDownloadListener(WayfindingSelectorFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    protected void onProgress(int done, int total) {
        ((ContentHost) activity).setLoadingText(
                AppConfig.getInstance(activity).getText(AppLog.TEXT_DOWNLOADING) + " " + (done + 1) + "/" + total);
    }

    @Override
    protected void onFinished(boolean success) {
        fragment.hideLoading();
    }
}
