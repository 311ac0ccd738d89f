/*
 * Draws a seek bar as a track plus a filled progress area, optional tick lines and, while pressed,
 * a value label, laid out horizontally or, with the vertical flag, bottom-to-top. Layout is
 * cached: updateBounds turns the view size, padding, thumb aspect ratio and progress into
 * trackRect and progressBounds, and it runs on size changes and on every progress or max change,
 * so onDraw only reads those rectangles. Touch input sets progress absolutely on press and then by
 * relative drag deltas, while setProgress and setProgressAnimation set it from code. No listener
 * is notified of changes.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import app.resources.StyleableIds;

import util.ColorUtils;
import app.util2.DensityUtils;

public class SeekBarNoThumb extends View {

    // 垂直显示
    private boolean vertical = false;
    // 是否绘制刻度
    private boolean showTicks = false;
    /**
     * Upper bound for progress; setProgressInternal, setProgressAnimation and setMax clamp
     * progress into 0..max.
     */
    private int max = 1000;
    private int progress = 0;
    /**
     * Label range for getText; while both are zero, or textMin is not below textMax, no label is
     * drawn.
     */
    private int textMax, textMin;
    /**
     * Recomputed by updateBounds: trackRect is the full track and progressBounds the filled part
     * of it, both in view coordinates.
     */
    private Rect trackRect = new Rect();
    private Rect progressBounds = new Rect();

    /**
     * Position of the last drag point that produced a progress change; drags are applied as deltas
     * from it.
     */
    private PointF lastTouch = new PointF();
    /**
     * Own pressed flag, returned by the isPressed override and set only by touch handling.
     */
    private boolean pressed;

    private Drawable thumb;
    private Drawable thumbOverlay;
    private Drawable progressDrawable;
    /**
     * Track thickness in pixels; when still zero at the first sized layout, updateBounds sets it
     * to a quarter of the view height and keeps that value.
     */
    private int thumbSize = 0;

    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Running progress animation, if any, kept so a new setProgressAnimation call can cancel it
     * first.
     */
    private ObjectAnimator progressAnimator;

    public SeekBarNoThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getResources().obtainAttributes(attrs, StyleableIds.SeekBarNoThumb);
        thumb = ta.getDrawable(StyleableIds.SeekBarNoThumb_thumb);
        thumbOverlay = ta.getDrawable(StyleableIds.SeekBarNoThumb_thumbOverlay);
        progressDrawable = ta.getDrawable(StyleableIds.SeekBarNoThumb_progressDrawable);
        progress = ta.getInt(StyleableIds.SeekBarNoThumb_progress, progress);
        thumbSize = ta.getDimensionPixelOffset(StyleableIds.SeekBarNoThumb_thumbSize, thumbSize);
        max = ta.getInt(StyleableIds.SeekBarNoThumb_max, max);
        vertical = ta.getBoolean(StyleableIds.SeekBarNoThumb_vertical, vertical);
        showTicks = ta.getBoolean(StyleableIds.SeekBarNoThumb_showTicks, showTicks);
        ta.recycle();
        // Re-applies the current enabled flag so thumbOverlay gets the matching drawable state
        // right after the attributes are read.
        setEnabled(isEnabled());
    }

    /**
     * Maps an absolute touch point to progress along the track. Horizontal example: trackRect.left
     * 20, width 360, max 1000, x 200 gives (180 / 360) * 1000 = 500. Values outside the track are
     * clamped by setProgressInternal.
     */
    private void setProgressFromTouch(float x, float y) {
        // In horizontal mode a touch whose x lies between -8 and 8 inclusive is ignored.
        if (!vertical && (x < -8 || x > 8)) {
            setProgressInternal((int) ((x - trackRect.left) / trackRect.width() * max), true);
        } else if (vertical) {
            // Vertical progress grows upward, so the distance is measured from the track bottom.
            setProgressInternal((int) ((trackRect.bottom - y) / trackRect.height() * max), true);
        }
    }

    /**
     * Converts a drag delta into whole progress units and applies it; returns false when the delta
     * is under one unit, so the caller keeps the old lastTouch and small moves add up. Example:
     * track width 360, max 1000, dx 0.3 gives 0.83, truncated to 0.
     */
    private boolean moveProgressBy(float dx, float dy) {
        int moveX = 0;
        if (!vertical) {
            moveX = (int) (dx * max / (trackRect.width()));
        } else {
            // Negated because dragging up gives a negative dy but should raise progress.
            moveX = -(int) (dy * max / (trackRect.height()));
        }
        if (moveX != 0) {
            setProgressInternal(progress + moveX, true);
            return true;
        }
        return false;
    }

    /**
     * Draws 31 evenly spaced horizontal lines from the track top to its bottom; every fifth one
     * (indices 0, 5, ..., 30) spans the full content width, the others only the middle half of it.
     */
    private void drawTicks(Canvas canvas) {
        if (showTicks) {
            // The paint is created once on first use and reused afterwards.
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(1);
                strokePaint.setColor(0xff434347);
            }
            float dx0 = getPaddingLeft();
            float dx1 = getWidth() - getPaddingRight();
            // dx2..dx3 is the centre half: it starts a quarter of the content width in and is half
            // that width long.
            float dx2 = dx0 + ((getWidth() - getPaddingLeft() - getPaddingRight()) / 4.0f);
            float dx3 = dx2 + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
            float dy = trackRect.top;
            float spacing = trackRect.height() / 30f;
            for (int i = 0; i < 31; i++) {
                if (i % 5 == 0) {
                    canvas.drawLine(dx0, dy, dx1, dy, strokePaint);
                } else {
                    canvas.drawLine(dx2, dy, dx3, dy, strokePaint);
                }
                dy += spacing;
            }
        }
    }

    /**
     * A plain drawable is drawn in progressBounds. A LayerDrawable is drawn by layer id: the
     * background layer fills the whole track, and the progress layer uses either level clipping or
     * progressBounds.
     */
    private void drawProgress(Canvas canvas) {
        if (progressDrawable != null) {
            if (!(progressDrawable instanceof LayerDrawable)) {
                progressDrawable.setBounds(progressBounds);
                progressDrawable.draw(canvas);
                return;
            }
            LayerDrawable ld = (LayerDrawable) progressDrawable;
            Drawable d = ld.findDrawableByLayerId(android.R.id.background);
            if (d != null) {
                d.setBounds(trackRect);
                d.draw(canvas);
            }
            d = ld.findDrawableByLayerId(android.R.id.progress);
            if (d != null) {
                // The progress layer's state follows the enabled flag on every draw, so a
                // state-dependent colour updates without extra calls.
                if (!this.isEnabled()) {
                    d.setState(ColorUtils.STATE_DISABLED);
                } else {
                    d.setState(ColorUtils.STATE_ENABLED);
                }
                // A ClipDrawable keeps full-track bounds and reveals its share through the level,
                // 0..10000; for example, progress 250 of 1000 gives level 2500.
                if (d instanceof ClipDrawable) {
                    d.setBounds(trackRect);
                    if (!vertical) {
                        d.setLevel((int) (progress * 10000f / max * trackRect.width() / trackRect.width()));
                    } else {
                        d.setLevel((int) (progress * 10000f / max * trackRect.height() / trackRect.height()));
                    }
                } else {
                    d.setBounds(progressBounds);
                }
                d.draw(canvas);
            }
        }
    }

    /**
     * Drawn only while pressed and when getText yields a label. Vertical mode puts it near the top
     * and horizontally centred; horizontal mode centres it vertically and puts its centre at the
     * smaller of two x positions.
     */
    private void drawText(Canvas canvas) {
        if (isPressed()) {
            String text = getText();
            if (text == null) {
                return;
            }
            // The paint is built once: 20 dp bold white text, centre-aligned so that x is the text
            // centre.
            if (textPaint == null) {
                int dp2px = 20;
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(0xffffffff);
                textPaint.setTextSize(DensityUtils.dpToPx(getContext(), dp2px));
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            float x;
            float y;
            if (vertical) {
                float textSize = textPaint.getTextSize();
                x = getWidth() / 2;
                y = getPaddingTop() + (textSize / 2) + 8;
                y = Math.max(y, -16 - (textSize / 2));
                y = DensityUtils.getBaseline(textPaint, y);
            } else {
                float textWidth = textPaint.measureText(text);
                float maxX = getWidth() - getPaddingRight();
                // Example: width 400, no right padding, text width 40 gives min(400 - 20 - 8, 20 +
                // 16) = 36, so the text centre sits 36 px from the left edge unless the view is
                // too narrow for that.
                x = Math.min(maxX - textWidth / 2 - 8, textWidth / 2 + 16);
                y = DensityUtils.getBaseline(textPaint, getHeight() / 2);
            }
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Clamps to 0..max, stores the value, recomputes bounds and redraws. Touch-driven calls stop
     * early when the clamped value is unchanged; calls from code always redo the layout and
     * redraw.
     */
    private void setProgressInternal(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (fromUser) {
            if (this.progress == progress) {
                return;
            }
        }
        this.progress = progress;
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Skipped while either dimension is zero; onSizeChanged calls it again once the view has a
     * size.
     */
    private void updateBounds(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        if (thumbSize == 0) {
            thumbSize = height / 4;
        }
        // percent stays 0 when max is not positive, so a max of 0 or below yields an empty fill.
        float percent = 0;
        if (max > 0) {
            percent = progress / (max * 1.0f);
        }
        if (!vertical) {
            // The thumb footprint is the content height scaled by the thumb's width/height ratio;
            // the track is shortened by that width and centred, leaving half a thumb at each end.
            // Example: 400 x 40 view, no padding, no thumb gives thumbSize 10, thumbWidth 40,
            // track x 20..380 and y 15..25; progress 500 of 1000 puts progressBounds.right at 200.
            int thumbWidth = height - getPaddingTop() - getPaddingBottom();
            if (thumb != null) {
                thumbWidth = (int) (thumb.getIntrinsicWidth() / (thumb.getIntrinsicHeight() * 1.0f) * thumbWidth);
            }
            trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, thumbSize);
            trackRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - thumbSize) / 2);
            progressBounds.set(trackRect);
            progressBounds.right = (int) (trackRect.left + trackRect.width() * percent);
        } else {
            // Same layout turned upright: the thumb height comes from the content width, and the
            // filled part grows up from the track bottom.
            int thumbHeight = (width - getPaddingLeft() - getPaddingRight());
            if (thumb != null) {
                thumbHeight = (int) (thumb.getIntrinsicHeight() / (thumb.getIntrinsicWidth() * 1.0f) * thumbHeight);
            }
            trackRect.set(0, 0, thumbSize, height - getPaddingTop() - getPaddingBottom() - thumbHeight);
            trackRect.offsetTo((width - thumbSize) / 2, getPaddingTop() + thumbHeight / 2);
            progressBounds.set(trackRect);
            progressBounds.top = (int) (trackRect.bottom - trackRect.height() * percent);
        }
    }

    /**
     * Maps progress linearly onto textMin..textMax, truncates toward zero and adds a plus sign to
     * positive values. Example: range -10..10, progress 750 of 1000 gives -10 + 0.75 * 20 = 5,
     * shown as "+5"; zero shows as "0".
     */
    private String getText() {
        if (textMin == 0 && textMax == 0) {
            return null;
        } else if (textMin >= textMax) {
            return null;
        }
        int text = (int) (textMin + progress / (max * 1.0f) * (textMax - textMin));
        return text > 0 ? ("+" + text) : String.valueOf(text);
    }

    /**
     * Only redraws; it does not touch View's own pressed state, which the isPressed override
     * replaces.
     */
    private void setViewPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Overrides View.isPressed with the flag kept by setViewPressed, which drawText checks.
     */
    public boolean isPressed() {
        return pressed;
    }

    /**
     * The call order sets the stacking: ticks at the back, then the progress layers, then the
     * label on top.
     */
    protected void onDraw(Canvas canvas) {
        drawTicks(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not consume the gesture.
        if (!this.isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setViewPressed(true);
            setProgressFromTouch(event.getX(), event.getY());
            // Anchor for the relative drag deltas that follow.
            lastTouch.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // lastTouch only moves when progress changed, so sub-unit drags accumulate.
            if (moveProgressBy(event.getX() - lastTouch.x, event.getY() - lastTouch.y)) {
                lastTouch.set(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            setViewPressed(false);
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        if (thumbOverlay != null) {
            thumbOverlay.setState(enabled ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
        }

        super.setEnabled(enabled);
    }

    public void setMax(int max) {
        // Values below 1 fall back to 1000. progress is clamped to the new max.
        if (max < 1) max = 1000;
        if (this.max != max) {
            this.max = max;
            if (this.progress > max) this.progress = max;
            // Bounds depend on progress / max, so they are recomputed even when progress itself
            // was not clamped.
            updateBounds(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    }

    @Keep
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    /**
     * Animates from the current value to the clamped target over 800 ms; ObjectAnimator drives the
     * public setProgress setter through the property name "progress". Any running animation is
     * cancelled first, and an equal target starts nothing.
     */
    public void setProgressAnimation(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (progress < 0) progress = 0;
        if (progress > max) progress = max;
        if (this.progress != progress) {
            progressAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
            progressAnimator.setDuration(800);
            progressAnimator.start();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        invalidate();
    }

    /**
     * Only redraws; the new thumb's aspect ratio is used the next time updateBounds runs.
     */
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /**
     * Wraps the overlay for tinting, applies the tint list and reapplies the state for the current
     * enabled flag so the matching colour is chosen; postInvalidate allows a call from any thread.
     */
    public void setThumbOverlayColor(ColorStateList color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(thumbOverlay, color);
            thumbOverlay.setState(isEnabled() ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
            postInvalidate();
        }
    }

    /**
     * Same tinting, but the state is pinned to enabled, so the enabled colour shows whatever the
     * view's enabled flag is.
     */
    public void setThumbOverlayKeepEnabledColor(ColorStateList color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(thumbOverlay, color);
            thumbOverlay.setState(ColorUtils.STATE_ENABLED);
            postInvalidate();
        }
    }

    public interface OnSeekBarChangeListener {
    }

}
