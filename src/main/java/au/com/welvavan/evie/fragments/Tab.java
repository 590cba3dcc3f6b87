package au.com.welvavan.evie.fragments;

/**
 * The points page's tabs.
 */
enum Tab {
    LEADERBOARD, ACHIEVEMENTS
}
