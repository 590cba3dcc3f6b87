package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading bar while a messaging page loads. The pages send their JSON messages as
 * navigations to evie-message:JSON (URL-encoded); those go to the page, and are not loaded.
 */
class MessageWebViewClient extends WebViewClient {

    static final String MESSAGE_SCHEME = "evie-message:";

    final MessageFragment fragment;

    MessageWebViewClient(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(MESSAGE_SCHEME)) {
            return false;
        }
        fragment.handleMessage(Uri.decode(url.substring(MESSAGE_SCHEME.length())));
        return true;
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
