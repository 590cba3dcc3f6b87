/*
 * Supplies the voting page's view switcher with the text views it flips between, and each call
 * builds a new centred TextView.
 */
package au.com.welvavan.evie.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Makes the voting page's message views: centred text.
 */
class MessageViewFactory implements ViewSwitcher.ViewFactory {

    final VotingFragment fragment;

    MessageViewFactory(VotingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View makeView() {
        TextView text = new TextView(fragment.getActivity());
        text.setGravity(Gravity.CENTER);
        // The value is in scaled pixels, the unit setTextSize uses by default.
        text.setTextSize(20);
        text.setTextColor(0xFF333333);
        // Uses FrameLayout parameters because ViewSwitcher is a FrameLayout, and each view fills
        // it.
        text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return text;
    }
}
