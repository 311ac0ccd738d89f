/*
 * Runs the fast-scroll handle drawn over a FastScrollRecyclerView. It keeps a track drawable at a
 * position set by setScrollPosition, a FastScrollThumb, and a bubble toast showing section text.
 * Scroll callbacks from the list call show and scheduleHide. The delayed hideRunnable starts an
 * ObjectAnimator that drives setAlpha from 255 to 0. A touch that lands in the enlarged hit area
 * starts a drag. Each move is turned into a fraction of the bar, and the list is asked to scroll
 * there and return a section label for the bubble. Lifting the finger ends the drag and schedules
 * the fade again.
 */
package com.android.ijoysoftlib.view.fastscroll;

import res.FastScrollDimens;
import res.FastScrollStyleable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import anim.AlphaInterpolator;
import res.DrawableCache;
import app.util2.DensityUtils;

public class FastScroller {
    private final FastScrollRecyclerView recyclerView;

    private final FastScrollThumb thumb;
    private final FastScrollToast toast;
    private final Animator fadeAnimator;
    private final Runnable hideRunnable;
    /**
     * Starts at 0, so isPointInHitArea rejects touches until show or the animator raises it.
     */
    private int alpha;
    private final int thumbWidth;
    private final int thumbHeight;
    private final int touchSlop;
    private final int hitSlop;
    private boolean autoHide;
    private int autoHideDelay;
    private boolean dragging;
    /**
     * (-1, -1) means no position has been set yet; draw skips all painting until setScrollPosition
     * supplies non-negative coordinates.
     */
    private final Point thumbPosition = new Point(-1, -1);
    /**
     * Distance between the finger and the top of the track at ACTION_DOWN, so a drag keeps the
     * same grip point on the handle.
     */
    private int touchOffset;
    private final Rect hitRect = new Rect();
    /**
     * 0 stands for no earlier move, so the first ACTION_MOVE after a press always passes the slop
     * filter.
     */
    private int lastTouchY;
    private Drawable thumbDrawable;

    public FastScroller(Context context, FastScrollRecyclerView recyclerView, AttributeSet attrs) {
        this.recyclerView = recyclerView;
        this.toast = new FastScrollToast(context, recyclerView);
        this.thumb = new FastScrollThumb(context);
        this.thumbHeight = DensityUtils.dpToPx(context, 48.0F);
        this.thumbWidth = DensityUtils.dpToPx(context, 34.0F);
        // Negative inset enlarges the touch area around the thumb
        this.hitSlop = DensityUtils.dpToPx(context, -16.0F);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The try/finally recycles the attribute array even if one of the setters below throws.
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
            FastScrollStyleable.FastScroller, 0, 0);
        try {
            this.autoHide = styledAttrs.getBoolean(
                FastScrollStyleable.FastScroller_autoHide, true);
            this.autoHideDelay = styledAttrs.getInteger(
                FastScrollStyleable.FastScroller_autoHideDelay, 1500);
            // A track drawable is applied only when the attribute names a resource; otherwise
            // thumbDrawable stays null and the track is neither drawn nor faded.
            int trackDrawableId =
                styledAttrs.getResourceId(FastScrollStyleable.FastScroller_trackDrawable, 0);
            if (trackDrawableId != 0) {
                setTrackDrawable(DrawableCache.getDrawable(context, trackDrawableId));
            }
            final int iconId =
                styledAttrs.getResourceId(FastScrollStyleable.FastScroller_bubbleIcon, 0);
            final int iconSizeId =
                styledAttrs.getResourceId(FastScrollStyleable.FastScroller_bubbleIconSize, 0);
            final int bubbleColor = styledAttrs.getColor(
                FastScrollStyleable.FastScroller_bubbleColor, 0xccffffff);
            final int textColor = styledAttrs.getColor(
                FastScrollStyleable.FastScroller_bubbleTextColor, Color.BLACK);
            // Read as a plain float attribute, with the default bubble text dimension in pixels
            // used when the attribute is absent.
            final float textSize = styledAttrs.getFloat(
                FastScrollStyleable.FastScroller_bubbleScale,
                context.getResources().getDimension(FastScrollDimens.bubbleTextSize));
            final int textSizeId =
                styledAttrs.getDimensionPixelSize(FastScrollStyleable.FastScroller_bubbleTextSize,
                    DensityUtils.dpToPx(context, 12.0F));
            final int paddingId =
                styledAttrs.getDimensionPixelSize(FastScrollStyleable.FastScroller_bubblePadding,
                    DensityUtils.dpToPx(context, 4.0F));
            final int textStyle =
                styledAttrs.getInteger(FastScrollStyleable.FastScroller_bubbleTextStyle, 0);
            // This local shadows the field of the same name: it goes to FastScrollThumb, while the
            // field holds the track drawable.
            final Drawable thumbDrawable =
                styledAttrs.getDrawable(FastScrollStyleable.FastScroller_thumbDrawable);
            // This local also shadows a field. It is read as a raw integer, defaults to 42dp in
            // pixels and sizes FastScrollThumb, while the field is the fixed 34dp track width.
            final int thumbWidth = styledAttrs.getInt(
                FastScrollStyleable.FastScroller_thumbWidth, DensityUtils.dpToPx(context, 42.0F));
            final int thumbBottomMargin =
                styledAttrs.getInt(FastScrollStyleable.FastScroller_thumbBottomMargin, 0);
            final boolean thumbAlwaysShown = styledAttrs.getBoolean(
                FastScrollStyleable.FastScroller_thumbEnabled, true);
            setBubbleIcon(iconId, iconSizeId);
            setBubbleColor(bubbleColor);
            setBubbleTextColor(textColor);
            setBubbleTextSize(textSize);
            setBubbleHorizontalPadding(textSizeId);
            setBubblePadding(paddingId);
            setBubbleTextStyle(textStyle);
            setThumbDrawable(thumbDrawable);
            setThumbWidth(thumbWidth);
            setThumbBottomMargin(thumbBottomMargin);
            setThumbEnabled(thumbAlwaysShown);
        } finally {
            styledAttrs.recycle();
        }

