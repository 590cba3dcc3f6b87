package au.com.welvavan.evie.fragments;

/**
 * The badge's text sizes; the index picks the size in AppLog.TEXT_SIZES.
 */
enum BadgeTextSize {
    SMALL, MEDIUM, LARGE;

    int getIndex() {
        return ordinal();
    }
}
