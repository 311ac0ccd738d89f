/*
 * Draws a rotary knob whose thumb turns through a 240 degree sweep as progress goes from 0 to max,
 * ringed by tick drawables colored by how far progress reaches. init reads styled attributes,
 * onMeasure makes the view square, and onSizeChanged places knobBounds and tickBounds, which
 * drawing and touch handling both rotate around. A drag turns the angle swept around the knob
 * center into a progress change snapped to step.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.res.ColorRes;
import app.resources.StyleableIds;

import util.ColorUtils;

public class RotateCircleView extends View {
    private Drawable thumbDrawable;
    private Drawable thumbIndicatorDrawable;
    /**
     * One tick drawable is shared by every tick, so its state, color and bounds are reset before
     * each tick is drawn.
     */
    private Drawable tickDrawable;
    private int inset;
    private boolean pressed;
    /**
     * Anchor for the next drag angle; during a drag it moves only when progress actually changes.
     */
    private float touchX;
    private float touchY;
    private int tickCount;
    private int max;
    private int progress;
    private int progressColor;
    private int idleColor;
    private int highlightColor;
    private int step;
    private Rect knobBounds;
    private Rect tickBounds;
    /**
     * Scratch vectors reused by angleBetween instead of being allocated per touch event.
     */
    private PointF startVector;
    private PointF endVector;

    public RotateCircleView(Context context, AttributeSet attr) {
        super(context, attr);
        this.max = 100;
        this.progress = 0;
        this.step = 1;
        this.inset = 0;
        this.tickCount = 17;
        this.startVector = new PointF();
        this.endVector = new PointF();
        // Defaults are set before init, which passes each one as the fallback for its styled
        // attribute.
        this.init(context, attr);
    }

    public RotateCircleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.max = 100;
        this.progress = 0;
        this.step = 1;
        this.inset = 0;
        this.tickCount = 17;
        this.startVector = new PointF();
        this.endVector = new PointF();
        this.init(context, attr);
    }

    // Signed angle in degrees between the two points as seen from the center
    private float angleBetween(float cx, float cy, float px1, float py1, float px2, float py2) {
        float x1 = px1 - cx;
        float y1 = py1 - cy;
        float x2 = px2 - cx;
        float y2 = py2 - cy;
        float len1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
        float len2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
        float prod = len1 * len2;
        if (prod == 0.0F) {
            // A point on the center has no direction, so 0 is returned instead of
            // dividing by zero.
            return 0.0F;
        } else {
            float dot = x1 * x2 + y1 * y2;
            float cosTheta = dot / prod;
            float angle = (float) Math.toDegrees((float) Math.acos(cosTheta));
            this.startVector.set(x1, y1);
            this.endVector.set(x2, y2);
            PointF start = this.startVector;
            // acos alone gives 0 to 180 degrees; the cross product adds the sign and is positive
            // for a clockwise turn on screen because y grows downward. Example: center (0,0), from
            // (10,0) to (0,10) gives dot 0, 90 degrees and cross 100, so +90.
            float cross = start.x * this.endVector.y - start.y * this.endVector.x;
            if (cross < 0.0F) {
                angle = -angle;
            }

            return angle;
        }
    }

    private void drawTicks(Canvas canvas, boolean enabled) {
        if (this.tickDrawable != null) {
            float cx = (float)this.knobBounds.centerX();
            float cy = (float)this.knobBounds.centerY();
            // With the default 17 ticks the spacing is 240/16 = 15 degrees; progress 50 of 100
            // gives 120 degrees, so ticks 0 through 8 count as progressed.
            float subTickAngle = 240.0F / (float)(this.tickCount - 1);
            float progressedTickAngle = 240.0F * (float)this.progress / (float)this.max;

            for(int i = 0; i < this.tickCount; ++i) {
                float tickAngle = (float)i * subTickAngle;
                canvas.save();
                // The tick sits left of the knob, so rotating by tickAngle - 30 spreads the ticks
                // from 30 degrees below the left side, over the top, to 30 degrees below the right
                // side.
                canvas.rotate(tickAngle - 30.0F, cx, cy);
                int progressColor;
                // Progressed ticks take highlightColor when disabled and progressColor when
                // enabled; at progress 0 every tick, the first included, falls to the idle branch.
                if (!enabled && tickAngle <= progressedTickAngle && progressedTickAngle != 0.0F) {
                    this.tickDrawable.setState(ColorUtils.STATE_DISABLED);
                    progressColor = this.highlightColor;
                    Drawable drawable = this.tickDrawable;
                    // A GradientDrawable is filled with the color directly; any other drawable is
                    // tinted with an SRC_ATOP color filter.
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable)drawable).setColor(progressColor);
                    } else {
                        this.tickDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (progressedTickAngle != 0.0F && !(tickAngle > progressedTickAngle)) {
                    this.tickDrawable.setState(ColorUtils.STATE_SELECTED);
                    progressColor = this.progressColor;
                    Drawable drawable = this.tickDrawable;
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable)drawable).setColor(progressColor);
                    } else {
                        this.tickDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    this.tickDrawable.setState(ColorUtils.STATE_EMPTY);
                    progressColor = this.idleColor;
                    Drawable drawable = this.tickDrawable;
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable)drawable).setColor(progressColor);
                    } else {
                        this.tickDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                this.tickDrawable.setBounds(this.tickBounds);
                this.tickDrawable.draw(canvas);
                canvas.restore();
            }
        }

    }

    private void drawKnob(Canvas canvas, boolean enabled) {
        // Maps progress to 0..240 degrees and offsets by -120, so the thumb turns from -120 at 0
        // to +120 at max and is unrotated at half of max, the same 240 degree sweep as the ticks.
        float degrees = 240.0F * (float)this.progress / (float)this.max;
        float cx = (float)this.knobBounds.centerX();
        float cy = (float)this.knobBounds.centerY();
        canvas.save();
        canvas.rotate(degrees - 120.0F, cx, cy);
        if (this.thumbDrawable != null) {
            this.thumbDrawable.setState(enabled ? (this.pressed ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_EMPTY) : ColorUtils.STATE_DISABLED);
            this.thumbDrawable.setBounds(this.knobBounds);
            this.thumbDrawable.draw(canvas);
        }

        if (this.thumbIndicatorDrawable != null) {
            this.thumbIndicatorDrawable.setColorFilter(enabled ? this.progressColor : this.highlightColor, PorterDuff.Mode.SRC_ATOP);
            this.thumbIndicatorDrawable.setBounds(this.knobBounds);
            this.thumbIndicatorDrawable.draw(canvas);
        }

        canvas.restore();
    }

    private boolean updateProgress(float x, float y) {
        // Dividing by 180 makes half a turn equal to max; with max 100, an 18 degree clockwise
        // drag gives 0.1 and diff 10, and the same drag anticlockwise gives -10.
        float angle = this.angleBetween((float)this.knobBounds.centerX(), (float)this.knobBounds.centerY(), this.touchX, this.touchY, x, y) / 180.0F;
        int old = this.progress;
        // The cast truncates, so a drag worth less than one unit gives diff 0; the anchor then
        // stays put and further movement keeps adding up until it crosses a unit.
        int diff = (int)(angle * (float)this.max);
        int newProgress = old + diff;
        newProgress = Math.min(Math.max(0, newProgress), this.max);
        // Snaps to the nearest multiple of step after clamping; with step 5, 23 becomes 25 and 22
        // becomes 20.
        int progressStepped = Math.round((float) newProgress / this.step);
        newProgress = progressStepped * this.step;
        // True only on a real change, which tells the move handler to shift the anchor and redraw.
        if (newProgress != old) {
            this.progress = newProgress;
            return true;
        } else {
            return false;
        }
    }

    private void init(Context context, AttributeSet attr) {
        this.tickBounds = new Rect();
        this.knobBounds = new Rect();
        // These colors are the defaults kept when attr is null or an attribute is missing.
        this.progressColor = context.getResources().getColor(ColorRes.defaultProgressColor);
        this.idleColor = Color.BLACK;
        this.highlightColor = -11711155;
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, StyleableIds.RotateCircleView);
            this.thumbDrawable = a.getDrawable(StyleableIds.RotateCircleView_thumb);
            this.thumbIndicatorDrawable = a.getDrawable(StyleableIds.RotateCircleView_thumbIndicator);
            this.tickDrawable = a.getDrawable(StyleableIds.RotateCircleView_tick);
            this.progressColor = a.getColor(StyleableIds.RotateCircleView_progressColor, this.progressColor);
            this.idleColor = a.getColor(StyleableIds.RotateCircleView_idleColor, this.idleColor);
            this.highlightColor = a.getColor(StyleableIds.RotateCircleView_highlightColor, this.highlightColor);
            this.inset = (int)a.getDimension(StyleableIds.RotateCircleView_inset, (float)this.inset);
            this.tickCount = a.getInt(StyleableIds.RotateCircleView_tickCount, this.tickCount);
            this.max = a.getInt(StyleableIds.RotateCircleView_max, this.max);
            this.progress = a.getInt(StyleableIds.RotateCircleView_progress, this.progress);
            this.step = a.getInt(StyleableIds.RotateCircleView_step, this.step);
            // recycle hands the TypedArray back for reuse, so it must not be read after this.
            a.recycle();
        }

    }

    // The view is measured as a square sized by the resulting width
    private int[] computeMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        int widthMode;
        int width;
        int widthSize;
        // Only an AT_MOST spec with a thumb drawable is resolved from intrinsic sizes, and this
        // path also reads tickDrawable, so it must be set as well. Each side adds half a tick
        // width plus inset: thumb 100 wide, tick 20 wide, inset 4 and no padding give 128, capped
        // at the offered size when that is positive.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && this.thumbDrawable != null) {
            widthMode = this.tickDrawable.getIntrinsicWidth() / 2 + this.inset;
            width = this.thumbDrawable.getIntrinsicWidth() + paddingLeft + paddingRight + widthMode * 2;
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthSize > 0 && width > widthSize) {
                width = widthSize;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && this.thumbDrawable != null) {
            widthMode = this.tickDrawable.getIntrinsicWidth() / 2 + this.inset;
            width = widthMode + this.thumbDrawable.getIntrinsicHeight() + paddingTop + paddingBottom;
            widthSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSize > 0 && width > widthSize) {
                width = widthSize;
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        widthMode = MeasureSpec.getSize(widthMeasureSpec);
        // Both specs take the width size, including when the width spec was passed through
        // unchanged as EXACTLY or UNSPECIFIED.
        return new int[]{MeasureSpec.makeMeasureSpec(widthMode, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widthMode, MeasureSpec.EXACTLY)};
    }

    private void layoutKnob(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // Ticks are drawn at half their intrinsic size.
        this.tickBounds.set(0, 0, this.tickDrawable.getIntrinsicWidth() / 2, this.tickDrawable.getIntrinsicHeight() / 2);
        // Leaves a tick width plus inset on both horizontal sides but only above the knob
        // vertically. Example: 200x200, no padding, 20x20 tick and inset 4 give 10x10 tick bounds
        // and diameter min(172, 186) = 172.
        int diameter = Math.min(width - paddingLeft - paddingRight - (this.tickBounds.width() + this.inset) * 2, height - paddingTop - paddingBottom - (this.tickBounds.width() + this.inset));
        this.knobBounds.set(0, 0, diameter, diameter);
        // From here width holds the horizontal center, diameter becomes the knob's left edge (100
        // - 86 = 14 in the example) and width is reused for its top (14).
        width /= 2;
        int halfDiameter = diameter / 2;
        diameter = width - halfDiameter;
        width = paddingTop + this.tickBounds.width() + this.inset;
        this.knobBounds.offsetTo(diameter, width);
        Rect tick = this.tickBounds;
        // The tick sits inset pixels left of the knob and centered on its middle, at (0, 95) in
        // the example, so rotating about the knob center carries it along the ring.
        tick.offsetTo(this.knobBounds.left - this.inset - tick.width(), this.knobBounds.centerY() - this.tickBounds.height() / 2);
    }

    public int getMax() {
        return this.max;
    }

    public void updateKnobState(boolean pressed)  {
        if (this.thumbDrawable != null) {
            if (!this.isEnabled()) {
                this.thumbDrawable.setState(ColorUtils.STATE_DISABLED);
            } else {
                this.thumbDrawable.setState(pressed ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_NORMAL);
            }

            // postInvalidate may be called from any thread; nothing is redrawn when there is no
            // thumb drawable.
            this.postInvalidate();
        }
    }

    @Override
    public boolean isPressed() {
        // Reports the flag set in onTouchEvent, not the View's own pressed state.
        return this.pressed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Knob first, so the ticks are painted over it.
        this.drawKnob(canvas, this.isEnabled());
        this.drawTicks(canvas, this.isEnabled());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = this.computeMeasureSpecs(widthMeasureSpec, heightMeasureSpec, this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        widthMeasureSpec = specs[0];
        heightMeasureSpec = specs[1];
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        try {
            // layoutKnob reads tickDrawable, so without one it throws; the exception is printed
            // and the bounds keep their previous values.
            this.layoutKnob(width, height, this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.isEnabled()) {
            return false;
        } else {
            switch (ev.getAction()) {
                // ACTION_DOWN records the anchor and stops the parent from intercepting, so a
                // scrolling parent cannot take over the drag.
                case 0:
                    this.pressed = true;
                    this.touchX = ev.getX();
                    this.touchY = ev.getY();
                    this.updateKnobState(true);
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                // ACTION_UP and ACTION_CANCEL apply the last movement, clear the pressed flag and
                // let the parent intercept again.
                case 1:
                case 3:
                    this.pressed = false;
                    this.updateProgress(ev.getX(), ev.getY());
                    this.updateKnobState(false);
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                // ACTION_MOVE measures from the anchor, which advances only when progress changes.
                case 2:
                    if (this.updateProgress(ev.getX(), ev.getY())) {
                        this.touchX = ev.getX();
                        this.touchY = ev.getY();
                        this.postInvalidate();
                    }
                    break;
            }

            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.updateKnobState(false);
    }

    public void setMax(int max) {
        if (this.max != max) {
            // progress is left as is, not clamped to the new max.
            this.max = max;
            this.invalidate();
        }

    }

    public void setOnRotateChangedListener(RotateCircleView.OnRotateChangedListener onRotateChangedListener) {
    }

    public void setProgress(int progress) {
        // Rounds to the nearest multiple of step without clamping to 0..max; with step 5, 12
        // becomes 10.
        int progressStepped = Math.round((float) progress / this.step);
        progress = progressStepped * this.step;
        if (progress != this.progress) {
            this.progress = progress;
            this.invalidate();
        }

    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        this.postInvalidate();
    }

    public interface OnRotateChangedListener {
    }
}
