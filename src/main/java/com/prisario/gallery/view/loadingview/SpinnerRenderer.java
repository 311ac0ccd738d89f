/*
 * Draws a spinning arc for a loading indicator. onProgress turns a progress value into start and
 * end angles and a rotation, and drawFrame paints the arc from them. repeatListener carries the
 * angles and a cycle counter across animation repeats so the motion continues. Defaults come from
 * screen density and the current theme's accent color, and the Builder overrides only the sizes,
 * stroke, inset and duration it holds above zero.
 */
package com.prisario.gallery.view.loadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import interpolator.EaseInterpolator;

import app.loading.LoadingDrawableBase;

import theme.ThemeManager;

import app.util2.DensityUtils;

public class SpinnerRenderer extends LoadingDrawableBase {
    private static final Interpolator interpolator = new EaseInterpolator();
    private static final int[] colors = new int[]{
            0xffff0000,
            0xff00ff00,
            0xff0000ff
    };
    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();

    private float radius;
    private float endAngle;
    private float startAngle;
    private float startBase;
    private float endBase;
    private float sweepAngle;
    private float rotation;
    private float strokeWidth;
    private float inset;
    private int color;
    private float cycle;


    private SpinnerRenderer(Context context) {
        super(context);
        initDefaults(context);
        initPaint();
        addAnimatorListener(repeatListener);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    private void syncAngles() {
        startBase = endBase = endAngle;
    }

    private void applyBuilder(Builder builder) {
        // A value of zero or less keeps what initDefaults or the base class set. The radius is
        // recomputed because size, inset or stroke may have changed.
        width = builder.width > 0 ? builder.width : width;
        height = builder.height > 0 ? builder.height : height;
        strokeWidth = builder.strokeWidth > 0 ? builder.strokeWidth : strokeWidth;
        inset = builder.inset > 0 ? builder.inset : inset;
        duration = builder.duration > 0 ? builder.duration : duration;
        initPaint();
        computeRadius(width, height);
    }

    private void initDefaults(Context context) {
        strokeWidth = DensityUtils.dpToPx(context, 2.5f);
        inset = DensityUtils.dpToPx(context, 12.5f);
        color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        computeRadius(width, height);
    }

    /**
     * For example, a 100x100 size with inset 30 gives 50 - 30 = 20. With inset 60 it gives -10,
     * which is raised to ceil(strokeWidth / 2), that is 3 for a 5 px stroke.
     */
    private void computeRadius(float varWidth, float varHeight) {
        float min = Math.min(varWidth, varHeight);
        radius = min / 2 - inset;
        float ceil = (float) Math.ceil(strokeWidth / 2);
        radius = radius < ceil ? ceil : radius;
    }

    private void resetAngles() {
        endBase = 0;
        startBase = 0;
        endAngle = 0;
        startAngle = 0;
    }

    private final Animator.AnimatorListener repeatListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // The next cycle starts where endAngle stopped: both bases and startAngle move to it,
            // so the angles keep growing across repeats.
            syncAngles();
            startAngle = endAngle;
            cycle++;
            // cycle runs from 0 to 4, and cycle / 5 * 1080 equals cycle * 216. Each repeat
            // therefore adds a 216-degree offset, matching the progress * 216 reached at the end
            // of the previous cycle. Wrapping from 4 back to 0 drops 1080 degrees, exactly three
            // turns, so the rotation stays continuous.
            cycle = cycle % 5;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            cycle = 0;
        }
    };

    @Override
    protected void onProgress(float progress) {
        if (progress <= 0.5f) {
            // In the first half, startAngle moves from startBase by the interpolated share of 288
            // degrees while endAngle holds still; the second half does the same for endAngle.
            startAngle = startBase + interpolator.getInterpolation(progress / 0.5f) * (300 - 12);
        }
        if (progress > 0.5f) {
            endAngle = endBase + interpolator.getInterpolation((progress - 0.5f) / 0.5f) * (300 - 12);
        }
        float diff = Math.abs(endAngle - startAngle);
        // When the two angles coincide, the previous sweepAngle is kept rather than set to zero.
        if (diff > 0) {
            sweepAngle = endAngle - startAngle;
        }
        // cycle is a float, so cycle / 5 is not truncated. For example, progress 0.5 in cycle 2
        // gives 108 + 432 = 540 degrees.
        rotation = (progress * 216 + cycle / 5 * 1080);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // Saving and restoring keeps the rotation from leaking into later drawing on the same
        // canvas.
        int saveCount = canvas.save();

        arcBounds.set(bounds);
        // This shrinks the drawable bounds by radius on every side, so a larger radius gives a
        // smaller circle.
        arcBounds.inset(radius, radius);
        canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());
        // Nothing is drawn until onProgress has set a nonzero sweep.
        if (sweepAngle != 0) {
            paint.setColor(color);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void prepare() {
        resetAngles();
    }

    @Override
    protected void applyAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void applyColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static class Builder {
        private Context context;
        private int width;
        private int height;
        private int strokeWidth;
        private int duration;
        private int inset;

        public Builder(Context context) {
            this.context = context;
        }

        public SpinnerRenderer build() {
            SpinnerRenderer renderer = new SpinnerRenderer(context);
            renderer.applyBuilder(this);
            return renderer;
        }
    }
}