        // ObjectAnimator finds setAlpha and getAlpha by the property name "alpha" through
        // reflection, which is why setAlpha carries @Keep. The fade runs from 255 to 0 over 200
        // ms.
        this.fadeAnimator = ObjectAnimator.ofInt(this, "alpha", 255, 0);
        this.fadeAnimator.setInterpolator(new AlphaInterpolator());
        this.fadeAnimator.setDuration(200);

        // Fades the scroller out unless it is being dragged or already fading
        this.hideRunnable = () -> {
            // Requiring alpha == 255 also skips the fade when the handle is already fully hidden.
            if (!dragging && alpha == 255) {
                fadeAnimator.start();
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView view,
                                             final int newState) {
                // Any non-idle state, whether dragging or settling, brings the handle back. Edit
                // mode is skipped so layout previews do not post callbacks.
                if (!FastScroller.this.recyclerView.isInEditMode()
                        && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    show(true);
                }
            }

            @Override
            public void onScrolled(final RecyclerView view,
                                   final int dx,
                                   final int dy) {
                super.onScrolled(view, dx, dy);

                if (!FastScroller.this.recyclerView.isInEditMode() && autoHide) {
                    // Rescheduling on every scroll step makes the hide delay count from the last
                    // movement, not from the first.
                    scheduleHide();
                }
            }
        });
    }

    public void setBubbleColor(final int bubbleColor) {
        toast.setBackgroundColor(bubbleColor);
    }

    public void setBubbleHorizontalPadding(final int horizontalPadding) {
        toast.setHorizontalPadding(horizontalPadding);
    }

    public void setBubblePadding(final int paddingId) {
        toast.setVerticalPadding(paddingId);
    }

    public void setBubbleTextStyle(final int textStyle) {
        toast.setTextStyle(textStyle);
    }

    public void setBubbleTextColor(final int textColor) {
        toast.setTextColor(textColor);
    }

    public void setBubbleTextSize(final float textSize) {
        toast.setTextSize(textSize);
    }

    public void setBubbleTypeface(final Typeface typeface) {
        toast.setTypeface(typeface);
    }

    public void setThumbBottomMargin(final int thumbBottomMargin) {
        thumb.setBottomOffset(thumbBottomMargin);
    }

    /**
     * The alpha reset is posted to the view's queue, so it runs on a later pass of the UI thread.
     * The pending hide, however, is cancelled at once. The fade is cancelled before alpha is set,
     * so a fade already running cannot overwrite 255 on its next frame. Passing immediate = false
     * leaves the handle shown until something else schedules a hide.
     */
    public void show(final boolean immediate) {
        recyclerView.post(() -> {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }

            if (alpha != 255) {
                alpha = 255;
                if (thumbDrawable != null) {
                    thumbDrawable.setAlpha(alpha);
                }
                thumb.setAlpha(alpha);
            }
        });

        cancelHide();

        if (immediate && autoHide) {
            scheduleHide();
        }
    }

    /**
     * Removes only the pending delayed hide; a fade that has already started keeps running.
     */
    protected void cancelHide() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
        }
    }

    public void draw(final Canvas c) {
        if (thumbPosition.x < 0 || thumbPosition.y < 0) {
            return;
        }
        // The track bounds are rebuilt every frame from thumbPosition and the fixed 34x48dp size.
        // The track is painted first, then the bubble, then the thumb, so the thumb ends up on
        // top.
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(thumbPosition.x, thumbPosition.y,
                thumbPosition.x + thumbWidth,
                thumbPosition.y + thumbHeight);
            thumbDrawable.draw(c);
        }
        toast.draw(c);
        thumb.draw(c);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public Rect getThumbRect() {
        return thumb.getBounds();
    }

    public void onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isPointInHitArea(x, y)) {
                    // Stops parent views from taking over the gesture as their own scroll while
                    // the handle is being dragged.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    // Example: track top 200 and finger at 215 give touchOffset 15, which later
                    // moves subtract so the track stays under the same point of the finger.
                    touchOffset = y - thumbPosition.y;
                    lastTouchY = y;
                    toast.setVisible(true);
                    cancelHide();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // These values are cleared on every up or cancel, even when no drag was active.
                touchOffset = 0;
                lastTouchY = 0;
                if (dragging) {
                    dragging = false;
                    toast.setVisible(false);
                    scheduleHide();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                // Moves smaller than the system touch slop since the last handled y are ignored,
                // which keeps scroll requests down during jitter.
                if (lastTouchY != 0 && Math.abs(lastTouchY - y) < touchSlop) {
                    break;
                }
                lastTouchY = y;
                final boolean reversed = recyclerView.isReverseLayout();
                final int topY = recyclerView.getFastScrollBarTop();
                // The bar bottom is reduced by the track height, so the fraction measures where
                // the track's top edge may travel.
                final int bottomY = recyclerView.getFastScrollBarBottom() - thumbHeight;
                // The finger position, minus the grip offset, is clamped into the bar. Example:
                // top 0, bar bottom 1048 and thumbHeight 48 give bottomY 1000. Then y = 515 with
                // touchOffset 15 gives 500 / 1000 = 0.5. Positions above the top clamp to 0 and
                // positions past the bottom clamp to 1.
                final float percent = (float) Math.max(0,
                    Math.min(bottomY - topY, y - touchOffset - topY))
                    / (bottomY - topY);
                // For a reverse layout the fraction is mirrored, so 0.2 becomes 0.8.
                final float scrollPercent = reversed ? 1 - percent : percent;
                final String sectionName = recyclerView.scrollToFractionWithText(scrollPercent);
                toast.setText(sectionName);
                // An empty section label hides the bubble instead of showing an empty box.
                toast.setVisible(!sectionName.isEmpty());
                recyclerView.invalidate();
                break;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPointInHitArea(final int x, final int y) {
        // Rejects touches while the handle is fully faded or has no position yet.
        if ((thumbPosition.x < 0 && thumbPosition.y < 0) || alpha <= 0) {
            return false;
        }
        hitRect.set(thumbPosition.x, thumbPosition.y,
            thumbPosition.x + thumbWidth,
            thumbPosition.y + thumbHeight);
        // The negative inset grows the rectangle by 16dp on each side, so a 34x48dp track accepts
        // touches in a 66x80dp area.
        hitRect.inset(hitSlop, hitSlop);
        return hitRect.contains(x, y);
    }

    public boolean isPointOnThumb(final int x, final int y) {
        // Unlike the hit-area test, this checks the FastScrollThumb's own laid-out bounds and also
        // requires the thumb to be enabled.
        if (alpha <= 0 || !thumb.isShown()) {
            return false;
        }
        final Rect bounds = getThumbRect();
        return bounds.contains(x, y);
    }

    public void layoutThumb(final int parentWidth, final int bottom) {
        thumb.layout(parentWidth, bottom);
    }

    protected void scheduleHide() {
        if (recyclerView != null) {
            // Cancelling first keeps at most one hide pending and restarts the delay from now.
            cancelHide();
            recyclerView.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    public void setAutoHideDelay(final int autoHideDelay) {
        this.autoHideDelay = autoHideDelay;
        // When auto-hide is on, a pending hide is rescheduled so the new delay takes effect right
        // away.
        if (autoHide) {
            scheduleHide();
        }
    }

    /**
     * Turning auto-hide off removes any pending hide but does not stop a fade already in progress.
     */
    public void setAutoHide(final boolean autoHide) {
        this.autoHide = autoHide;
        if (autoHide) {
            scheduleHide();
        } else {
            cancelHide();
        }
    }

    public void setBubbleIcon(final int iconId, final int rtlIconId) {
        toast.setIconResource(iconId, rtlIconId);
    }

    public void setFastScrollListener(final FastScrollListener listener) {
    }

    public void setThumbAlwaysShown(final boolean visible) {
        thumb.setAlwaysShown(visible);
    }

    public void setThumbDrawable(final Drawable drawable) {
        thumb.setDrawable(drawable);
    }

    public void setThumbEnabled(final boolean enabled) {
        thumb.setEnabled(enabled);
    }

    public void setThumbWidth(final int width) {
        thumb.setWidth(width);
    }

    public void setTrackDrawable(final Drawable drawable) {
        // A null drawable is ignored and the previous track stays. The new drawable is mutated so
        // fading its alpha does not change other copies of the same resource.
        if (drawable == null) {
            return;
        }
        thumbDrawable = drawable;
        thumbDrawable.mutate();
    }

    public void setScrollPosition(final int x, final int y) {
        // An unchanged position returns early, so the bubble is not repositioned needlessly.
        if (thumbPosition.x == x && thumbPosition.y == y) {
            return;
        }
        thumbPosition.set(x, y);
        toast.setPosition(thumbPosition.y);
    }

    /**
     * The fade animator calls this on each frame. The value goes to both the track and the thumb,
     * and the list is invalidated so the next frame shows the new alpha.
     */
    @Keep
    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        if (thumbDrawable != null) {
            thumbDrawable.setAlpha(alpha);
        }
        thumb.setAlpha(alpha);
        recyclerView.invalidate();
    }

}
