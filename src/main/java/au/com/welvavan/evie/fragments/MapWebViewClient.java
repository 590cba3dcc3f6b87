package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends the map page's action URLs to the page instead of loading them, and shows the in-page
 * loading indicator while a page loads.
 */
class MapWebViewClient extends WebViewClient {

    final MapFragment2 fragment;

    MapWebViewClient(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return fragment.onMapAction(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.registerHostView(null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.unregisterHostView(null);
    }
}
