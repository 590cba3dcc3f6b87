/*
 * Hosts a web page for a messaging topic and reacts to JSON messages sent from that page.
 * onCreateView styles the header, enables JavaScript, installs MessageWebViewClient and posts
 * LoadWebRunnable 300 ms later; buildUrl fills the message endpoint with the action, topic id and
 * auth token. handleMessage parses a message and acts on its case-insensitive "type". It opens an
 * image viewer, updates the title and subtitle, pushes a nested MessageFragment or
 * ConversationFragment one level deeper, or opens a profile at the current depth. Unknown types
 * and any failure are ignored.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;

import com.reply.xchange.replyportal.R;

import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

public class MessageFragment extends Fragment {

    WebView webView;
    ProgressBar loadingBar;

    private TextView titleView;
    private TextView subtitleView;
    private String action;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that creates the
     * fragment.
     */
    final Handler handler;

    /**
     * Null until setTopicAndAction is called; a "details" message can replace it, which changes
     * the URL that buildUrl returns afterwards.
     */
    private String topicId;

    public MessageFragment() {
        handler = new Handler();
        depth = 0;
        pageReady = true;
        topicId = null;
    }

    public void setTopicAndAction(String topic, String action) {
        topicId = topic;
        this.action = action;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
    /**
     * Navigation depth; nested pages get depth + 1, while pushFragment receives the current depth.
     */
    private int depth;


    boolean pageReady;

    @Override
    public void onDestroy() {

        // Loading about:blank stops the page when the fragment is destroyed; the catch covers a
        // webView that is still null because no view was ever created.
        try {webView.loadUrl("about:blank");} catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        AppConfig appConfig = AppConfig.getInstance(getActivity());
        View root = inflater.inflate(R.layout.messagingv2, null, false);
        root.setBackgroundColor(0xFFFFFFFF);
        loadingBar = root.findViewById(R.id.web_loading);

        titleView = root.findViewById(R.id.web_title);
        subtitleView = root.findViewById(R.id.web_subtitle);
        subtitleView.setVisibility(View.VISIBLE);
        View details = root.findViewById(R.id.web_details);
        details.setBackgroundColor(appConfig.getColor(8));

        // leave room for the status bar
        if (DeviceUtils.hasTranslucentStatusBar()) {
            int pad = DeviceUtils.dpToPx(10, getActivity());
            details.setPadding(pad, DeviceUtils.getStatusBarHeight(getActivity()) + pad, pad, pad);
        }

        titleView.setTextColor(appConfig.getColor(9));
        subtitleView.setTextColor(appConfig.getColor(9));

        webView = root.findViewById(R.id.web_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));

        webView.setWebViewClient(new MessageWebViewClient(this));
        // buildUrl reads action and topicId when the delayed load runs, so both must be set before
        // then.
        handler.postDelayed(new LoadWebRunnable(this), 300);

        root.findViewById(R.id.web_settings).setVisibility(View.GONE);

        return root;
    }

    final String buildUrl() {

        // Arguments are positional: the endpoint's format string must take the action, the topic
        // id and the token in that order.
        return String.format(Locale.ENGLISH, Endpoints.getMessageUrl(), action, topicId, AppConfig.getAuthToken(getActivity()));
    }

    void handleMessage(String message) {

        try {
            JSONObject jsonObject = new JSONObject(message);
            // Lowercasing with Locale.ROOT makes "ViewImage" match "viewimage" whatever the device
            // locale is.
            String type = jsonObject.getString("type").toLowerCase(Locale.ROOT);

            if (type.equals("viewimage")) {

                String url = jsonObject.getString("url");

                ((ContentHost) getActivity()).viewImage(url);
            }
            else if (type.equals("details")) {

                if (jsonObject.has("topicId")) {

                    topicId = jsonObject.getString("topicId");
                }

                titleView.setText(jsonObject.getString("name"));
                // The subtitle arrives URL-encoded; "Hello%20there" and "Hello+there" both decode
                // to "Hello there".
                subtitleView.setText(URLDecoder.decode(jsonObject.getString("subtitle"), "UTF-8"));
            }
            else if (type.equals("actionpage")) {

                MessageFragment msgFrag = new MessageFragment();
                // Defaults to "0" when no topic id is sent; this local shadows the field, so this
                // fragment's own topic stays unchanged.
                String topicId = jsonObject.has("topicId") ? jsonObject.getString("topicId") : "0";
                msgFrag.setTopicAndAction(topicId, jsonObject.getString("action"));
                msgFrag.setDepth(depth + 1);

                ((ContentHost) getActivity()).pushFragment(msgFrag, depth, true);
            }
            else if (type.equals("profilegeneric")) {

                ((ContentHost) getActivity()).openProfile(
                        getActivity(), jsonObject.getString("profileId"), depth);
            }
            else if (type.equals("conversation")) {

                ConversationFragment msgFrag = new ConversationFragment();
                msgFrag.setData(jsonObject.getString("data"));
                msgFrag.setDepth(depth + 1);

                ((ContentHost) getActivity()).pushFragment(msgFrag, depth, true);

            }
        }
        catch (Exception e) {
            // ignore malformed messages
        }
    }
}
