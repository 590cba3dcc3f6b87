package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps a network's pages in the social page's web view, with the loading bar while one loads.
 */
class SocialWebViewClient extends WebViewClient {

    final SocialMediaFragment fragment;

    SocialWebViewClient(SocialMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.loadingBar.setVisibility(View.GONE);
    }
}
