/*
 * Draws a horizontal volume slider with a track, fill and thumb, mirrored for right-to-left
 * layouts. updateBounds turns size, padding, heightRatio, thumb aspect ratio and progress into
 * trackRect, progressRect and thumbRect, and it runs on size changes and on every accepted
 * progress or max change; onDraw then paints the fill layers and the thumb from those rectangles.
 * Touch sets progress absolutely on press and by horizontal drag deltas afterwards.
 * setProgressWithNotify reports each accepted value to the listener, including values set from
 * code. Above half of max, the fill switches to a secondary layer and the thumb overlay takes a
 * fixed tint instead of the theme colour.
 */
package com.prisario.mediaplayer.view.commen;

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

import app.resources.StyleableIds;

import theme.ThemeManager;

import util.ColorUtils;

public class VolumeSeekBar extends View {

  /**
   * Upper bound of progress: 30 unless set by an attribute or by setMax.
   */
  private int max = 30;
  private int progress = 0;
  private Rect trackRect = new Rect();
  private Rect progressRect = new Rect();
  /**
   * thumbRect is the thumb's box, centred vertically on the view and horizontally on the progress
   * position.
   */
  private Rect thumbRect = new Rect();

  private boolean showIcon = false;
  /**
   * Last drag point that changed progress; drags are applied relative to it.
   */
  private PointF lastTouch = new PointF();
  /**
   * Own pressed flag behind the isPressed override, set only by touch handling.
   */
  private boolean pressed;

  private Drawable thumb;
  private Drawable thumbOverlay;
  private Drawable progressDrawable;
  /**
   * Track thickness in pixels; if still zero at the first sized layout, it becomes a quarter of
   * the view height and stays so.
   */
  private int thumbSize = 0;

  private OnVolumeChangeListener listener;

  /**
   * Divisor for the thumb height, which is content height / heightRatio. Example: 60 px of content
   * and a ratio of 1.5 give a 40 px thumb. The default of 1.0 makes the thumb as tall as the
   * content.
   */
  private float heightRatio;

