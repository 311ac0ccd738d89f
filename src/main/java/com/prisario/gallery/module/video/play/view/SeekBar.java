/*
 * Custom horizontal or vertical seek bar that reads its look and behaviour from layout attributes.
 * updateRects turns progress and size into track, progress and thumb rectangles, and every draw
 * step reads those rectangles. Touches either jump to the finger (updateFromTouch) or move
 * relative to the current progress edge (dragBy). Both paths end in setProgressValue, which
 * clamps, recomputes the rectangles, redraws and notifies the listener. Horizontal layouts mirror
 * under right-to-left direction. Programmatic changes can be animated through the progressInner
 * property.
 */
package com.prisario.gallery.module.video.play.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import app.gallery.ui.ViewUtils;

import app.res.StyleAttrs;

import app.util2.DensityUtils;
import si.DrawableStates;
import util.Logger;


public class SeekBar extends View {
    protected Paint tickPaint;

    protected Paint textPaint;

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * When true, a touch-down anywhere starts tracking and jumps the progress; when false, only a
     * touch-down inside the thumb starts tracking.
     */
    protected boolean clickDirectly = true;
    /**
     * minValue and maxValue map progress onto the label range in getText; when both are zero, or
     * min is not below max, no label is drawn.
     */
    protected int minValue;
    protected int maxValue;

    protected boolean vertical = false;
    protected boolean drawTicks = false;
    protected int max = 100;
    protected int progress = 0;
    /**
     * Value 1 makes move events jump to the finger position; any other value drags relative to the
     * progress edge.
     */
    protected int touchMode = 0;
    /**
     * Own pressed flag that isPressed and setPressed override, so the framework's pressed state is
     * not consulted.
     */
    protected boolean pressed;
    protected float textSize;

    protected OnSeekBarChangeListener listener;

    protected Drawable thumb;
    protected Drawable thumbOverlay;
    protected int overlayInset = 0;
    protected Drawable progressDrawable;

    protected final Rect trackRect = new Rect();
    protected final Rect progressRect = new Rect();
    protected final Rect thumbRect = new Rect();
    protected final Rect thumbOverlayRect = new Rect();
    protected final Rect bounds = new Rect();
    /**
     * Zero means unset; the first updateRects with a real size fixes it at a quarter of the
     * height, and later size changes keep that value.
     */
    protected int trackThickness = 0;
    protected ObjectAnimator progressAnimator;
    /**
     * Makes the first setProgressAnimated call apply its value directly even when animation is
     * asked for.
     */
    protected boolean initialUpdate = true;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = getResources().obtainAttributes(attrs, StyleAttrs.SeekBar);
        thumb = a.getDrawable(StyleAttrs.SeekBar_thumb);
        thumbOverlay = a.getDrawable(StyleAttrs.SeekBar_thumbOverlay);
        overlayInset = (int) a.getDimension(StyleAttrs.SeekBar_thumbOverlayInset, overlayInset);
        progressDrawable = a.getDrawable(StyleAttrs.SeekBar_progressDrawable);
        progress = a.getInt(StyleAttrs.SeekBar_progress, progress);
        trackThickness = a.getDimensionPixelOffset(StyleAttrs.SeekBar_trackThickness, trackThickness);
        max = a.getInt(StyleAttrs.SeekBar_max, max);
        vertical = a.getBoolean(StyleAttrs.SeekBar_vertical, vertical);
        clickDirectly = a.getBoolean(StyleAttrs.SeekBar_clickDirectly, clickDirectly);
        drawTicks = a.getBoolean(StyleAttrs.SeekBar_drawTicks, drawTicks);
        textSize = a.getDimension(StyleAttrs.SeekBar_textSize, DensityUtils.dpToPxFloat(context, 20.0F));
        touchMode = a.getInt(StyleAttrs.SeekBar_touchMode, touchMode);
        a.recycle();

        // Pushes the initial enabled state onto the thumb overlay drawable through the overridden
        // setEnabled.
        setEnabled(isEnabled()); // sync drawable state

