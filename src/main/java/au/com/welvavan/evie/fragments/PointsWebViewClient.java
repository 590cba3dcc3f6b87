package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.reply.xchange.replyportal.R;

/**
 * Hides the points page's loading indicator when a page has loaded; a page that fails to load
 * shows the error text instead.
 */
class PointsWebViewClient extends WebViewClient {

    final PointsFragment fragment;

    PointsWebViewClient(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.unregisterHostView(fragment.rootView2);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            view.setVisibility(View.INVISIBLE);
            fragment.rootView2.findViewById(R.id.points_page_error).setVisibility(View.VISIBLE);
            fragment.unregisterHostView(fragment.rootView2);
        }
    }
}
