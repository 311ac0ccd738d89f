/*
 * Draws a horizontal or vertical seek bar whose progress runs from 0 to max, with three tick marks
 * and snapping to the step values 75, 175, 275 and 375. updateLayout turns progress and view size
 * into the bar, progress, thumb and overlay rectangles, and onDraw only paints from those
 * rectangles, so every change of progress or max goes through updateLayout before invalidate. A
 * touch down jumps to the touched spot and snaps with a wide window; moves shift progress by the
 * drag delta; up or cancel snap again with a narrow window. The listener hears start, each
 * progress change and stop.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.StyleableIds;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtils;
import app.util2.DensityUtils;

public class SpeedStepSeekBar extends View {
    private boolean vertical; // Horizontal or vertical seek bar
    private int max; // Maximum value for the progress
    private int progress; // Current progress
    private Drawable thumb; // Drawable for the thumb
    private Drawable thumbOverlay;
    /**
     * Horizontal mode stores the x of the progress end here; vertical mode stores the thumb's
     * horizontal center, not its position along the bar.
     */
    private int thumbCenter; // Thumb center position
    private Drawable progressDrawable; // Drawable for the progress indicator
    private int barThickness; // Thickness of the seek bar
    private OnSeekBarChangeListener listener; // Callback for value change propagation
    /**
     * Press flag read by the isPressed override and set only by setViewPressed; it gates move and
     * up handling in onTouchEvent.
     */
    private boolean pressed;
    private Rect seekBarRect; // Seek bar bounds
    private Rect progressRect; // Progress Indicator bounds
    private Rect thumbRect; // Thumb's bounds
    private Rect thumbOverlayRect;
    /**
     * Point of the last applied drag step; it moves only when moveByDelta changes progress, so
     * sub-step motion accumulates.
     */
    private PointF touchPoint;
    /**
     * Divisor of the padded cross size that gives the thumb size, ignored when aspectLocked; 1
     * makes the thumb as tall as the padded height.
     */
    private float thumbScale;
    private boolean aspectLocked; // Thumb size is half the available size instead of being divided by thumbScale
    private boolean snapToStep; // Snap the value to the nearest step mark on touch actions
    private float dragFactor;    // The drag distance to speed ratio
    private boolean animated;   // Whether the drag factor is derived from the animation duration
    private Drawable pressedOverlay; // Overlay for when the  Thumb is selected
    private boolean clickDirectly; // Click anywhere will provoke the seekbar to jump at that position
    private boolean drawThumb; // Whether to draw the Thumb and the selected overlay
    /**
     * Rebuilt on every size change with three drawables from DrawableRes.tickDrawable.
     */
    private List<Drawable> ticks;// 刻度线
    /**
     * Side, in pixels, of the square bounds given to each tick (7dp).
     */
    private int tickWidth;

    public SpeedStepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = false;
        max = 1000;
        progress = 0;
        seekBarRect = new Rect();
        progressRect = new Rect();
        thumbRect = new Rect();
        thumbOverlayRect = new Rect();
        touchPoint = new PointF();
        thumbScale = 1;
        snapToStep = true;
        dragFactor = 0.02f;
        animated = false;
        clickDirectly = true;
        drawThumb = true;
        barThickness = 0;
        // Attributes override the defaults set above; absent drawables stay null, and each draw
        // path checks for null.
        TypedArray typedArray = getResources().obtainAttributes(attrs, StyleableIds.speedStepSeekBar);
        thumb = typedArray.getDrawable(StyleableIds.speedStepSeekBarThumb);
        thumbOverlay = typedArray.getDrawable(StyleableIds.speedStepSeekBarThumbOverlay);
        progressDrawable = typedArray.getDrawable(StyleableIds.speedStepSeekBarProgress);
        pressedOverlay = typedArray.getDrawable(StyleableIds.speedStepSeekBarPressedOverlay);
        progress = typedArray.getInt(StyleableIds.speedStepSeekBarProgressValue, progress);
        barThickness = typedArray.getDimensionPixelOffset(StyleableIds.speedStepSeekBarBarThickness, barThickness);
        max = typedArray.getInt(StyleableIds.speedStepSeekBarMax, max);
        vertical = typedArray.getBoolean(StyleableIds.speedStepSeekBarVertical, vertical);
        aspectLocked = typedArray.getBoolean(StyleableIds.speedStepSeekBarAspectLocked, false);
        thumbScale = typedArray.getFloat(StyleableIds.speedStepSeekBarThumbScale, 1);
        typedArray.recycle();
        // Re-applies the enabled flag so the thumb overlay's state matches it from the start.
        setEnabled(isEnabled());
        // With animated false this sets dragFactor to 1, so one drag pixel moves progress by max /
        // bar width units.
        setAnimated(false, 100);
        ticks = new ArrayList<>();
        tickWidth = DensityUtils.dp2px(context, 7);
    }


    /**
     * Touches on the thumb (widened by 8px horizontally) leave progress alone, so grabbing the
     * thumb does not make it jump; elsewhere the position maps linearly onto 0..max. Example: bar
     * left 70, width 860, max 375 and x 500 give (430/860)*375 = 187. Points beyond the bar ends
     * fall out of range, and setProgressValue clamps them.
     */
    private void seekToTouch(float x, float y) {
        // Seek to touch position
        if (!vertical && (x < thumbRect.left - 8 || x > thumbRect.right + 8)) {
            setProgressValue(isRtl() ? (int) ((seekBarRect.right - x) / (seekBarRect.width()) * max) : (int) ((x - seekBarRect.left) / (seekBarRect.width()) * max), true);
        } else if (vertical && (y < thumbRect.top || y > thumbRect.bottom)) {
            // The vertical mapping runs over the inset bar, so the bottom end is 0 and the top end
            // is max.
            setProgressValue((int) ((seekBarRect.bottom - y) / (seekBarRect.height()) * max), true);
        }
    }

    /**
     * Converts drag distance to progress units as dx * dragFactor * max / bar width, truncated
     * toward zero. Returns false when nothing changed so the caller keeps the old touch point.
     * With width 860, max 375 and factor 1, a 2px move gives 0.87 → 0, but the next move measured
     * from the same point at 3px gives 1.
     */
    private boolean moveByDelta(float dx, float dy) {
        // Move With delta x and y
        if (seekBarRect.width() == 0 || seekBarRect.height() == 0)
            return false;
        int newProgress;
        // RTL and vertical deltas are negated, so dragging leftward in RTL or upward in vertical
        // mode raises progress.
        if (!vertical)
            newProgress = !isRtl() ? (int) (dx * dragFactor * max / seekBarRect.width()) : -(int) (dx * dragFactor * max / seekBarRect.width());
        else
            newProgress = -(int) (dy * dragFactor * max / seekBarRect.height());
        if (newProgress != 0) {
            setProgressValue(progress + newProgress, true);
            return true;
        }
        return false;
    }

    /**
     * Thumb bounds grown by 40px on each side; this is used only when clickDirectly is false, to
     * decide whether a down starts tracking.
     */
    private boolean isNearThumb(final float x, final float y) {
        // when touch down, it sometimes is it is a little bit out the thumb
        // so we expand the touching area to prevent that
        return x >= (thumbRect.left - 40) && x <= (thumbRect.right + 40) && y >= thumbRect.top - 40 && y <= thumbRect.bottom + 40;
    }


    /**
     * A plain drawable fills progressRect. A LayerDrawable has its background layer stretched over
     * the whole bar, and its progress layer is either clipped by level or stretched over
     * progressRect.
     */
    private void drawProgress(Canvas canvas) {
        // Draw progress
        if (progressDrawable != null) {
            if (!(progressDrawable instanceof LayerDrawable)) {
                progressDrawable.setBounds(progressRect);
                progressDrawable.draw(canvas);
            } else {
                LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;

                // Draw Background
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                if (background != null) {
                    background.setBounds(seekBarRect);
                    background.draw(canvas);
                }
                // Draw Progress
                Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                // This local shadows the progress field, hence this.progress in the level math
                // below.
                if (progress != null) {
                    if (!isEnabled())
                        progress.setState(ColorUtils.STATE_DISABLED);
                    else
                        progress.setState(ColorUtils.STATE_ENABLED);

                    if (progress instanceof ClipDrawable) {
                        progress.setBounds(seekBarRect);
                        // Passes this view's layout direction to the clip layer, which resolves
                        // its gravity with it.
                        DrawableCompat.setLayoutDirection(progress, isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                        // Level runs 0..10000 and is scaled by (width - thumb/2) / width. Example:
                        // progress 375 of 375, width 860 and thumb 100 give 10000 * 810/860 =
                        // 9418.
                        if (!vertical)
                            progress.setLevel((int) ((10000f * this.progress / max) * (seekBarRect.width() - thumbRect.width() / 2) / seekBarRect.width()));
                        else
                            progress.setLevel((int) ((10000f * this.progress / max) * (seekBarRect.height() - thumbRect.height() / 2) / seekBarRect.height()));
                    } else {
                        progress.setBounds(progressRect);
                    }
                    progress.draw(canvas);
                }
            }
        }
    }

    private void drawTicks(Canvas canvas) {
        for (Drawable tick : ticks) {
            tick.draw(canvas);
        }
    }

    /**
     * The pressed overlay is painted first and only while the pressed flag is set, so the thumb
     * and then the thumb overlay paint over it. The thumb and thumbOverlay share thumbRect, while
     * the pressed overlay uses thumbOverlayRect.
     */
    private void drawThumb(Canvas canvas) {
        // Draw Overlay
        if (pressedOverlay != null && isPressed()) {
            if (!isEnabled())
                pressedOverlay.setState(ColorUtils.STATE_DISABLED);
            else
                pressedOverlay.setState(ColorUtils.STATE_PRESSED);
            pressedOverlay.setBounds(thumbOverlayRect);
            pressedOverlay.draw(canvas);
        }

        // Draw thumb
        if (thumb != null) {
            // Any enabled state draws the thumb with STATE_PRESSED; only the enabled flag changes
            // its state.
            if (!isEnabled())
                thumb.setState(ColorUtils.STATE_DISABLED);
            else
                thumb.setState(ColorUtils.STATE_PRESSED);
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);

        }

        if (thumbOverlay != null) {
            if (!isEnabled())
                thumbOverlay.setState(ColorUtils.STATE_DISABLED);
            else
                thumbOverlay.setState(ColorUtils.STATE_PRESSED);
            thumbOverlay.setBounds(thumbRect);
            thumbOverlay.draw(canvas);
        }
    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Pulls progress within 15 of 75, 175, 275 or 375 onto that value; used on touch down.
     * Example: 62 becomes 75 and 100 stays 100.
     */
    private int snapToStepWide(final int progress) {
        if (progress >= 60 && progress <= 90) {
            return 75;
        } else if (progress >= 160 && progress <= 190) {
            return 175;
        } else if (progress >= 260 && progress <= 290) {
            return 275;
        } else if (progress >= 360 && progress <= 390) {
            return 375;
        } else {
            return progress;
        }
    }


    /**
     * Same targets with a 10-unit window, used on up and cancel, so 62 stays 62 but 84 becomes 75.
     */
    private int snapToStepNarrow(int progress) {
        if (progress >= 65 && progress <= 85) {
            return 75;
        } else if (progress >= 165 && progress <= 185) {
            return 175;
        } else if (progress >= 265 && progress <= 285) {
            return 275;
        } else if (progress >= 365 && progress <= 385) {
            return 375;
        } else {
            return progress;
        }
    }

    /**
     * Unlike setProgressValue, this always relayouts and notifies with fromUser true, even when
     * the value is unchanged. The snapping in onTouchEvent depends on that, since it writes the
     * field before calling.
     */
    private void updateProgress(int newProgress) {
        if (newProgress < 0)
            newProgress = 0;
        progress = newProgress > max ? max : newProgress;
        updateLayout(getWidth(), getHeight());
        invalidate();
        // Propagate the value to callback
        if (listener != null)
            listener.onProgressChanged(this, progress, true);
    }

    // Setup the layout
    private void updateLayout(int w, int h) {
        // Skipped until the view has a size; setProgress before the first layout only stores the
        // value, and onSizeChanged lays it out.
        if (w == 0 || h == 0)
            return;

        // A zero thickness is replaced once by a quarter of the first laid-out height and kept
        // afterwards.
        if (barThickness == 0)
            barThickness = h / 4;
        float progressPercent = max > 0 ? (float) progress / (float) max : 0;
        if (!vertical) {
            // Thumb height is the padded height divided by 2 when aspectLocked, else by
            // thumbScale; the thumb width keeps the drawable's intrinsic aspect ratio.
            int thumbHeight = (int) ((float) (h - getPaddingTop() - getPaddingBottom()) / (aspectLocked ? 2 : thumbScale));
            int thumbSize = thumbHeight;
            if (thumb != null)
                thumbSize = (int) ((float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight() * thumbHeight);
            int progressRightMargin = thumbSize / 2;
            // The bar is shortened by one thumb width and shifted half a thumb inward, so a thumb
            // centered on either end stays inside the padding. Example: w 1000, side padding 20
            // and thumb 100 give a bar from 70 to 930, 860 wide; at 50% progress the end is 500
            // and thumbRect.left is 450.
            int width = w - getPaddingLeft() - getPaddingRight() - thumbSize;
            seekBarRect.set(0, 0,width , barThickness);
            seekBarRect.offsetTo(getPaddingLeft() + thumbSize / 2, (h - barThickness) / 2);
            progressRect.set(seekBarRect);
            // In RTL, progressRect.left becomes left + width * (1 - progress/max), so the thumb
            // travels from right to left as progress rises.
            if (isRtl()) {
                float reversePercent = 1 - (((float) progress) / max);
                progressRect.left = (int) (seekBarRect.left + seekBarRect.width() * reversePercent);
                progressRect.right = seekBarRect.right;

            } else {
                progressRect.right = (int) (seekBarRect.left + seekBarRect.width() * progressPercent);
            }
            int progressEnd = isRtl() ? progressRect.left : progressRect.right;
            thumbRect.set(0, 0, thumbSize, thumbHeight);
            thumbRect.offsetTo(progressEnd - progressRightMargin, (h - thumbRect.height()) / 2);
            thumbCenter = progressEnd;
            // The pressed overlay spans the full padded height, takes its width from its own
            // intrinsic aspect ratio, and is centered on the progress end.
            int thumbOverlayHeight = h - getPaddingTop() - getPaddingBottom();
            int thumbOverlaySize = thumbOverlayHeight;
            if (pressedOverlay != null)
                thumbOverlaySize = (int) ((float) pressedOverlay.getIntrinsicWidth() / (float) pressedOverlay.getIntrinsicHeight() * thumbOverlayHeight);
            thumbOverlayRect.set(0, 0, thumbOverlaySize, thumbOverlayHeight);
            thumbOverlayRect.offsetTo(progressEnd - thumbOverlaySize / 2, (h - thumbOverlayRect.height()) / 2);
        } else {
            // Vertical mode swaps the axes: the bar is shortened by the thumb height, progress
            // fills upward from the bottom, and the thumb is centered horizontally.
            int thumbWidth = (int) ((float) (w - getPaddingLeft() - getPaddingRight()) / (aspectLocked ? 2 : thumbScale));
            int thumbSize = thumbWidth;
            if (thumb != null)
                thumbSize = (int) ((float) thumb.getIntrinsicHeight() / thumb.getIntrinsicWidth() * thumbWidth);
            int progressBottomMargin = thumbSize / 2;
            seekBarRect.set(0, 0, barThickness, h - getPaddingTop() - getPaddingBottom() - thumbSize);
            seekBarRect.offsetTo((w - barThickness) / 2, getPaddingTop() + thumbSize / 2);
            progressRect.set(seekBarRect);
            progressRect.top = (int) (seekBarRect.bottom - seekBarRect.height() * progressPercent);
            thumbRect.set(0, 0, thumbWidth, thumbSize);
            thumbRect.offsetTo((w - thumbRect.width()) / 2, progressRect.top - progressBottomMargin);
            thumbCenter = (w - thumbRect.width()) / 2 + thumbWidth / 2;
            int thumbOverlayWidth = w - getPaddingLeft() - getPaddingRight();
            int thumbOverlaySize = thumbOverlayWidth;
            if (pressedOverlay != null)
                thumbOverlaySize = (int) ((float) pressedOverlay.getIntrinsicHeight() / (float) pressedOverlay.getIntrinsicWidth() * thumbOverlayWidth);

            // Here the overlay rect takes the full padded width, while thumbOverlaySize only sets
            // its height.
            thumbOverlayRect.set(0, 0, thumbOverlayWidth, thumbOverlaySize);
            thumbOverlayRect.offsetTo((w - thumbOverlayRect.width()) / 2, progressRect.top - thumbOverlaySize / 2);
        }
    }

    /**
     * Only this view's own flag is set, and the framework's pressed state is not touched; the
     * redraw shows or hides the pressed overlay.
     */
    private void setViewPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    /**
     * Set whether dragging is animated; when it is, the drag factor is derived
     * from the seek bar width and the given duration
     *
     * @param animated value
     * @param duration duration used to compute the drag factor
     */
    public void setAnimated(boolean animated, long duration) {
        this.animated = animated;
        if (animated) {
            // Uses the current bar width, so a call before layout sees width 0 and falls back to
            // 0.3. Example: width 860 and duration 100 give 860, capped at 1.
            float mm = seekBarRect.width() * 100 / (duration * 1.0f);
            mm = Math.min(mm, 1f);
            dragFactor = mm == 0 ? 0.3f : mm;
        } else
            dragFactor = 1;
    }

    public int getMax() {
        return max;
    }

    /**
     * Get current progress
     *
     * @return int value
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Get the progress drawable
     *
     * @return Drawable
     */
    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Get the seek bar width
     *
     * @return int
     */
    public int getSeekBarWidth() {
        return seekBarRect.width();
    }

    /**
     * Get The Thumb center position
     *
     * @return int
     */
    public int getThumbCenter() {
        return thumbCenter;
    }

    /**
     * Is viewSeekBar pressed
     *
     * @return boolean
     */
    @Override
    public boolean isPressed() {
        // Reports the flag set by setViewPressed instead of the framework pressed state, so
        // drawThumb shows the overlay only during tracking.
        return pressed;
    }

    /**
     * Set the value and adjust Progress based on that value
     *
     * @param newValue value to set
     */
    protected void setProgressValue(int newValue, boolean fromUser) {
        if (newValue < 0)
            newValue = 0;
        if (newValue > max)
            newValue = max;
        // User updates to the same value are dropped without relayout or callback; programmatic
        // ones always relayout and notify with fromUser false.
        if (fromUser && progress == newValue)
            return;
        progress = newValue;
        updateLayout(getWidth(), getHeight());
        invalidate();
        // Propagate the value to callback
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The call order sets the stacking: progress first, then ticks over it, then the thumb on
        // top.
        drawProgress(canvas);
        drawTicks(canvas);
        if (drawThumb)
            drawThumb(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Layout runs first because the tick positions read seekBarRect.
        updateLayout(w, h);
        ticks.clear();
        for (int i = 0; i < 3; i++) {
            Drawable tickDrawable = getResources().getDrawable(DrawableRes.tickDrawable);
            // Ticks sit at 75/375, 175/375 and 275/375 of the bar, measured from the right in RTL;
            // these match the snap values 75, 175 and 275 when max is 375. Example: left 70, width
            // 860 and i = 0 give x = 70 + 172 = 242.
            int x = isRtl() ? (seekBarRect.right - seekBarRect.width() * (i * 100 + 75) / 375) : (seekBarRect.left + seekBarRect.width() * (i * 100 + 75) / 375);
            // Each tick is a tickWidth square centered on the view's vertical middle; ticks are
            // not moved when progress changes.
            tickDrawable.setBounds(x - tickWidth / 2, getHeight() / 2 - tickWidth / 2, x + tickWidth / 2, getHeight() / 2 + tickWidth / 2);
            ticks.add(tickDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the gesture go to the parents.
        if (!isEnabled())
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With clickDirectly any down starts tracking; otherwise only a down near the thumb
            // does, and a down elsewhere leaves pressed false so its moves and up are ignored.
            if (clickDirectly) {
                setViewPressed(true);
                seekToTouch(event.getX(), event.getY());
                if (snapToStep) {
                    // Snaps after the seek; onProgressChanged may fire for the seek and again for
                    // the snap, both before onStartTrackingTouch.
                    progress = snapToStepWide(progress);
                    updateProgress(progress);
                }
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                touchPoint.set(event.getX(), event.getY());
            } else {
                if (isNearThumb(event.getX(), event.getY())) {
                    setViewPressed(true);
                    seekToTouch(event.getX(), event.getY());
                    if (snapToStep) {
                        progress = snapToStepWide(progress);

                        updateProgress(progress);
                    }
                    if (listener != null)
                        listener.onStartTrackingTouch(this);
                    touchPoint.set(event.getX(), event.getY());
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressed) {
                if (moveByDelta(event.getX() - touchPoint.x, event.getY() - touchPoint.y))
                    touchPoint.set(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // Up and cancel snap and report stop only when the down started tracking.
            if (!pressed)
                return true;
            setViewPressed(false);
            if (snapToStep) {
                // The window is narrower than on down, so values dragged near a step but more than
                // 10 away from it stay put.
                progress = snapToStepNarrow(progress);
                updateProgress(progress);
            }
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Set click Directly
     *
     * @param clickDirectly value
     */
    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    /**
     * 显示隐藏进度滑块
     *
     * @param drawThumb value
     */
    public void setDrawThumb(boolean drawThumb) {
        this.drawThumb = drawThumb;
        postInvalidate();
    }

    /**
     * @param enabled value
     */
    @Override
    public void setEnabled(boolean enabled) {
        // thumbOverlay's state is updated here; the other drawables get their state at each draw.
        if (this.thumbOverlay != null)
            this.thumbOverlay.setState(enabled ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
        super.setEnabled(enabled);
    }

    /**
     * Set the maximum value limit
     *
     * @param max value
     */
    public void setMax(int max) {
        // Values below 1 fall back to 1000, and progress is clamped without a listener callback.
        if (max < 1) max = 1000;
        if (this.max == max)
            return;
        this.max = max;
        if (progress > max)
            progress = max;
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Set the onSeekBarChangeListener to pass the progress
     *
     * @param onSeekBarChangeListener listener
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.listener = onSeekBarChangeListener;
    }

    /**
     * Set the progress of the seek bar
     *
     * @param progress value
     */
    @Keep
    public void setProgress(int progress) {
        setProgressValue(progress, false);
    }

    /**
     * Set progress drawable
     *
     * @param progressDrawable drawable
     */
    public void setProgressDrawable(Drawable progressDrawable) {
        // No relayout is needed, since drawProgress sets bounds at draw time from the existing
        // rects.
        this.progressDrawable = progressDrawable;
        invalidate();
    }

    /**
     * Set the thumb image
     *
     * @param thumb drawable
     */
    public void setThumb(Drawable thumb) {
        // Only invalidates; the new thumb is drawn in the current thumbRect until the next
        // updateLayout recomputes the size from its aspect ratio.
        this.thumb = thumb;
        invalidate();
    }

    /**
     * Changes the Thumb Overlay color
     *
     * @param list color list
     */
    public void setThumbOverlayColor(ColorStateList list) {
        // Both overlays are replaced by tint wrappers: the thumb overlay takes the given list,
        // while the pressed overlay is tinted with ColorRes.thumbPressedOverlay whatever the list
        // holds.
        if (thumbOverlay != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(wrapDrawable, list);
            this.thumbOverlay = wrapDrawable;
            this.thumbOverlay.setState(isEnabled() ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
            postInvalidate();
        }
        if (pressedOverlay != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(pressedOverlay);

            DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(getResources().getColor(ColorRes.thumbPressedOverlay)));
            this.pressedOverlay = wrapDrawable;
            this.pressedOverlay.setState(isEnabled() ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
            postInvalidate();
        }
    }

    /**
     * Like setThumbOverlayColor for the thumb overlay only, but its state is set to enabled
     * whatever isEnabled reports.
     */
    public void setThumbOverlayKeepEnabledColor(ColorStateList list) {
        if (thumbOverlay != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(wrapDrawable, list);
            this.thumbOverlay = wrapDrawable;
            this.thumbOverlay.setState(ColorUtils.STATE_ENABLED);
            postInvalidate();
        }
    }

    /**
     * 外部调用，方便监听进度拖动事件
     */
    public interface OnSeekBarChangeListener {
        /**
         * Called on a down that starts tracking, after any progress changes from the seek and
         * snap.
         */
        void onStartTrackingTouch(SpeedStepSeekBar seekBar);

        /**
         * Called on up or cancel only when the down started tracking, after the narrow snap.
         */
        void onStopTrackingTouch(SpeedStepSeekBar seekBar);

        /**
         * fromUser is true for touch seeks, drags and snaps, and false for setProgress.
         */
        void onProgressChanged(SpeedStepSeekBar seekBar, int progress, boolean fromUser);
    }
}
