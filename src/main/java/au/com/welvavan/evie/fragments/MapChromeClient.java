/*
 * Mirrors the map web view's load progress, from 0 to 100, in the page's loading bar. The bar
 * shows below 100 and hides once progress reaches 100.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the page's loading bar.
 */
class MapChromeClient extends WebChromeClient {

    final MapFragment2 fragment;

    MapChromeClient(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        fragment.loadingBar.setProgress(progress);
        fragment.loadingBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
