/*
 * Listener for an appear animation: the view it holds is made visible when the animation starts,
 * and the end and repeat events are ignored.
 */
package com.dorvatia.app.widget.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that makes its view visible when the animation starts.
 */
public class AnimationShowAdapter implements Animation.AnimationListener {

    protected final View mView;

    public AnimationShowAdapter(View view) {
        mView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Done at the start, so a view that was hidden or gone can draw the animation's first
        // frames.
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
