/*
 * A mutable holder of one leaderboard row's values, set field by field after construction, which
 * records only the page.
 */
package au.com.welvavan.evie.fragments;

/**
 * One row of the leaderboard.
 */
class LeaderboardEntry {

    final LeaderboardFragment fragment;
    String profileId;
    String displayName;
    String imageUrl;
    int points;
    int achievementCount;
    int position;

    LeaderboardEntry(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
