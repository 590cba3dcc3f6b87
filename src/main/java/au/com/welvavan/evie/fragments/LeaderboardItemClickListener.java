package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.activities.ContentHost;

/**
 * A tap on a row opens that person's profile; the next reload returns to the row.
 */
class LeaderboardItemClickListener implements AdapterView.OnItemClickListener {

    final LeaderboardFragment fragment;

    LeaderboardItemClickListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.pendingScroll = position;
        ((ContentHost) fragment.getActivity()).openProfile(fragment.getActivity(),
                fragment.adapter.getEntry(position).profileId, 0);
    }
}
