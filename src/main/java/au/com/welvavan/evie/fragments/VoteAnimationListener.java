package au.com.welvavan.evie.fragments;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * At the end of a toggle the animated views go back to rest and the page takes the layout of the
 * state reached.
 */
class VoteAnimationListener extends AnimatorListenerAdapter {

    final VotingFragment fragment;

    VoteAnimationListener(VotingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : new View[] {fragment.scrollView, fragment.continueButton, fragment.messageHolder, fragment.skipButton}) {
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setRotation(0);
        }
        fragment.setLayoutState(fragment.expanded);
    }
}
