/*
 * Spins an image continuously while rotation is enabled and the view is attached, and draws a
 * fixed ring over it. An ObjectAnimator drives the degrees property through setDegrees, which
 * stores the angle and invalidates; onDraw then rotates the canvas by that angle around the center
 * before drawing the image. Pausing records the play time so the next start resumes at the same
 * angle.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

public class RotationalImageView extends AppCompatImageView {
    /**
     * Set up in the constructor to sweep 0 to 359 degrees every 30000 ms, linearly and repeating
     * forever.
     */
    private ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "degrees", new float[]{0.0F, 359.0F});

    private boolean attached;
    private boolean rotateEnabled;

    private float degrees;
    private long pausedPlayTime;

    private Paint borderPaint;

    public RotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rotationAnimator.setInterpolator(new LinearInterpolator());
        this.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.rotationAnimator.setDuration(30000);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0x33000000);
        borderPaint.setStrokeWidth(getPaddingLeft());
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private void updateAnimation() {
        if (this.rotateEnabled && this.attached) {
            this.startAnimation();
        } else {
            this.pauseAnimation();
        }

    }

    private void pauseAnimation() {
        if (this.rotationAnimator != null && this.rotationAnimator.isRunning()) {
            // cancel resets the animator, so the saved play time is the only record of the angle;
            // stopping at 15000 ms resumes near 179.5 degrees.
            this.pausedPlayTime = this.rotationAnimator.getCurrentPlayTime();
            this.rotationAnimator.cancel();
        }

    }

    private void startAnimation() {
        if (this.rotationAnimator != null && !this.rotationAnimator.isRunning()) {
            this.rotationAnimator.start();
            this.rotationAnimator.setCurrentPlayTime(this.pausedPlayTime);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        this.updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // attached is cleared before updateAnimation so that it pauses instead of starting.
        this.attached = false;
        this.updateAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        canvas.save();
        float degrees = this.degrees;
        float cx = w / 2.0F;
        float cy = h / 2.0F;
        canvas.rotate(degrees, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore, so the ring does not turn; its stroke is as wide as the left
        // padding, and subtracting it keeps the stroke inside the view, e.g. a 200 px view with a
        // 10 px stroke gets radius 95.
        canvas.drawCircle(cx, cy, (Math.min(w, h) - borderPaint.getStrokeWidth()) / 2.0f, borderPaint);
    }

    /**
     * Kept because the animator reaches this setter through the property name degrees rather than
     * a direct call.
     */
    @Keep
    public void setDegrees(float degrees) {
        if (this.degrees != degrees) {
            this.degrees = degrees;
            this.invalidate();
        }

    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            this.updateAnimation();
        }

    }
}
