package au.com.welvavan.evie.fragments;

import android.view.ViewTreeObserver;

/**
 * Once the tab buttons are laid out, puts the page indicator under the current tab, once.
 */
class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PointsFragment fragment;

    IndicatorLayoutListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.achievementButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.slidePageIndicator();
    }
}
