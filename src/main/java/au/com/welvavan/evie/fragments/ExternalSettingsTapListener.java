package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * A tap on the points page's refresh panel reloads the visible tab's page.
 */
class ExternalSettingsTapListener implements View.OnClickListener {

    final PointsFragment fragment;

    ExternalSettingsTapListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        (fragment.tab == Tab.LEADERBOARD ? fragment.leaderboardWebView : fragment.achievementWebView).reload();
    }
}
