package au.com.zalrano.lib.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Static view helpers: pressed feedback, full screen, a grow/shrink pulse and larger touch areas.
 */
public class ViewUtils {

    /**
     * Dims each view while it is pressed. The listener returns false, so clicks still happen.
     */
    public static void setPressedState(View... views) {
        for (View view : views) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public static void showFullScreen(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Scales the view up to scale and back, over and over, every duration ms; false stops it.
     */
    public static void showGrowShrink(View view, int duration, float scale, boolean animate) {
        if (animate) {
            ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(animation);
        } else {
            view.clearAnimation();
        }
    }

    /**
     * Grows each view's touch area by dp on every side, through its parent's TouchDelegate.
     */
    public static void expandClickableArea(final int dp, View... views) {
        for (final View view : views) {
            final View parent = (View) view.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    int px = (int) Utils.convertDpToPix(dp, view.getResources());
                    Rect rect = new Rect();
                    view.getHitRect(rect);
                    rect.inset(-px, -px);
                    parent.setTouchDelegate(new TouchDelegate(rect, view));
                }
            });
        }
    }
}