  public VolumeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = getResources().obtainAttributes(attrs, StyleableIds.VolumeSeekBar);
    thumb = ta.getDrawable(StyleableIds.VolumeSeekBar_thumb);
    thumbOverlay = ta.getDrawable(StyleableIds.VolumeSeekBar_thumbOverlay);
    progressDrawable = ta.getDrawable(StyleableIds.VolumeSeekBar_progressDrawable);
    progress = ta.getInt(StyleableIds.VolumeSeekBar_progress, progress);
    thumbSize = ta.getDimensionPixelOffset(StyleableIds.VolumeSeekBar_thumbSize, thumbSize);
    max = ta.getInt(StyleableIds.VolumeSeekBar_max, max);
    showIcon = ta.getBoolean(StyleableIds.VolumeSeekBar_showIcon, showIcon);
    heightRatio = ta.getFloat(StyleableIds.VolumeSeekBar_heightRatio, 1.0f);
    ta.recycle();
    setEnabled(isEnabled());
  }

  /**
   * Maps the touch x to progress measured from the track's start edge, which is the right edge in
   * RTL. Example: track 20..380, max 30, x 200 gives 180 / 360 * 30 = 15 in either direction.
   * setProgressWithNotify clamps values from outside the track.
   */
  private void setProgressFromTouch(float x, float y) {
    int value;
    if (isRtl()) {
      value = (int) ((trackRect.right - x) / trackRect.width() * max);
    } else {
      value = (int) ((x - trackRect.left) / trackRect.width() * max);
    }
    setProgressWithNotify(value, true);
  }

  /**
   * Only the horizontal delta counts; in RTL it is negated so dragging left raises progress.
   * Returns false for moves under one unit, so the caller keeps lastTouch and small moves add up.
   */
  private boolean moveProgressBy(float dx, float dy) {
    int moveX = 0;
    if (isRtl()) {
      moveX = -(int) (dx * max / (trackRect.width()));
    } else {
      moveX = (int) (dx * max / (trackRect.width()));
    }
    if (moveX != 0) {
      setProgressWithNotify(progress + moveX, true);
      return true;
    }
    return false;
  }

  private void drawProgress(Canvas canvas) {
    if (progressDrawable == null) {
      return;
    }
    // In RTL the canvas is flipped about the view centre, so layers laid out left to right appear
    // right to left; restore undoes this before the thumb is drawn.
    canvas.save();
    if (isRtl()) {
      canvas.scale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
    }
    Drawable d;
    if (progressDrawable instanceof LayerDrawable) {
      LayerDrawable ld = (LayerDrawable) progressDrawable;
      d = ld.findDrawableByLayerId(android.R.id.background);
      if (d != null) {
        d.setBounds(trackRect);
        d.draw(canvas);
      }
      d = ld.findDrawableByLayerId(android.R.id.progress);
      Drawable secondaryLayer;
      // above half: the secondary layer carries the full level, the primary stops at the midpoint
      if (progress * 2 > max) {
        secondaryLayer = ld.findDrawableByLayerId(android.R.id.secondaryProgress);
        if (secondaryLayer != null) {
          if (secondaryLayer instanceof ClipDrawable) {
            secondaryLayer.setBounds(trackRect);
            // The level is progress's share of 10000, shortened by half a thumb width over the
            // track. Example: track 360, thumb 40, full volume gives 10000 * 340 / 360 ≈ 9444.
            secondaryLayer.setLevel((int) (progress * 10000f / max * (trackRect.width()
                - thumbRect.width() / 2) / trackRect.width()));
          } else {
            secondaryLayer.setBounds(progressRect);
          }
          secondaryLayer.draw(canvas);
        }
        if (d != null) {
          if (d instanceof ClipDrawable) {
            d.setBounds(trackRect);
            // The primary layer is held at half the track with the same shortening: 5000 * 340 /
            // 360 ≈ 4722 with the numbers above.
            d.setLevel((int) (5000f * (trackRect.width() - thumbRect.width() / 2)
                / trackRect.width()));
          } else {
            d.setBounds(progressRect);
          }
          d.draw(canvas);
        }
        // Above half, the thumb overlay is tinted with a fixed colour; at or below half, it takes
        // the current theme colour.
        setThumbOverlayColor(ColorStateList.valueOf(0xFFFF5B39));
      } else {
        if (d != null) {
          if (d instanceof ClipDrawable) {
            d.setBounds(trackRect);
            d.setLevel((int) (progress * 10000f / max * (trackRect.width() - thumbRect.width() / 2)
                / trackRect.width()));
          } else {
            d.setBounds(progressRect);
          }
          d.draw(canvas);
        }
        setThumbOverlayColor(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
      }
    } else {
      // A non-layer drawable is simply sized to the filled part.
      progressDrawable.setBounds(progressRect);
      progressDrawable.draw(canvas);
    }

    canvas.restore();
  }

  /**
   * Draws the thumb, then its overlay on top, both in thumbRect. This runs after the canvas is
   * restored, so thumbRect is not mirrored and already holds the RTL position.
   */
  private void drawThumb(Canvas canvas) {
    if (thumb != null) {
      thumb.setBounds(thumbRect);
      thumb.draw(canvas);
    }
    if (thumbOverlay != null) {
      thumbOverlay.setBounds(thumbRect);
      thumbOverlay.draw(canvas);
    }
  }

  private boolean isRtl() {
    return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
  }

  /**
   * In RTL, percent is inverted and the thumb lands at the mirrored spot. Example:
   * progress 10 of 30 puts the thumb centre one third in from the right.
   */
  private void updateBounds(int width, int height) {
    if (width == 0 || height == 0) {
      return;
    }
    if (thumbSize == 0) {
      thumbSize = height / 4;
    }
    float percent = 0;
    if (max > 0) {
      percent = progress / (max * 1.0f);
    }
    // Thumb height is the content height divided by heightRatio; the thumb width follows the thumb
    // drawable's aspect ratio, or equals that height when there is no thumb.
    int realHeight = (int) ((height - getPaddingTop() - getPaddingBottom()) / heightRatio);
    int thumbWidth = realHeight;
    if (thumb != null) {
      thumbWidth = (int) ((thumb.getIntrinsicWidth() / (thumb.getIntrinsicHeight() * 1.0f)) * realHeight);
    }
    // The track is shortened by one thumb width and centred, leaving half a thumb at each end.
    // Example: 400 x 40 view, no padding, ratio 1, no thumb gives thumbSize 10, a thumb 40 wide,
    // and a track at x 20..380, y 15..25.
    trackRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, thumbSize);
    trackRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - thumbSize) / 2);
    progressRect.set(trackRect);
    if (isRtl()) {
      percent = 1 - progress / (float) max;
      // The fill is drawn on the mirrored canvas, so it keeps its left-to-right extent.
      progressRect.right = (int) (trackRect.right - trackRect.width() * percent);
    } else {
      // LTR example with that track: progress 15 of 30 puts progressRect.right, and so the thumb
      // centre, at 20 + 180 = 200.
      progressRect.right = (int) (trackRect.left + trackRect.width() * percent);
    }

    thumbRect.set(0, 0, thumbWidth, realHeight);
    int thumbCenter = isRtl() ? (int) (trackRect.left + trackRect.width() * percent) : progressRect.right;
    // The thumb is centred vertically on the view, independent of the track thickness.
    thumbRect.offsetTo(thumbCenter - thumbWidth / 2, (height - thumbRect.height()) / 2);
  }

  /**
   * Clamps to 0..max, stores the value, recomputes the layout, redraws and notifies. Touch calls
   * return early on an unchanged value; calls from code notify even when the value is the same,
   * with fromUser false.
   */
  public void setProgressWithNotify(int progress, boolean fromUser) {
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
    if (listener != null) {
      listener.onProgressChanged(this, progress, fromUser);
    }
  }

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

  public boolean isPressed() {
    return pressed;
  }

  protected void onDraw(Canvas canvas) {
    drawProgress(canvas);
    drawThumb(canvas);
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    updateBounds(w, h);
  }

  public boolean onTouchEvent(MotionEvent event) {
    if (!this.isEnabled()) {
      return false;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      setViewPressed(true);
      // Progress is set before onStartTrackingTouch, so the listener sees the press's
      // onProgressChanged first.
      setProgressFromTouch(event.getX(), event.getY());
      if (listener != null) {
        listener.onStartTrackingTouch(this);
      }
      lastTouch.set(event.getX(), event.getY());
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // lastTouch only moves when progress changed, so slow drags accumulate into whole units.
      if (moveProgressBy(event.getX() - lastTouch.x, event.getY() - lastTouch.y)) {
        lastTouch.set(event.getX(), event.getY());
      }
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
        || event.getAction() == MotionEvent.ACTION_UP) {
      // Both up and cancel end tracking and clear the pressed flag.
      setViewPressed(false);
      if (listener != null) {
        listener.onStopTrackingTouch(this);
      }
    }
    return true;
  }

  /**
   * A max below 1 falls back to 1000. Progress is clamped to the new max without a listener
   * callback, and the layout is recomputed because it depends on progress / max.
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
      updateBounds(getWidth(), getHeight());
      invalidate();
    }
  }

  public void setOnSeekBarChangeListener(OnVolumeChangeListener listener) {
    this.listener = listener;
  }

  @Keep
  public void setProgress(int progress) {
    // Programmatic path with fromUser false, so the listener is called even for an unchanged
    // value; @Keep stops this public setter from being stripped.
    setProgressWithNotify(progress, false);
  }

  public void setProgressDrawable(Drawable progressDrawable) {
    this.progressDrawable = progressDrawable;
    invalidate();
  }

  /**
   * Only redraws; the new thumb's aspect ratio takes effect the next time updateBounds runs.
   */
  public void setThumb(Drawable thumb) {
    this.thumb = thumb;
    invalidate();
  }

  public interface OnVolumeChangeListener {

    void onProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(VolumeSeekBar seekBar);

    void onStopTrackingTouch(VolumeSeekBar seekBar);
  }

  /**
   * Wraps the overlay for tinting, applies the tint list and reapplies the enabled or disabled
   * state so the matching colour is picked; drawProgress calls this on each draw, and
   * postInvalidate may be called from any thread.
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
   * Same tint, but the state is pinned to enabled whatever the view's enabled flag is.
   */
  public void setThumbOverlayKeepEnabledColor(ColorStateList color) {
    if (thumbOverlay != null) {
      thumbOverlay = DrawableCompat.wrap(thumbOverlay);
      DrawableCompat.setTintList(thumbOverlay, color);
      thumbOverlay.setState(ColorUtils.STATE_ENABLED);
      postInvalidate();
    }
  }
}
