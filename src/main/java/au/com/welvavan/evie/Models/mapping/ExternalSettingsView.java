package au.com.welvavan.evie.Models.mapping;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows and wires a page's refresh panel: a tap reloads the web view, or goes to the listener when
 * one is given.
 */
public class ExternalSettingsView implements View.OnClickListener {

    private final WebView webView;

    public ExternalSettingsView(Context context, WebView webView, View panel, View.OnClickListener listener) {
        this.webView = webView;
        panel.setOnClickListener(listener != null ? listener : this);
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        webView.reload();
    }
}
