/*
 * Draws eight dots in a ring that fades around its circumference and spins while running. A
 * ValueAnimator feeds it an angle from 0 to 360 each second and asks for a redraw on every frame.
 * start and stop flip a running flag that draw checks, so a stopped spinner paints nothing. Alpha
 * and color filter calls have no effect.
 */
package app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.res.ColorRes;
import util.AppContext;

/**
 * 8个圆点组成的转圈动画 Drawable，用于 Loading 加载指示。
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Animator animator;
    /**
     * Read from the application context at construction, so AppContext must be ready before any
     * instance is created.
     */
    private final int color = ContextCompat.getColor(AppContext.getInstance().getContext(), ColorRes.loadingColor);
    private float angle;
    private boolean running;

    @Override
    public int getAlpha() {
        return 255;
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public boolean isRunning() {
        // Reports the animator's state rather than the running flag.
        return this.animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    void setAngle(int angle) {
        this.angle = angle;
    }

    public SpinnerDrawable() {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.color);
        initAnimator();
    }

    private void initAnimator() {
        ValueAnimator rotationAnimator = ValueAnimator.ofInt(0, 360);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                SpinnerDrawable.this.setAngle((Integer) valueAnimator.getAnimatedValue());
                SpinnerDrawable.this.invalidateSelf();
            }
        });
        // -1 repeats forever. With RESTART and an accelerate-decelerate interpolator, each turn
        // slows to a stop at 360 and jumps back to 0, which looks seamless since 0 and 360 are the
        // same angle.
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.setDuration(1000L);
        this.animator = rotationAnimator;
    }

    @Override
    public void start() {
        this.animator.cancel();
        this.running = true;
        this.animator.start();
    }

    @Override
    public void stop() {
        this.animator.cancel();
        this.running = false;
        // The angle is reset and a redraw requested so the empty, stopped state shows at once.
        setAngle(0);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.running) {
            Rect bounds = getBounds();
            canvas.save();
            canvas.rotate(this.angle, bounds.exactCenterX(), bounds.exactCenterY());
            // Dot radius is one eleventh of the width, and each center sits one radius below the
            // top, so the dots touch the top edge; 110px bounds give radius 10 with centers 10px
            // down.
            float width = bounds.width() / 11.0f;
            float centerX = bounds.centerX();
            float circleY = width + bounds.top;
            for (int i = 0; i < 8; i++) {
                canvas.save();
                canvas.rotate(i * 45, bounds.exactCenterX(), bounds.exactCenterY());
                // Each dot in turn is rotated a further 45 degrees and made 12 less opaque, from
                // 255 down to 171 for the eighth.
                this.paint.setColor(ColorUtils.setAlphaComponent(this.color, 255 - (i * 12)));
                canvas.drawCircle(centerX, circleY, width, this.paint);
                canvas.restore();
            }
            canvas.restore();
        }
    }
}
