/*
 * Draws a vertical track on the trailing edge of the given bounds, or the left edge in RTL, with a
 * thumb placed by a fraction from 0 at the top to 1 at the bottom. setPosition moves the thumb
 * from outside, while a drag that starts on the thumb moves it directly and updates the same
 * fraction. layout applies the stored fraction to new bounds.
 */
package ui.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.android.ijoysoftlib.view.fastscroll.index.RecyclerIndexBar;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * Displays current item position in the list.
 */
public class ScrollThumb extends IndexBarHandler<Float> {
    private final Drawable barDrawable;
    private final Drawable thumbDrawable;
    private final int barWidth;
    private final int thumbWidth;
    private final int thumbHeight;
    private final Rect barBounds;
    private final Rect thumbBounds;

    /**
     * grabOffset is the finger's distance below the thumb top at the down event, so the thumb
     * keeps that offset under the finger instead of jumping.
     */
    private boolean dragging;
    private float grabOffset;
    private float position;

    public ScrollThumb(RecyclerIndexBar indexBar) {
        super(indexBar);

        Context context = indexBar.getContext();
        barWidth = DensityUtils.dpToPx(context, 8.0f);
        thumbWidth = barWidth;
        thumbHeight = DensityUtils.dpToPx(context, 56.0f);
        barBounds = new Rect();
        thumbBounds = new Rect();

        barDrawable = DrawableCompat.wrap(DrawableUtils.createCircle(thumbWidth, 0xffffffff));
        thumbDrawable = DrawableCompat.wrap(DrawableUtils.createCircle(thumbWidth, 0xffffffff));
    }

    @Override
    public void draw(Canvas canvas) {
        barDrawable.setBounds(barBounds);
        barDrawable.draw(canvas);
        thumbDrawable.setBounds(thumbBounds);
        thumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                // Both edges are exclusive, so a touch exactly on the thumb's top or bottom line
                // misses it.
                dragging = y > thumbBounds.top && y < thumbBounds.bottom;
                if (dragging) {
                    grabOffset = y - thumbBounds.top;
                    // 触摸滚动条后，不再响应RecyclerView拦截
                    indexBar.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The new top is clamped so the whole thumb stays on the bar.
                    int newThumbTop = (int) (event.getY() - grabOffset);
                    if (newThumbTop < barBounds.top) {
                        newThumbTop = barBounds.top;
                    } else if (newThumbTop > barBounds.bottom - thumbHeight) {
                        newThumbTop = barBounds.bottom - thumbHeight;
                    }
                    // Redraw only when the thumb actually moved. The position is kept too, so a
                    // later layout puts the thumb where it was dragged.
                    if (thumbBounds.top != newThumbTop) {
                        // Example: bar top 0 and height 1000 with a 168 px thumb leave 832 px of
                        // travel, so a top of 416 gives 0.5.
                        position = (float) (newThumbTop - barBounds.top) / (barBounds.height() - thumbHeight);
                        thumbBounds.offsetTo(thumbBounds.left, newThumbTop);
                        indexBar.postInvalidate();
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // 取消对滚动条的触摸拦截
                    indexBar.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return dragging;
    }

    public void layout(int left, int top, int right, int bottom) {
        if (ViewUtils.isRtl(indexBar)) {
            barBounds.set(left, top, left + barWidth, bottom);
        } else {
            barBounds.set(right - barWidth, top, right, bottom);
        }
        // Thumb and bar widths are equal, so the centring offset is 0; the top is the stored
        // fraction of the travel, e.g. 0.5 of 832 px puts it 416 px below the bar top.
        thumbBounds.set(0, 0, thumbWidth, thumbHeight);
        int thumbTop = (int) (barBounds.top + (barBounds.height() - thumbHeight) * position);
        thumbBounds.offsetTo(barBounds.left + (barWidth - thumbWidth) / 2, thumbTop);
    }

    public void setColors(int trackColor, int textColor, int highlightColor) {
        DrawableCompat.setTint(barDrawable, trackColor);
        DrawableCompat.setTint(thumbDrawable, highlightColor);
    }

    /**
     * The fraction is kept even before layout, which applies it later; values outside 0..1 place
     * the thumb past the bar ends. A redraw is posted only when the thumb moves.
     */
    public void setPosition(Float position) {
        this.position = position;
        if (!barBounds.isEmpty()) {
            int thumbTop = (int) (barBounds.top + (barBounds.height() - thumbHeight) * this.position);
            if (thumbBounds.top != thumbTop) {
                thumbBounds.offsetTo(thumbBounds.left, thumbTop);
                indexBar.postInvalidate();
            }
        }
    }
}
