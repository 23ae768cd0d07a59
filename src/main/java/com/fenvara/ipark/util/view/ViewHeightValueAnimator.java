/*
 * Animates a view's layout height between three values: its height measured at construction, zero,
 * and a height that fills the screen below the toolbar and status bar. The Mode decides which pair
 * of these expand and shrink move between. Each call cancels any running animator and builds a new
 * one that starts from the current measured height.
 */
package com.fenvara.ipark.util.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvara.ipark.R;
import com.fenvara.ipark.util.ViewHelper;

import timber.log.Timber;

public class ViewHeightValueAnimator {

    View mView;
    ValueAnimator mAnimator;
    Mode mMode;
    Context mContext;
    int originalHeight;
    int screenHeight;
    int mDuration;

    public ViewHeightValueAnimator(View view, int duration, Mode mode) {
        mView = view;
        mDuration = duration;
        mMode = mode;
        mContext = mView.getContext();
        // Read only once here, so the view should already be measured. An unmeasured view gives 0,
        // and the restore target becomes zero.
        originalHeight = mView.getMeasuredHeight();
        WindowManager wm = (WindowManager) mView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
    }

    // init animator
    private void init(boolean expand) {
        final int heightFrom = mView.getMeasuredHeight();
        int heightTo = 0;
        // In Expand mode, expand grows to the full target and shrink returns to originalHeight. In
        // Shrink mode, shrink collapses to 0 and expand returns to originalHeight.
        if (expand) {
            switch (mMode) {
                case Expand:
                    int toolbarH = mContext.getResources().getDimensionPixelSize(R.dimen.height_toolbar);
                    int bottomNavH = ViewHelper.getBottomNavHeight(mContext);
                    int statusBarH = ViewHelper.getStatusBarHeight(mContext);
                    Timber.d("toolbarH: %d, bottomNavH: %d, statusBarH: %d, screenH: %d", toolbarH, bottomNavH, statusBarH, screenHeight);
                    // The target is the screen height minus the toolbar and status bar, and the
                    // bottom navigation height is only logged: 1920 - (168 + 72) = 1680.
                    heightTo = screenHeight - (toolbarH + statusBarH);
                    break;
                case Shrink:
                    heightTo = originalHeight;
                    break;
            }
        } else {
            switch (mMode) {
                case Shrink:
                    heightTo = 0;
                    break;
                case Expand:
                    heightTo = originalHeight;
                    break;
            }
        }
        mAnimator = ValueAnimator.ofInt(heightFrom, heightTo);
        mAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                // A LinearLayout child's weight is set to zero so its explicit height is used
                // instead of a share of the leftover space.
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).weight = 0;
                }
                layoutParams.height = val;
                mView.setLayoutParams(layoutParams);
            }
        });
        mAnimator.setDuration(mDuration);
    }

    private void startAnimating(boolean expand) {
        // A reversal cancels the running animator, so only one sets the height.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        init(expand);
        mAnimator.start();
    }

    public void expand() {
        startAnimating(true);
    }

    public void shrink() {
        startAnimating(false);
    }

    public enum Mode {Shrink, Expand }

}
