/*
 * Draws a video trim selector: a dimming mask outside a selected span, a border around the span, a
 * play-position line, a handle at each end, and three pulsing indicator icons until a background
 * bitmap is supplied. The span is kept as two fractions of rangeRect, the strip between the handle
 * widths. In right-to-left layout onSizeChanged mirrors it, so leftRange becomes 1 and rightRange
 * 0. Touches are consumed but ignored while the indicators animate or the view is disabled; after
 * that a press picks a handle or the cursor, and moves go through dragTo, which clamps and calls
 * the setters. Range setters reach a RangeChangeListener if one is set, while cursor moves only
 * redraw.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import res.DrawableCache;

import app.resources.StyleableIds;

import util.ColorUtils;
import util.ViewUtils;

public class VideoCutRangeView extends View {

    /**
     * 空闲
     */
    private final static int TOUCH_NONE = 0;

    /**
     * 游标
     */
    private final static int TOUCH_CURSOR = 1;

    /**
     * 左游标
     */
    private final static int TOUCH_LEFT_CURSOR = 2;

    /**
     * 右游标
     */
    private final static int TOUCH_RIGHT_CURSOR = 3;

    /**
     * Both handle rects get their size in onSizeChanged and are moved in drawHandles on each draw,
     * so touch hit tests use the positions from the last draw.
     */
    private Rect leftHandleRect;
    private Rect rightHandleRect;
    /**
     * The strip between the two handle widths; all fractions and drag positions are measured
     * against it.
     */
    private Rect rangeRect;

    private Paint paint;

    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable indicatorDrawable;

    /**
     * 左边范围
     */
    private float leftRange = 0;

    /**
     * 右边范围
     */
    private float rightRange = 1.0f;

    /**
     * Smallest allowed gap between the two fractions while dragging a handle, in the same 0..1
     * units; it stays 0 until setMinRange is called.
     */
    private float minRange;

    private int indicatorWidth;
    private int indicatorSpacing;
    private int maskColor = 0x4d000000;
    private int rangeBorderColor = 0xffffffff;
    private int cursorColor = 0xff00ff00;
    private float rangeBorderWidth = 2;
    private float cursorWidth = 2;
    /**
     * Cursor position as a fraction counted from the start of the reading direction; drawCursor
     * and dragTo mirror it in right-to-left layout.
     */
    private float cursorRatio;
    /**
     * Holds one of the TOUCH_ values; release and cancel never clear TOUCH_CURSOR, so once set the
     * cursor line stays drawn until a handle is pressed.
     */
    private int touchState;
    /**
     * True until setScrollPaintBitmap; while true the indicators are drawn and touch input is
     * ignored.
     */
    private boolean animating = true;

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.VideoCutRangeView);
            int res = a.getResourceId(StyleableIds.VideoCutRangeView_leftHandle, 0);
            if (res != 0) {
                leftHandle = DrawableCache.loadDrawable(context, res);
            }
            res = a.getResourceId(StyleableIds.VideoCutRangeView_rightHandle, 0);
            if (res != 0) {
                rightHandle = DrawableCache.loadDrawable(context, res);
            }
            res = a.getResourceId(StyleableIds.VideoCutRangeView_indicator, 0);
            if (res != 0) {
                indicatorDrawable = DrawableCache.loadDrawable(context, res);
            }
            maskColor = a.getColor(StyleableIds.VideoCutRangeView_maskColor, maskColor);
            rangeBorderColor = a.getColor(StyleableIds.VideoCutRangeView_rangeBorderColor, rangeBorderColor);
            cursorColor = a.getColor(StyleableIds.VideoCutRangeView_cursorColor, cursorColor);
            rangeBorderWidth = a.getDimension(StyleableIds.VideoCutRangeView_rangeBorderWidth, rangeBorderWidth);
            cursorWidth = a.getDimension(StyleableIds.VideoCutRangeView_cursorWidth, cursorWidth);
            // The fallbacks are pixel values; without attrs these two stay 0 and the three
            // drawables stay null.
            indicatorWidth = a.getDimensionPixelOffset(StyleableIds.VideoCutRangeView_indicatorWidth, 24);
            indicatorSpacing = a.getDimensionPixelOffset(StyleableIds.VideoCutRangeView_indicatorSpacing, 12);

            a.recycle();
        }

        leftHandleRect = new Rect();
        rightHandleRect = new Rect();
        rangeRect = new Rect();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Index of the highlighted indicator, from -1 to 1 to match the loop in drawIndicators.
     */
    private int animIndex;

    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 0 the sequence is 1, -1, 0, 1, …, one step every 200 ms, moving the
            // highlight through the three icons.
            animIndex++;
            if (animIndex == 2) {
                animIndex = -1;
            }
            postInvalidate();
            postDelayed(this, 200);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only started while animating; since animating is only ever switched off, a view that got
        // its bitmap before attach never starts the loop.
        if (animating) {
            post(animationTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    private void drawIndicators(Canvas canvas) {
        if (!animating || indicatorDrawable == null) {
            return;
        }
        int indicatorTop = rangeRect.top + (rangeRect.height() - indicatorWidth) / 2;
        int indicatorBottom = indicatorTop + indicatorWidth;
        // Dimmed icons shrink on each side by 10 % of the width, e.g. 2 px for a width of 24.
        int inset = (int) (indicatorWidth * 0.1F);
        for (int i = -1; i < 2; i++) {
            int indicatorCenter = rangeRect.centerX() + i * (indicatorWidth + indicatorSpacing);
            indicatorDrawable.setBounds(indicatorCenter - indicatorWidth / 2, indicatorTop, indicatorCenter + indicatorWidth / 2, indicatorBottom);
            if (i == animIndex) {
                indicatorDrawable.setAlpha(255);
            } else {
                // Shrinking the Rect returned by getBounds changes the drawable's own bounds, so
                // dimmed icons draw smaller; setBounds on the next pass restores the full size.
                indicatorDrawable.getBounds().inset(inset, inset);
                // 255 / 5 * 2 is 102 in integer arithmetic, about 40 % opacity.
                indicatorDrawable.setAlpha(255 / 5 * 2);
            }
            indicatorDrawable.draw(canvas);
        }
    }

    private void drawCursor(Canvas canvas) {
        // The line is drawn only in the cursor state, so it is hidden while a handle is held.
        if (TOUCH_CURSOR != this.touchState) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cursorWidth);
        paint.setColor(this.cursorColor);
        float x;
        if (isRtl()) {
            // Mirrored position, e.g. rangeRect.left 20, width 400, ratio 0.25 and cursorWidth 2
            // give x = 20 + 300 + 1 = 321.
            x = rangeRect.left + rangeRect.width() * (1.0f - this.cursorRatio) + cursorWidth / 2;
        } else {
            x = rangeRect.left + rangeRect.width() * this.cursorRatio + cursorWidth / 2;
        }
        canvas.drawLine(x, rangeRect.top, x, rangeRect.bottom, paint);
    }

    private void drawRange(Canvas canvas) {
        float leftX = rangeRect.left + rangeRect.width() * leftRange;
        float rightX = rangeRect.left + rangeRect.width() * rightRange;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);

        // In right-to-left layout leftRange is the larger fraction, so rightX is the visually left
        // edge and the two masks swap sides.
        if (isRtl()) {
            canvas.drawRect(0, rangeRect.top, rightX, rangeRect.bottom, paint);
            canvas.drawRect(leftX, rangeRect.top, getWidth(), rangeRect.bottom, paint);
        } else {
            canvas.drawRect(0, rangeRect.top, leftX, rangeRect.bottom, paint);
            canvas.drawRect(rightX, rangeRect.top, getWidth(), rangeRect.bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(rangeBorderWidth);
        paint.setColor(rangeBorderColor);

        float inOffset = rangeBorderWidth / 2;
        // Vertical border edges move outward by half the stroke so the stroke lies just outside
        // the span, e.g. width 2 puts a left edge at 100 on 99, covering 98 to 100; top and bottom
        // move inward to stay inside the view.
        float sideOffset = isRtl() ? -inOffset : inOffset;
        canvas.drawRect(leftX - sideOffset, rangeRect.top + inOffset, rightX + sideOffset, rangeRect.bottom - inOffset, paint);
    }

    private void drawHandles(Canvas canvas) {

        int leftHandleLeft;
        int rightHandleLeft;

        // Handles always sit outside the span: in right-to-left layout the left handle starts at
        // leftX, the visual right end, and the right handle ends at rightX.
        if (isRtl()) {
            leftHandleLeft = (int) (rangeRect.left + rangeRect.width() * leftRange);
            rightHandleLeft = (int) (rangeRect.left + rangeRect.width() * rightRange - leftHandleRect.width());
        } else {
            leftHandleLeft = (int) (rangeRect.left + rangeRect.width() * leftRange - leftHandleRect.width());
            rightHandleLeft = (int) (rangeRect.left + rangeRect.width() * rightRange);
        }

        leftHandleRect.offsetTo(leftHandleLeft, rangeRect.top);
        rightHandleRect.offsetTo(rightHandleLeft, rangeRect.top);

        if (leftHandle != null) {
            leftHandle.setBounds(leftHandleRect);
            leftHandle.setState(touchState == TOUCH_LEFT_CURSOR ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_NORMAL);
            leftHandle.draw(canvas);
        }
        if (rightHandle != null) {
            rightHandle.setBounds(rightHandleRect);
            rightHandle.setState(touchState == TOUCH_RIGHT_CURSOR ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_NORMAL);
            rightHandle.draw(canvas);
        }

    }

    private void dragTo(float x) {
        // Positions off the strip are dropped, not clamped, so a fast drag can stop short of an
        // end.
        if (x < rangeRect.left || x > rangeRect.right) {
            return;
        }

        if (touchState == TOUCH_LEFT_CURSOR) {
            float left;
            if (isRtl()) {
                // In right-to-left layout the left fraction is the larger one, so it is held at
                // least minRange above rightRange.
                left = Math.max((x - rangeRect.left) / rangeRect.width(), rightRange + minRange);
            } else {
                // Keeps the left fraction at least minRange below the right one, e.g. width 400,
                // left 20 and x 220 give 0.5, and with rightRange 0.6 and minRange 0.2 the result
                // is 0.4.
                left = Math.min((x - rangeRect.left) / rangeRect.width(), rightRange - minRange);
            }
            setLeftRange(left, true);
        } else if (touchState == TOUCH_RIGHT_CURSOR) {
            float right;
            if (isRtl()) {
                right = Math.min((x - rangeRect.left) / rangeRect.width(), leftRange - minRange);
            } else {
                right = Math.max((x - rangeRect.left) / rangeRect.width(), leftRange + minRange);
            }
            setRightRange(right, true);
        } else {
            // A press that started off both handles moves the cursor; the ratio is flipped in
            // right-to-left layout so it counts from the right.
            float ratio = (x - rangeRect.left) / (float) rangeRect.width();
            if (isRtl()) {
                ratio = 1.0f - ratio;
            }
            setCursorRatio(ratio, true);
        }

    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Getter
     */
    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    /**
     * setter
     */
    public void setLeftRange(float left, boolean fromUser) {
        // Stores the value as given, with no clamping to 0..1 or against rightRange.
        this.leftRange = left;
        postInvalidate();
        notifyRangeChanged(false, left, fromUser);
    }

    /** The play position of the preview, as a fraction of the duration (the cursor line). */
    public void setPlayPosition(float ratio, boolean fromSeekBar) {
        setCursorRatio(ratio, fromSeekBar);
    }

    /**
     * onRangeChanged gets both current fractions on every change, with fromUser as its changing
     * flag; onRangeDragged follows only for user drags and names the handle through fromRight.
     */
    private void notifyRangeChanged(boolean fromRight, float value, boolean fromUser) {
        if (rangeChangeListener != null) {
            rangeChangeListener.onRangeChanged(this, fromUser, leftRange, rightRange);
            if (fromUser) {
                rangeChangeListener.onRangeDragged(this, fromRight, value);
            }
        }
    }

    public void setCursorRatio(float ratio, boolean fromSeekBar) {
        this.cursorRatio = ratio;
        // A programmatic position shows the cursor when idle but leaves a held handle's state
        // alone.
        if (this.touchState == TOUCH_NONE) {
            this.touchState = TOUCH_CURSOR;
        }
        this.postInvalidate();
    }

    public void setRightRange(float right, boolean fromUser) {
        this.rightRange = right;
        postInvalidate();
        notifyRangeChanged(true, right, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRange(canvas);
        drawCursor(canvas);
        drawHandles(canvas);
        drawIndicators(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int handleWidth = 2;
        if (leftHandle != null) {
            // Handle width keeps the left drawable's aspect ratio at the view height, e.g.
            // intrinsic 20x60 at h 120 gives 40; without a left handle it is 2 px, and the right
            // handle reuses it.
            handleWidth = (int) (h * leftHandle.getIntrinsicWidth() / (float) leftHandle.getIntrinsicHeight());
        }
        leftHandleRect.set(0, 0, handleWidth, h);
        rightHandleRect.set(0, 0, handleWidth, h);
        rangeRect.set(handleWidth, 0, w - handleWidth, h);
        // Each size change in right-to-left layout resets the span to the full strip, mirrored.
        if (isRtl()) {
            leftRange = 1;
            rightRange = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true still consumes the gesture, so views beneath never receive it.
        if (animating || !isEnabled()) {
            return true;
        }
        int x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x = (int) event.getX();
                y = (int) event.getY();

                if (leftHandleRect.contains(x, y)) {
                    touchState = TOUCH_LEFT_CURSOR;
                } else if (rightHandleRect.contains(x, y)) {
                    touchState = TOUCH_RIGHT_CURSOR;
                } else {
                    touchState = TOUCH_CURSOR;
                }
                postInvalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                dragTo(event.getX());
            }
            break;
            case MotionEvent.ACTION_UP: {
                dragTo(event.getX());
                // Only a handle state is cleared; a cursor drag keeps TOUCH_CURSOR so the line
                // stays visible.
                if (touchState == TOUCH_LEFT_CURSOR || touchState == TOUCH_RIGHT_CURSOR) {
                    touchState = TOUCH_NONE;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                if (touchState == TOUCH_LEFT_CURSOR || touchState == TOUCH_RIGHT_CURSOR) {
                    touchState = TOUCH_NONE;
                }
                postInvalidate();
            }
            break;
        }
        return true;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
        // A listener that is not a RangeChangeListener clears the current one, since only that
        // subtype receives callbacks.
        rangeChangeListener = listener instanceof RangeChangeListener ? (RangeChangeListener) listener : null;
    }

    public void setScrollPaintBitmap(Bitmap bitmap) {
        // Turning animation off hides the indicators and enables touch handling; the bitmap
        // becomes the background behind the mask.
        animating = false;
        ViewUtils.setBackground(this, new BitmapDrawable(getResources(), bitmap));
    }

    public interface OnViewRangeChangedListener {

    }

    /** Told of every range change (changing = moved by the user) and of each handle drag. */
    public interface RangeChangeListener extends OnViewRangeChangedListener {
        void onRangeChanged(VideoCutRangeView view, boolean changing, float leftRange, float rightRange);

        void onRangeDragged(VideoCutRangeView view, boolean fromRight, float value);
    }

    private RangeChangeListener rangeChangeListener;
}