        if (thumb == null) {
            thumb = ViewUtils.createTintedIcon(getContext());
        }

        if (progressDrawable == null) {
            progressDrawable = ViewUtils.createProgressDrawableOf(getContext(), false);
        }

    }

    /**
     * Horizontal touches within 8 px of the thumb are ignored so a press on the thumb does not
     * jump. Example: track left 100, width 800, max 100, x = 500 gives (400 / 800) * 100 = 50; in
     * RTL with right 900 it is also 50. Results outside the track are clamped later in
     * setProgressValue.
     */
    protected void updateFromTouch(float x, float y) {
        if (!vertical) {
            if (x < thumbRect.left - 8 || x > thumbRect.right + 8) {
                int progress;
                if (util.ViewUtils.isRtl(this)) {
                    progress = (int)((trackRect.right - x)/ trackRect.width() * max);
                } else {
                    progress = (int)((x - trackRect.left)/ trackRect.width() * max);
                }
                setProgressValue(progress, true);
                return;
            }
        }
        if (vertical) {
            // Vertical progress grows upward, so distance is taken from the track bottom; touches
            // inside the thumb band change nothing.
            if (y < thumbRect.top || y > thumbRect.bottom) {
                setProgressValue((int) ((trackRect.bottom - y)
                        / trackRect.height() * max), true);
            }
        }
    }

    /**
     * Converts a pixel offset into whole progress steps. Example: dx 12, max 100, track width 800
     * gives round(1.5) = 2. Returns false when the offset is under half a step, leaving progress
     * unchanged.
     */
    protected boolean dragBy(float dx, float dy) {
        int delta;
        if (!vertical) {
            delta = Math.round(dx * max / trackRect.width());
            if (util.ViewUtils.isRtl(this)) {
                delta = -1 * delta;
            }
        } else {
            // Negated because screen y grows downward while progress grows upward.
            delta = -Math.round(dy * max / trackRect.height());
        }

        if (delta != 0) {
            setProgressValue(progress + delta, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws 31 horizontal lines, i = 0 to 30, starting half a thumb below the track top. Every
     * fifth line spans the full padded width, and the rest span only the middle half, from one
     * quarter to three quarters.
     */
    protected void drawTicks(Canvas canvas) {
        if (drawTicks) {
            if (tickPaint == null) {
                tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                tickPaint.setStyle(Paint.Style.STROKE);
                tickPaint.setStrokeWidth(1);
                tickPaint.setColor(0xff434347);
            }
            float tickDrawLong = getPaddingStart();
            float l = getWidth() - getPaddingEnd();
            float s = getPaddingStart() + (getWidth() - getPaddingStart() - getPaddingEnd())/4f;
            float s1 = s + (getWidth() - getPaddingStart() - getPaddingEnd())/2f;

            float y = thumbRect.height()/2f + trackRect.top;
            float step = (trackRect.height() - 2 * y)/30f;
            for (int i = 0;i <= 30; i++) {
                if(i%5 == 0) {
                    canvas.drawLine(tickDrawLong, y, l, y, tickPaint);
                } else {
                    canvas.drawLine(s, y, s1, y, tickPaint);
                }
                y+=step;
            }
        }
    }

    protected void drawProgress(Canvas canvas) {
        if (progressDrawable == null) {
            return;
        }
        // A plain drawable is stretched over the whole track and cannot show the progress amount
        // by itself.
        if (!(progressDrawable instanceof LayerDrawable)) {
            progressDrawable.setBounds(trackRect);
            progressDrawable.draw(canvas);
            return;
        }

        LayerDrawable layers = (LayerDrawable) progressDrawable;

        Drawable page = layers.findDrawableByLayerId(android.R.id.background);
        if (page != null) {
            page.setBounds(trackRect);
            page.draw(canvas);
        }

        Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
        if (progress != null) {
            if (!isEnabled()) {
                progress.setState(DrawableStates.DISABLED);
            } else {
                progress.setState(DrawableStates.ENABLED);
            }

            if (progress instanceof ClipDrawable) {
                progress.setBounds(trackRect);
                if (!vertical) {
                    // ClipDrawable levels run from 0 to 10000. Example: progress 25 of max 100
                    // gives level 2500, revealing a quarter of the track.
                    progress.setLevel((int) (this.progress * 10000f / max));
                } else {
                    progress.setLevel((int) (this.progress * 10000f / max));
                }
            } else {
                // A non-clip progress layer is sized to progressRect, which updateRects already
                // shortened to the current progress.
                progress.setBounds(progressRect);
            }

            progress.draw(canvas);
        }
    }

    /**
     * Shows the mapped value label only while the bar is pressed and getText yields a value. The
     * paint is centre-aligned, so xText is the label's centre.
     */
    protected void drawText(Canvas canvas) {
        if(!isPressed()) {
            return;
        }
        String text = getText();
        if (text == null) {
            return;
        }
        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        float xText;
        float yText;
        if (vertical) {

            float tHeight = textPaint.getTextSize();
            xText = getWidth()/2f;
            float y = getPaddingTop() + tHeight/2 + 8;
            // Keeps the label 16 px above the thumb, but never closer than 8 px to the top
            // padding.
            y = Math.max(y,thumbRect.top - 16 - tHeight/2);
            yText = DensityUtils.getTextBaseline(textPaint,y);
        } else {
            float tWidth = textPaint.measureText(text);
            xText = (getWidth() - getPaddingEnd()) - tWidth/2 - 8;
            // Places the label 16 px right of the thumb, but never past the end padding.
            xText = Math.min(xText, thumbRect.right + 16 + tWidth /2);
            float y = getHeight()/2f;
            yText = DensityUtils.getTextBaseline(textPaint, y);
        }
        canvas.drawText(text, xText, yText, textPaint);
    }

    protected void drawThumbs(Canvas canvas) {
        if (thumb != null) {
            if (!isEnabled()) {
                thumb.setState(DrawableStates.DISABLED);
            } else {
                if (isPressed()) {
                    thumb.setState(DrawableStates.PRESSED);
                } else {
                    thumb.setState(DrawableStates.ENABLED);
                }
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }

        if (thumbOverlay != null) {
            if (!isEnabled()) {
                thumbOverlay.setState(DrawableStates.DISABLED);
            } else {
                if (isPressed()) {
                    thumbOverlay.setState(DrawableStates.PRESSED);
                } else {
                    thumbOverlay.setState(DrawableStates.ENABLED);
                }
            }
            thumbOverlayRect.set(thumbRect);
            // The overlay keeps the thumb's position, shrunk by overlayInset on every side.
            thumbOverlayRect.inset(overlayInset, overlayInset);
            thumbOverlay.setBounds(thumbOverlayRect);
            thumbOverlay.draw(canvas);
        }
    }

    public boolean isVertical() {
        return vertical;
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
     * Maps progress linearly into minValue..maxValue, truncating toward zero. Example: range
     * -50..50 with progress 75 of 100 gives 25, shown as "+25", or "25+" in RTL. A value of -25
     * shows as "-25", or "25-" in RTL.
     */
    protected String getText() {
        if (minValue == 0 && maxValue == 0 || minValue >= maxValue) {
            return null;
        }
        int curr = (int) ((float) progress / max * (maxValue - minValue) + minValue);
        if (curr == 0) {
            return "0";
        }
        if (util.ViewUtils.isRtl(this)) {
            int abs = Math.abs(curr);
            if (curr > 0) {
                return abs + "+";
            } else {
                return abs + "-";
            }
        } else {
            if (curr > 0) {
                return "+" + curr;
            } else {
                return String.valueOf(curr);
            }
        }
    }

    /**
     * Returns the live rectangle that updateRects and drawThumbs rewrite, not a snapshot.
     */
    public Rect getThumbOverLayRect() {
        return thumbOverlayRect;
    }

    public Rect getThumbRect() {
        return thumbRect;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Skipped while either size is zero, before the view has been laid out. Horizontal example:
     * padded area 400x40, square thumb, trackThickness 10: thumb 40 wide, track inset 20
     * left/right and 15 top/bottom. At progress 50 of 100, progressRect.right = 20 + 0.5*360 = 200
     * and the thumb spans 180 to 220.
     */
    protected void updateRects(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        if (trackThickness == 0) {
            trackThickness = height / 4;
        }

        bounds.set(getPaddingLeft(), getPaddingTop(), (width - getPaddingRight()), (height - getPaddingBottom()));

        float progressRatio = 0;
        if (max > 0) {
            progressRatio = (float) progress / (float) max;
        }


        if (!vertical) {
            int trackLength = bounds.height();
            // Thumb height equals the padded height; its width keeps the drawable's intrinsic
            // aspect ratio.
            int thumbLength = thumb != null ? (int) (thumb.getIntrinsicWidth() / (float) thumb.getIntrinsicHeight() * trackLength)
                    : trackLength;
            trackRect.set(bounds);
            // Half-thumb insets let the thumb's centre reach both track ends while staying inside
            // the view.
            trackRect.inset((int) (thumbLength / 2f), (bounds.height() - trackThickness) / 2);
            progressRect.set(trackRect);

            if (util.ViewUtils.isRtl(this)) {
                // In RTL progress fills from the right end, so the left edge moves instead of the
                // right.
                progressRect.left = (int)(trackRect.right - (progressRatio * trackRect.width()));
            } else {
                progressRect.right = (int) (trackRect.left + progressRatio * trackRect.width());
            }
            thumbRect.set(0, 0, thumbLength, trackLength);

            if (util.ViewUtils.isRtl(this)) {
                thumbRect.offsetTo(progressRect.left - (int)(thumbLength / 2f), trackRect.centerY() - thumbRect.height() / 2);
            } else {
                thumbRect.offsetTo(progressRect.right - (int)(thumbLength / 2f), trackRect.centerY() - thumbRect.height() / 2);
            }

        } else {
            int trackLength = bounds.width();
            int thumbLength = thumb != null ? (int) (thumb.getIntrinsicHeight() / (float) thumb.getIntrinsicWidth() * trackLength)
                    : trackLength;

            trackRect.set(bounds);
            trackRect.inset((bounds.width() - trackThickness) / 2, (int) (thumbLength / 2f));
            progressRect.set(trackRect);
            // Vertical fill rises from the bottom, so the top edge marks the progress.
            progressRect.top = (int) (trackRect.bottom - progressRatio * trackRect.height());
            thumbRect.set(0, 0, trackLength, thumbLength);
            thumbRect.offsetTo(trackRect.centerX() - thumbRect.width() / 2, progressRect.top - (int) (thumbLength / 2f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTicks(canvas);
        drawProgress(canvas);
        drawThumbs(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (thumb != null) {
            DrawableCompat.setLayoutDirection(thumb, getLayoutDirection());
        }
        if (thumbOverlay != null) {
            DrawableCompat.setLayoutDirection(thumbOverlay, getLayoutDirection());
        }
        if (progressDrawable != null) {
            DrawableCompat.setLayoutDirection(progressDrawable, getLayoutDirection());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        updateRects(width, height);
    }

    /**
     * Disabled bars return false so the event goes to parents. Enabled bars always claim the
     * event, even a down that misses the thumb, and then only move events while pressed change
     * anything. Any action other than down or move, such as up or cancel, ends tracking if
     * pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (Logger.DEBUG) {
                Log.e("devlog", "onTouchEvent :" + util.ViewUtils.isRtl(this));
            }
            if (clickDirectly) {
                setPressed(true);
                updateFromTouch(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
            } else if (thumbRect.contains((int) event.getX(), (int) event.getY())) {
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressed) {
                if (touchMode == 1) {
                    updateFromTouch(event.getX(), event.getY());
                } else {
                    float touchX;
                    float touchY;
                    if (isVertical()) {
                        // The drag reference is the current progress edge, not the previous touch
                        // point, so each move measures the finger's distance from where the
                        // progress now ends.
                        touchX = progressRect.centerX();
                        touchY = progressRect.top;
                    } else {
                        touchX = (util.ViewUtils.isRtl(this) ? progressRect.left : progressRect.right);
                        touchY = progressRect.centerY();
                    }
                    dragBy(event.getX() - touchX, event.getY() - touchY);
                }
            }

        } else if (pressed) {
            setPressed(false);
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
        return true;
    }

    //setters
    public void setClickDirectly(boolean flag) {
        this.clickDirectly = flag;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (thumbOverlay != null) {
            thumbOverlay.setState(enabled ? DrawableStates.ENABLED : DrawableStates.DISABLED);
        }
        super.setEnabled(enabled);
    }

    /**
     * Values below 1 fall back to 100. Progress above the new max is clamped directly, so the
     * listener is not told about that change.
     */
    public void setMax(int max) {
        if (max < 1) {
            max = 100;
        }
        if (this.max != max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            updateRects(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    /**
     * Goes through the non-animated branch, so it also clears initialUpdate.
     */
    public void setProgress(int progress) {
        setProgressAnimated(progress, false);
    }

    public void setProgressDrawable(Drawable d) {
        this.progressDrawable = d;
        if (progressDrawable != null) {
            DrawableCompat.setLayoutDirection(progressDrawable, getLayoutDirection());
        }
        invalidate();
    }

    /**
     * Animation target for the "progressInner" property; the annotation keeps the setter from
     * being removed, because ObjectAnimator finds it by name at run time.
     */
    @Keep
    public void setProgressInner(int progress) {
        setProgressValue(progress, false);
    }

    public void setProgressAnimated(int progress, boolean animate) {
        // Cancels any running animation and animates from the current value to the target over 800
        // ms. Each frame calls setProgressInner, so listeners hear every step with fromUser false.
        if (animate && !initialUpdate) {
            if (progressAnimator != null
                    && (progressAnimator.isRunning() || progressAnimator.isStarted())) {
                progressAnimator.cancel();
            }
            progressAnimator = ObjectAnimator.ofInt(this, "progressInner", this.progress, progress);
            progressAnimator.setDuration(800);
            progressAnimator.start();
        } else {
            initialUpdate = false;
            setProgressValue(progress, false);
        }
    }

    /**
     * Clamps the value to 0..max. User changes that leave the value the same return early without
     * a callback, while programmatic calls always notify, even when unchanged.
     */
    protected void setProgressValue(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (fromUser && this.progress == progress) {
            return;
        }
        this.progress = progress;
        updateRects(getWidth(), getHeight());
        invalidate();

        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setThumb(Drawable drawable) {
        this.thumb = drawable;
        if (thumb != null) {
            DrawableCompat.setLayoutDirection(thumb, getLayoutDirection());
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        if (thumb != null) {
            // Wrapping and mutating keeps the tint on this bar's own copy instead of every user of
            // the shared drawable; a null thumb is left alone.
            thumb = DrawableCompat.wrap(this.thumb).mutate();
            DrawableCompat.setTintList(thumb, ColorStateList.valueOf(color));
            invalidate();
        }
    }

    public void setThumbColor(ColorStateList colors) {
        if (thumb != null) {
            this.thumb = DrawableCompat.wrap(this.thumb).mutate();
            DrawableCompat.setTintList(thumb, colors);
            invalidate();
        }
    }

    public void setThumbOverlayColor(int color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableCompat.wrap(this.thumbOverlay).mutate();
            DrawableCompat.setTintList(thumbOverlay, ColorStateList.valueOf(color));
            invalidate();
        }
    }

    public void setThumbOverlayColor(ColorStateList colors) {
        if (thumbOverlay != null) {
            this.thumbOverlay = DrawableCompat.wrap(this.thumbOverlay).mutate();
            DrawableCompat.setTintList(thumbOverlay, colors);
            invalidate();
        }
    }
}
