/*
 * Custom seek bar view that runs horizontally (mirrored under right-to-left layout) or vertically.
 * It draws a track and progress drawable, a thumb with overlays, optional guide lines, bookmark
 * tag markers and a tip label shown while pressed. The constructor reads the styled attributes,
 * and layoutThumbs turns progress and view size into trackRect, progressRect, thumbRect and
 * overlayRect, which onDraw paints. Touch and trackball input become progress changes through
 * setProgressInternal or applyProgress, and both re-run layoutThumbs and notify the listener.
 * ObjectAnimator animations drive the kept setProgress method through the "progress" property
 * name.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.prisario.mediaplayer.entity.VideoBookmark;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.StyleableIds;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.ListUtils;

public class SeekBar2 extends View {
    /**
     * Callbacks for a gesture: onStartTracking when a press lands, onProgressChanged for each
     * accepted value, onStopTracking on release or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onStopTracking(SeekBar2 seekBar2);

        void onStartTracking(SeekBar2 seekBar2);

        void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser);
    }

    /**
     * Marker for one bookmark time; its x and y are filled in only by drawTagPoints, so a point
     * not yet drawn still sits at 0,0.
     */
    public class TagPoint {
        private int time;
        private Drawable icon;
        private int x;
        private int y;

        public TagPoint() {
        }

        public TagPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getTime() {
            return time;
        }

        public int getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * Every point is handed the same shared tagDrawable, so its bounds are reset to this
         * point's rectangle just before each draw.
         */
        public void attachIcon(Drawable icon, Rect iconRect) {
            this.icon = icon;
            this.icon.setBounds(iconRect);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            TagPoint tagPoint = (TagPoint) obj;
            // Equality ignores time and icon, so removeTagPoint can find a drawn point by
            // recomputing only its pixel position; two bookmarks landing on the same pixel count
            // as equal.
            return Float.compare(tagPoint.x, (float) x) == 0 && Float.compare(tagPoint.y, (float) y) == 0;
        }
    }

    /**
     * When set, progress is snapped near 75, 175, 275 or 375 on press and on release in
     * onTouchEvent.
     */
    protected boolean speedMode;
    /**
     * Horizontal mode stores the thumb's x on the fill edge; vertical mode stores the horizontal
     * centre of the thumb.
     */
    protected int thumbCenter;
    protected boolean drawThumb;
    protected boolean keepAspect;
    /**
     * Used as the track thickness (trackRect height when horizontal, width when vertical); 0 means
     * layoutThumbs derives it as a quarter of the view height on the first layout and keeps that
     * value.
     */
    protected int thumbWidth;
    /**
     * Divisor applied to the padded cross size to get the thumb size; keepAspect overrides it with
     * 2.
     */
    protected float thumbRatio;
    protected Drawable thumb;
    protected Drawable thumbOverlay;
    protected Drawable pressedOverlay;
    protected boolean vertical;
    protected boolean showGuides;
    protected int max;
    protected int progress;
    protected Drawable progressDrawable;
    protected Rect trackRect;
    protected Rect progressRect;
    protected Rect thumbRect;
    protected Rect overlayRect;
    protected PointF touchDownPoint;
    protected boolean pressed;
    /**
     * Multiplier on finger movement in dragBy; setDragMode sets it to 1 unless drag mode is on.
     */
    protected float animationStep;
    protected boolean dragging;
    protected Paint guidePaint;
    /**
     * tipStart and tipEnd bound the value shown by getText; leaving both 0 hides the tip.
     */
    protected int tipStart;
    protected int tipEnd;
    protected Paint textPaint;
    /**
     * Stays null until setTagPoints receives a non-empty list.
     */
    protected List<TagPoint> tagPoints;
    protected Paint tagPaint;
    protected int tagSize;
    protected int tagDotWidth;
    protected int tagDotHeight;
    protected Rect tagRect;
    protected Drawable tagDrawable;
    protected ObjectAnimator progressAnimator;
    protected OnSeekBarChangeListener seekBarListener;
    /**
     * When true a press anywhere starts tracking; when false the press must be within 40 px of the
     * thumb.
     */
    protected boolean clickDirectly;

    /**
     * Defaults are set first so that each attribute lookup below can fall back to them.
     */
    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepAspect = false;
        thumbRatio = 1f;
        vertical = false;
        showGuides = false;
        max = 1000;
        progress = 0;
        trackRect = new Rect();
        progressRect = new Rect();
        thumbRect = new Rect();
        overlayRect = new Rect();
        touchDownPoint = new PointF();
        pressed = false;
        animationStep = 0.02f;
        dragging = false;
        clickDirectly = true;
        drawThumb = true;
        thumbWidth = 0;
        TypedArray array = getResources().obtainAttributes(attrs, StyleableIds.SeekBar2);
        thumb = array.getDrawable(StyleableIds.thumb);
        thumbOverlay = array.getDrawable(StyleableIds.thumbOverlay);
        progressDrawable = array.getDrawable(StyleableIds.progressDrawable);
        pressedOverlay = array.getDrawable(StyleableIds.pressedOverlay);
        progress = array.getInt(StyleableIds.progress, progress);
        thumbWidth = array.getDimensionPixelOffset(StyleableIds.thumbWidth, thumbWidth);
        max = array.getInt(StyleableIds.max, max);
        vertical = array.getBoolean(StyleableIds.vertical, vertical);
        showGuides = array.getBoolean(StyleableIds.showGuides, showGuides);
        keepAspect = array.getBoolean(StyleableIds.keepAspect, false);
        thumbRatio = array.getFloat(StyleableIds.thumbRatio, 1f);
        clickDirectly = array.getBoolean(StyleableIds.clickDirectly, true);
        array.recycle();
        // Pushes the current enabled state onto thumbOverlay, which was just read from the
        // attributes.
        setEnabled(isEnabled());
        // Starts with a drag step of 1, so finger movement maps one to one onto the track.
        setDragMode(false, 100);
        tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        tagPaint.setDither(true);
        tagPaint.setColor(Color.WHITE);
        tagPaint.setStyle(Style.FILL);
        tagPaint.setStrokeWidth(2f);
        // Tag icon size and dot size are given in dp and converted to pixels once here.
        tagSize = DensityUtils.dip2px(getContext(), 12f);
        tagDotWidth = DensityUtils.dip2px(getContext(), 3f);
        tagDotHeight = DensityUtils.dip2px(getContext(), 6f);
        tagRect = new Rect();
        tagDrawable = getResources().getDrawable(DrawableRes.tagIcon);
        // The tag icon is tinted with the theme's primary colour.
        DrawableCompat.setTint(DrawableCompat.wrap(tagDrawable), ThemeManager.getInstance().getTheme().getPrimaryColor());
    }

    /**
     * Jumps the value to the touched point only when the touch misses the thumb, so pressing the
     * thumb itself keeps the value and lets a drag start from it. Horizontal example: track left
     * 20, width 400, max 1000 and x 220 give (200 / 400) * 1000 = 500; under RTL the distance is
     * measured from the right edge instead.
     */
    private void seekToTouch(float x, float y) {
        // Horizontal hits allow an 8 px margin around the thumb; the vertical test below uses the
        // thumb bounds with no margin. Points beyond the track are clamped by setProgressInternal.
        if (!vertical && (x < ((float) (thumbRect.left - 8)) || x > ((float) (thumbRect.right + 8)))) {
            setProgressInternal(isRtl() ? (int) ((((float) trackRect.right) - x) / ((float) trackRect.width()) * ((float) max))
                    : (int) ((x - ((float) trackRect.left)) / ((float) trackRect.width()) * ((float) max)), true);
        } else if (vertical && (y < ((float) thumbRect.top) || y > ((float) thumbRect.bottom))) {
            // The vertical mapping runs over the inset track, so y at its bottom gives 0.
            setProgressInternal((int) ((((float) trackRect.bottom) - y) / ((float) trackRect.height()) * ((float) max)), true);
        }
    }

    /**
     * Turns finger movement since touchDownPoint into a progress delta and returns true only when
     * that delta is non-zero, so the caller moves touchDownPoint only then and smaller moves keep
     * adding up. Example: dx 3, step 1, max 1000, track width 400 gives 3000 / 400 = 7.5,
     * truncated to 7.
     */
    private boolean dragBy(float dx, float dy) {
        int progressDelta;
        // Before the first layout the track has no size and the division below would be
        // meaningless.
        if (trackRect.width() == 0 || trackRect.height() == 0) {
            return false;
        }
        if (!vertical) {
            // The delta is negated under RTL because increasing x then means lower progress.
            progressDelta = !isRtl() ? (int) (((dx * animationStep) * ((float) max)) / ((float) trackRect.width()))
                    : -((int) (((dx * animationStep) * ((float) max)) / ((float) trackRect.width())));
        } else {
            // Negated because screen y grows downward while vertical progress grows upward.
            progressDelta = -((int) (((dy * animationStep) * ((float) max)) / ((float) trackRect.height())));
        }
        if (progressDelta != 0) {
            setProgressInternal(progress + progressDelta, true);
            return true;
        }
        return false;
    }

    /**
     * Accepts a press within 40 px of the thumb on every side; onTouchEvent uses it only when
     * clickDirectly is off.
     */
    private boolean isNearThumb(float x, float y) {
        return !(x < ((float) (thumbRect.left - 40)) || x > ((float) (thumbRect.right + 40)))
                && ((y >= ((float) (thumbRect.top - 40)) && y <= ((float) (thumbRect.bottom + 40))));
    }

    /**
     * Draws 31 horizontal lines, starting half a thumb height below the track top, with 30 equal
     * gaps that span the track height minus the thumb height. Short lines cover the middle half of
     * the padded width; a padded width of 400 runs them from 100 to 300 px past the left padding.
     */
    private void drawGuides(Canvas canvas) {
        if (showGuides) {
            if (guidePaint == null) {
                guidePaint = new Paint(1);
                guidePaint.setStyle(Style.STROKE);
                guidePaint.setStrokeWidth(1f);
                guidePaint.setColor(-12369081);
            }
            float left = (float) getPaddingLeft();
            // Despite its name this is the right end x of the full-length lines.
            float width = (float) (getWidth() - getPaddingRight());
            float shortLineStart = getPaddingLeft() + ((float) (getWidth() - getPaddingLeft() - getPaddingRight())) / 4f;
            float shortLineEnd = shortLineStart + ((float) (getWidth() - getPaddingLeft() - getPaddingRight())) / 2f;
            float lineY = (((float) thumbRect.height()) / 2f) + ((float) trackRect.top);
            float headd = (((float) trackRect.height()) - ((float) thumbRect.height())) / 30f;
            int i = 0;
            // every fifth guide line spans the full width
            while (i < 31) {
                if (i % 5 == 0) {
                    canvas.drawLine(left, lineY, width, lineY, guidePaint);
                } else {
                    canvas.drawLine(shortLineStart, lineY, shortLineEnd, lineY, guidePaint);
                }
                lineY += headd;
                i++;
            }

        }
    }

    /**
     * A LayerDrawable is handled layer by layer: the first looked-up layer is stretched over the
     * whole track, and the second follows progress. A single drawable is simply stretched over
     * progressRect.
     */
    private void drawProgress(Canvas canvas) {
        if (progressDrawable != null) {
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable localLayerDrawable = (LayerDrawable) progressDrawable;
                Drawable localDrawable = localLayerDrawable.findDrawableByLayerId(16908288);
                if (localDrawable != null) {
                    localDrawable.setBounds(trackRect);
                    localDrawable.draw(canvas);
                }
                localDrawable = localLayerDrawable.findDrawableByLayerId(16908301);
                if (localDrawable != null) {
                    if (!isEnabled()) {
                        localDrawable.setState(ColorUtils.DISABLED_STATE);
                    } else {
                        localDrawable.setState(ColorUtils.ENABLED_STATE);
                    }
                    // A ClipDrawable keeps full track bounds and reveals its fill by level on a 0
                    // to 10000 scale, for example progress 250 of max 1000 gives 2500; its layout
                    // direction follows the view so the clip grows from the right under RTL.
                    if ((localDrawable instanceof ClipDrawable)) {
                        localDrawable.setBounds(trackRect);
                        DrawableCompat.setLayoutDirection(localDrawable, isRtl() ? 1 : 0);
                        if (!vertical) {
                            localDrawable.setLevel((int) (10000f * ((float) progress) / ((float) max)));
                        } else {
                            // Vertical level is scaled by (track height minus half the thumb
                            // height) over track height, with the half taken in integer division.
                            // Example: track 200, thumb 40, progress 500 of 1000 gives 5000 * 180
                            // / 200 = 4500.
                            localDrawable.setLevel((int) (  (10000f * ((float) progress) / ((float) max)*(float) (trackRect.height() - thumbRect.height() / 2) / (float) trackRect.height())));
                        }
                    } else {
                        localDrawable.setBounds(progressRect);
                    }
                    localDrawable.draw(canvas);
                }
            } else {
                progressDrawable.setBounds(progressRect);
                progressDrawable.draw(canvas);
            }
        }
    }

    /**
     * Places each tag along the horizontal track at its time using the same scale as progress,
     * with a small rounded dot at mid-height and the icon square along the top edge of the view.
     */
    private void drawTagPoints(Canvas canvas) {
        if (!ListUtils.isEmpty(tagPoints)) {
            for (int i = 0; i < tagPoints.size(); i++) {
                TagPoint tagPoint = tagPoints.get(i);
                int time = tagPoint.getTime();
                // Works in long so that time times track width cannot overflow int; padding plus
                // half the thumb width equals the track's left edge. Example: padding 10, thumb
                // width 20, time 250, width 400, max 1000 give 10 + 10 + 100 = 120.
                tagPoint.setX((int) ((float) (((long) getPaddingLeft()) + ((long) (thumbRect.width() / 2)) + ((((long) time) * ((long) trackRect.width())) / ((long) max)))));
                tagPoint.setY(getHeight() / 2);
                tagRect.set(tagPoint.getX() - (tagSize / 2), 0, (tagPoint.getX() + (tagSize / 2)), tagSize);
                tagPoint.attachIcon(tagDrawable, tagRect);
                canvas.drawRoundRect(new RectF(
                                (float) (tagPoint.getX() - (tagDotWidth / 2)),
                                tagPoint.getY() - (tagDotHeight / 2),
                                (float) (tagPoint.getX() + (tagDotWidth / 2)),
                                tagPoint.getY() + (tagDotHeight / 2)), 4f,
                        4f, tagPaint);
                tagPoint.getIcon().draw(canvas);
            }
        }
    }

    /**
     * Drawn only while the view's own pressed flag is set and getText returns a value; the paint
     * is built once on first use.
     */
    private void drawTipText(Canvas canvas) {
        if (isPressed()) {
            String tip = getText();
            if (tip != null) {
                if (textPaint == null) {
                    textPaint = new Paint(1);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(DensityUtils.sp2px(getContext(), 20f));
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                float textX;
                float textY;
                if (vertical) {
                    float textSize = textPaint.getTextSize();
                    textX = (float) (getWidth() / 2);
                    // Vertical tips sit 16 px above the thumb but never closer than 8 px plus half
                    // the text size to the top padding.
                    textY = Math.max(((float) getPaddingTop()) + (textSize / 2f) + 8f, ((float) (thumbRect.top - 16)) - (textSize / 2f));
                    textY = DensityUtils.getBaselineY(textPaint, textY);
                } else {
                    float textWidth = textPaint.measureText(tip);
                    textX = textWidth / 2f;
                    // Horizontal tips sit 16 px right of the thumb but are pulled back to end 8 px
                    // before the right padding. Example: text width 60, thumb right 300, view
                    // width 400 with no padding give min(362, 346) = 346.
                    textX = Math.min(((float) (getWidth() - getPaddingRight())) - textX - 8f, ((float) (thumbRect.right + 16)) + textX);
                    textY = DensityUtils.getBaselineY(textPaint, (float) (getHeight() / 2));
                }
                canvas.drawText(tip, textX, textY, textPaint);
            }
        }
    }

    /**
     * Maps progress linearly onto tipStart..tipEnd; returns null when the range is unset or not
     * increasing. Example: range -10..10 with progress 750 of 1000 gives -10 + 15 = 5, shown as
     * "+5". Truncation rounds toward zero, and 0 is shown without a sign.
     */
    private String getText() {
        if (tipStart == 0 && tipEnd == 0) {
            return null;
        }
        if (tipStart >= tipEnd) {
            return null;
        }
        int dataValue = (int) (tipStart + (((((float) progress) / ((float) max)) * ((float) (tipEnd - tipStart)))));
        if (dataValue > 0) {
            return "+" + dataValue;
        }
        return String.valueOf(dataValue);
    }

    /**
     * Drawing order puts the pressed overlay behind the thumb and thumbOverlay on top of it. An
     * enabled view always gives the thumb and thumbOverlay the pressed state, not only during a
     * press.
     */
    private void drawThumbs(Canvas canvas) {
        if (pressedOverlay != null && isPressed()) {
            if (!isEnabled()) {
                pressedOverlay.setState(ColorUtils.DISABLED_STATE);
            } else {
                pressedOverlay.setState(ColorUtils.PRESSED_STATE);
            }
            pressedOverlay.setBounds(overlayRect);
            pressedOverlay.draw(canvas);
        }
        if (thumb != null) {
            if (!isEnabled()) {
                thumb.setState(ColorUtils.DISABLED_STATE);
            } else {
                thumb.setState(ColorUtils.PRESSED_STATE);
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }
        if (thumbOverlay != null) {
            if (!isEnabled()) {
                thumbOverlay.setState(ColorUtils.DISABLED_STATE);
            } else {
                thumbOverlay.setState(ColorUtils.PRESSED_STATE);
            }
            thumbOverlay.setBounds(thumbRect);
            thumbOverlay.draw(canvas);
        }
    }

    // Snaps values close to 75, 175, 275 or 375 onto that value.
    private int snapDownToSpeed(int value) {
        // The press-time window is 15 either side of each target, wider than the 10 used on
        // release by snapUpToSpeed. Example: 80 becomes 75, while 95 is returned unchanged.
        if (value >= 60 && value <= 90) {
            return 75;
        }
        if (value >= 160 && value <= 190) {
            return 175;
        }
        if (value >= 260 && value <= 290) {
            return 275;
        }
        if (value < 360 || value > 390) {
            return value;
        }
        return 375;
    }

    /**
     * Release-time snapping with a 10-wide window either side: 84 becomes 75, while 88 is left as
     * it is.
     */
    private int snapUpToSpeed(int value) {
        if (value >= 65 && value <= 85) {
            return 75;
        }
        if (value >= 165 && value <= 185) {
            return 175;
        }
        if (value >= 265 && value <= 285) {
            return 275;
        }
        if (value < 365 || value > 385) {
            return value;
        }
        return 375;
    }

    /**
     * Clamps to 0..max like setProgressInternal but always re-lays out and reports fromUser true,
     * even when the value did not change; onTouchEvent relies on this after writing progress
     * directly.
     */
    private void applyProgress(int v) {
        int clamped = v < 0 ? 0 : v;
        if (clamped > max) {
            clamped = max;
        }
        progress = clamped;
        layoutThumbs(getWidth(), getHeight());
        invalidate();
        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(this, progress, true);
        }
    }


    private void clearTagPoints() {
        if (!ListUtils.isEmpty(tagPoints)) {
            tagPoints.clear();
        }
    }


    /**
     * Clamps into 0..max, so 1200 with max 1000 becomes 1000. Programmatic calls always re-layout
     * and notify, while user calls do so only when the clamped value differs from the current one.
     */
    private void setProgressInternal(int progress, boolean fromUser) {
        int clamped = progress;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > max) {
            clamped = max;
        }
        if (!fromUser || this.progress != clamped) {
            this.progress = clamped;
            layoutThumbs(getWidth(), getHeight());
            invalidate();
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(this, this.progress, fromUser);
            }
        }
    }

    /**
     * Keeps a pressed flag separate from View's own pressed state; isPressed below returns it, and
     * the tip and pressed overlay depend on it.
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
     * Track length in pixels after layout, and 0 before the first size is known.
     */
    public int getSeekBarWidth() {
        return trackRect.width();
    }

    public int getThumbCenter() {
        return thumbCenter;
    }

    /**
     * In drag mode the step is track width * 100 / duration capped at 1, for example width 400 and
     * duration 100000 give 0.4. A width of 0 before layout would give 0, so 0.3 is used instead.
     * Leaving drag mode restores a step of 1.
     */
    public void setDragMode(boolean drag, long duration) {
        dragging = drag;
        if (drag) {
            float animationStep = Math.min((((float) trackRect.width()) * 100f) / ((float) duration), 1f);
            if (animationStep == 0) {
                animationStep = 0.3f;
            }
            this.animationStep = animationStep;
            return;
        }
        animationStep = 1f;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Trackball handling presses the view and feeds dx inverted into dragBy, with vertical
     * movement measured from the last touch down point. Up or cancel releases the view, reports
     * onStopTracking and resets the drag step, but no onStartTracking is sent here.
     */
    public void handleTrackballMove(MotionEvent event, float dx) {
        if (isEnabled()) {
            setViewPressed(true);
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                dragBy(-dx, event.getY() - touchDownPoint.y);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                setViewPressed(false);
                if (seekBarListener != null) {
                    seekBarListener.onStopTracking(this);
                }
                setDragMode(false, 100);
            }
        }
    }

    public boolean hasTagPoints() {
        return !ListUtils.isEmpty(tagPoints);
    }

    protected boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Order sets stacking: tags above the progress fill, the thumb above tags, and the tip text
     * above everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawGuides(canvas);
        drawProgress(canvas);
        drawTagPoints(canvas);
        if (drawThumb) {
            drawThumbs(canvas);
        }
        drawTipText(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        layoutThumbs(width, height);
    }

    /**
     * Returns false while disabled so the gesture is not consumed; otherwise every event is
     * consumed, even a press that misses the thumb. Such a press leaves pressed false, so later
     * moves are ignored and the release returns early.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int progress;
        if (!isEnabled()) {
            return false;
        }
        // On press the value jumps to the finger, is snapped in speed mode, the listener is told
        // tracking started, and the point is stored as the origin for dragBy.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickDirectly) {
                setViewPressed(true);
                seekToTouch(event.getX(), event.getY());
                if (speedMode) {
                    progress = snapDownToSpeed(this.progress);
                    // progress is written before applyProgress so the snapped value is used even
                    // when it matches what seekToTouch produced.
                    this.progress = progress;
                    applyProgress(progress);
                }
                if (seekBarListener != null) {
                    seekBarListener.onStartTracking(this);
                }
                touchDownPoint.set(event.getX(), event.getY());
            } else if (isNearThumb(event.getX(), event.getY())) {
                setViewPressed(true);
                seekToTouch(event.getX(), event.getY());
                if (speedMode) {
                    progress = snapDownToSpeed(this.progress);
                    this.progress = progress;
                    applyProgress(progress);
                }
                if (seekBarListener != null) {
                    seekBarListener.onStartTracking(this);
                }
                touchDownPoint.set(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The origin advances only when dragBy actually changed progress, so slow moves
            // accumulate until they add up to one step.
            if (pressed && dragBy(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y)) {
                touchDownPoint.set(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (!pressed) {
                return true;
            }
            setViewPressed(false);
            if (speedMode) {
                progress = snapUpToSpeed(this.progress);
                this.progress = progress;
                applyProgress(progress);
            }
            if (seekBarListener != null) {
                seekBarListener.onStopTracking(this);
            }
        }
        return true;
    }

    /**
     * Rebuilds the pixel position that drawTagPoints gives this bookmark's time and removes the
     * point that equals it, so it finds only points that have been drawn at the current size.
     */
    public void removeTagPoint(VideoBookmark videoBookmark) {
        int time = (int) videoBookmark.getTime();
        TagPoint tagPoint = new TagPoint((int) ((float) (((long) getPaddingLeft()) + ((long) (thumbRect.width() / 2)) + ((((long) time) * ((long) trackRect.width())) / ((long) max)))),
                getHeight() / 2);
        tagPoints.remove(tagPoint);
        postInvalidate();
    }

    public void setTipRange(int start, int end) {
        tipStart = start;
        tipEnd = end;
    }

    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    public void setDrawThumb(boolean ifDrawThumb) {
        drawThumb = ifDrawThumb;
        postInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (thumbOverlay != null) {
            thumbOverlay.setState(enabled ? ColorUtils.ENABLED_STATE : ColorUtils.DISABLED_STATE);
        }
        super.setEnabled(enabled);
    }

    /**
     * Values below 1 fall back to 1000. A smaller max pulls progress down without notifying the
     * listener.
     */
    public void setMax(int max) {
        if (max < 1) {
            max = 1000;
        }
        if (this.max != max) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            layoutThumbs(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    /**
     * Kept so ObjectAnimator can find this setter by the "progress" property name; each animation
     * frame passes through here as a programmatic change.
     */
    @Keep
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    /**
     * Cancels any running animation, clamps the target, and animates over 800 ms only when the
     * target differs from the current value.
     */
    public void setProgressAnimation(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        int clamped = progress;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > max) {
            clamped = max;
        }
        if (this.progress != clamped) {
            progressAnimator = ObjectAnimator.ofInt(this, "progress", new int[]{getProgress(), clamped});
            progressAnimator.setDuration(800);
            progressAnimator.start();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        invalidate();
    }

    public void setSpeedSeekBar(boolean speedMode) {
        this.speedMode = speedMode;
    }

    /**
     * A null or empty list clears the existing tags; otherwise a fresh list replaces them, each
     * point holding only its time until the next draw places it.
     */
    public void setTagPoints(List<VideoBookmark> list) {
        if (ListUtils.isEmpty(list)) {
            clearTagPoints();
            return;
        }
        tagPoints = new ArrayList<>(list.size());
        for (VideoBookmark aList : list) {
            int time;
            TagPoint tagPoint;
            time = (int) aList.getTime();
            tagPoint = new TagPoint();
            tagPoint.setTime(time);
            tagPoints.add(tagPoint);
        }
        postInvalidate();
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /**
     * thumbOverlay gets the given colours, but pressedOverlay always gets the fixed
     * pressed-overlay colour resource whatever is passed in. The state is reapplied after tinting
     * so the matching colour takes effect.
     */
    public void setThumbOverlayColor(ColorStateList color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(thumbOverlay, color);
            thumbOverlay.setState(isEnabled() ? ColorUtils.ENABLED_STATE : ColorUtils.DISABLED_STATE);
            postInvalidate();
        }
        if (pressedOverlay != null) {
            pressedOverlay = DrawableCompat.wrap(pressedOverlay);
            DrawableCompat.setTintList(pressedOverlay, ColorStateList.valueOf(getResources().getColor(ColorRes.pressedOverlayColor)));
            pressedOverlay.setState(isEnabled() ? ColorUtils.ENABLED_STATE : ColorUtils.DISABLED_STATE);
            postInvalidate();
        }
    }

    /**
     * Tints thumbOverlay and applies the enabled state right away, even when the view is disabled.
     */
    public void setThumbOverlayKeepEnabledColor(ColorStateList color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableCompat.wrap(thumbOverlay);
            DrawableCompat.setTintList(thumbOverlay, color);
            thumbOverlay.setState(ColorUtils.ENABLED_STATE);
            postInvalidate();
        }
    }

    @Keep
    public void setUserProgress(int progress) {
        setProgressInternal(progress, true);
    }

    /**
     * The animated path does not clamp the target itself; each frame is clamped by setProgress. A
     * previous animation is cancelled only if it is running or started.
     */
    public void animateProgress(int progress, boolean animate) {
        if (animate) {
            if (!(progressAnimator == null || (!progressAnimator.isRunning() && !progressAnimator.isStarted()))) {
                progressAnimator.cancel();
            }
            progressAnimator = ObjectAnimator.ofInt(this, "progress", new int[]{this.progress, progress});
            progressAnimator.setDuration(800);
            progressAnimator.start();
            return;
        }
        setProgressInternal(progress, false);
    }

    /**
     * Does nothing until the view has a size. Horizontal example: width 400, height 40, no
     * padding, ratio 1 and a square thumb give thumb 40x40, a 360 px track from x 20 that is 10
     * thick at y 15, and at progress 500 of 1000 the fill ends at 200 with the thumb spanning
     * 180..220.
     */
    protected void layoutThumbs(int width, int height) {
        if (width != 0 && height != 0) {
            if (thumbWidth == 0) {
                thumbWidth = height / 4;
            }
            float percent = max > 0 ? ((float) progress) / ((float) max) : 0f;
            float aspect;
            int thumbSize;
            int w;
            int maxWidth;
            int overlaySize;
            if (!vertical) {
                aspect = !keepAspect ? thumbRatio : 2f;
                thumbSize = (int) (((float) ((height - getPaddingTop()) - getPaddingBottom())) / aspect);
                w = thumbSize;
                if (thumb != null) {
                    // Thumb width follows the drawable's intrinsic aspect at the computed height.
                    w = (int) ((((float) thumb.getIntrinsicWidth()) / ((float) thumb.getIntrinsicHeight())) * ((float) thumbSize));
                }
                maxWidth = (width - getPaddingLeft()) - getPaddingRight();
                // The track is shortened by the thumb width and shifted right by half of it, so a
                // thumb centred on either end stays inside the padding.
                trackRect.set(0, 0, maxWidth - w, thumbWidth);
                trackRect.offsetTo(getPaddingLeft() + (w / 2), (height - thumbWidth) / 2);
                progressRect.set(trackRect);
                if (isRtl()) {
                    // Under RTL the fill grows from the right edge, so progressRect.left moves
                    // left as progress rises.
                    percent = 1f - ((float) progress) / ((float) max);
                    progressRect.left = (int) (((float) trackRect.left) + (((float) trackRect.width()) * percent));
                    progressRect.right = trackRect.right;
                } else {
                    progressRect.right = (int) (((float) trackRect.left) + (((float) trackRect.width()) * percent));
                }
                thumbRect.set(0, 0, w, thumbSize);
                // The thumb is centred on the moving edge of the fill, and thumbCenter records that
                // x for callers.
                thumbCenter = isRtl() ? progressRect.left : progressRect.right;
                thumbRect.offsetTo(thumbCenter - (w / 2), (height - thumbRect.height()) / 2);
                overlaySize = (height - getPaddingTop()) - getPaddingBottom();
                if (pressedOverlay != null) {
                    // The pressed overlay spans the full padded height, with a width scaled by its
                    // intrinsic aspect.
                    overlaySize = (int) (((float) overlaySize) * (((float) pressedOverlay.getIntrinsicWidth()) / ((float) pressedOverlay.getIntrinsicHeight())));
                }
                overlayRect.set(0, 0, overlaySize, (height - getPaddingTop()) - getPaddingBottom());
                overlayRect.offsetTo(thumbCenter - (overlaySize / 2), (height - overlayRect.height()) / 2);
                return;
            }
            // The vertical branch swaps the axes: the thumb size comes from the padded width, and
            // the track is thumbWidth wide and runs down the padded height less the thumb length.
            aspect = !keepAspect ? thumbRatio : 2f;
            int size = width - getPaddingLeft() - getPaddingRight();
            thumbSize = (int) (((float) size) / aspect);
            w = thumbSize;
            if (thumb != null) {
                w = (int) ((((float) thumb.getIntrinsicHeight()) / ((float) thumb.getIntrinsicWidth())) * ((float) thumbSize));
            }
            maxWidth = (height - getPaddingTop()) - getPaddingBottom();
            trackRect.set(0, 0, thumbWidth, maxWidth - w);
            trackRect.offsetTo((width - thumbWidth) / 2, getPaddingTop() + (w / 2));
            progressRect.set(trackRect);
            // The fill rises from the track bottom, and the thumb and overlay are centred on its
            // top edge.
            progressRect.top = (int) (((float) trackRect.bottom) - (((float) trackRect.height()) * percent));
            thumbRect.set(0, 0, thumbSize, w);
            thumbRect.offsetTo((width - thumbRect.width()) / 2, progressRect.top - (w / 2));
            thumbCenter = ((width - thumbRect.width()) / 2) + (thumbSize / 2);
            size = width - getPaddingLeft() - getPaddingRight();
            overlaySize = size;
            if (pressedOverlay != null) {
                overlaySize = (int) ((((float) size) * (((float) pressedOverlay.getIntrinsicHeight()) / ((float) pressedOverlay.getIntrinsicWidth()))));
            }
            overlayRect.set(0, 0, size, overlaySize);
            overlayRect.offsetTo((width - overlayRect.width()) / 2, progressRect.top - (overlaySize / 2));
        }
    }
}
