package pl.bclogic.pulsator4droid.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Stand-in for the pulsator4droid PulsatorLayout (not served here): draws expanding, fading rings in the set colour,
 * centred behind its children, driven by a repeating ValueAnimator.
 */
public class PulsatorLayout extends RelativeLayout {
    private static final int RING_COUNT = 3;
    private static final long DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int color = Color.BLUE;

    public PulsatorLayout(Context context) {
        this(context, null);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only RelativeLayout; ring count, duration and colour stay fixed here,
     * where the real layout reads pulse_count, pulse_duration and pulse_color.
     */
    public PulsatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
    }

    /** Starts the pulse, or resumes it where pause() left it. */
    public void start() {
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    /** Freezes the rings where they are. */
    public void pause() {
        animator.pause();
    }

    /** Ends the pulse and clears the rings. */
    public void stop() {
        animator.cancel();
        invalidate();
    }

    public boolean isStarted() {
        return animator.isStarted() && !animator.isPaused();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator.isStarted()) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RING_COUNT; i++) {
                float progress = (animator.getAnimatedFraction() + (float) i / RING_COUNT) % 1f;
                paint.setColor(color);
                paint.setAlpha((int) (Color.alpha(color) * (1 - progress)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
