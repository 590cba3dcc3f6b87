package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps pages in the web view and shows the page's loading bar while one loads.
 */
class LoadingWebViewClient extends WebViewClient {

    private final ProgressBar loadingBar;

    LoadingWebViewClient(ProgressBar loadingBar) {
        this.loadingBar = loadingBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loadingBar.setVisibility(View.GONE);
    }
}
