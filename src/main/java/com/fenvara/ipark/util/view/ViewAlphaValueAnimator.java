/*
 * Fades a view's alpha to fully opaque or fully transparent over a fixed duration, building a
 * fresh ValueAnimator on each show or hide call.
 */
package com.fenvara.ipark.util.view;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewAlphaValueAnimator {

    View mView;
    ValueAnimator mAnimator;
    int mDuration;

    public ViewAlphaValueAnimator(View view, int animDuration) {
        mView = view;
        mDuration = animDuration;
    }

    // init animator
    private void init(boolean show) {
        // Starting from the current alpha lets a fade begin from wherever an earlier one left the
        // view.
        final float alphaFrom = mView.getAlpha();
        final float alphaTo = show ? 1f : 0f;
        mAnimator = ValueAnimator.ofFloat(alphaFrom, alphaTo);
        mAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value straight to the view's alpha.
                float val = (float) valueAnimator.getAnimatedValue();
                mView.setAlpha(val);
            }
        });
        mAnimator.setDuration(mDuration);
    }

    private void startAnimating(boolean show) {
        init(show);
        mAnimator.start();
    }

    public void show() {
        startAnimating(true);
    }

    public void hide() {
        startAnimating(false);
    }

}
