package com.dorvatia.app.widget.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that removes its view from the layout (GONE) when the animation ends.
 */
public class AnimationHideAdapter implements Animation.AnimationListener {

    protected final View mView;

    public AnimationHideAdapter(View view) {
        mView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
