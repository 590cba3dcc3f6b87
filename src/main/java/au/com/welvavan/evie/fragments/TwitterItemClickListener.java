/*
 * Handles a tap on a feed row: it casts the row's adapter item to a JSON object, stores it in the
 * fragment's tweetJson field, then calls the fragment's openTweetInBrowser.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * A tap on a tweet opens it in the browser.
 */
class TwitterItemClickListener implements AdapterView.OnItemClickListener {

    final SocialMediaFragment fragment;

    TwitterItemClickListener(SocialMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.tweetJson = (JSONObject) parent.getItemAtPosition(position);
        fragment.openTweetInBrowser();
    }
}
