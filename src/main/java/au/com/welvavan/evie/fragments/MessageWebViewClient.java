package au.com.welvavan.evie.fragments;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Shows the loading bar while a messaging page loads. The pages send their JSON messages as
 * navigations to evie-message:JSON (URL-encoded); those go to the page, and are not loaded.
 */
class MessageWebViewClient extends LoadingWebViewClient {

    static final String MESSAGE_SCHEME = "evie-message:";

    final MessageFragment fragment;

    MessageWebViewClient(MessageFragment fragment) {
        super(fragment.loadingBar);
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
}
