package au.com.welvavan.evie.Models.mapping;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Wires a page's refresh panel: a tap reloads the web view, or goes to the listener when one is
 * given.
 */
public class ExternalSettingsView implements View.OnClickListener {

    private final WebView webView;

    public ExternalSettingsView(Context context, WebView webView, View panel, View.OnClickListener listener) {
        this.webView = webView;
        panel.setOnClickListener(listener != null ? listener : this);
    }

    @Override
    public void onClick(View view) {
        webView.reload();
    }
}
