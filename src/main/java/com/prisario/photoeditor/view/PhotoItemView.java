/*
 * An image cell that is measured square and paints at most one corner badge over the picture: a
 * numbered circle on a dim overlay, a plain selected dot, or a remove cross. onTouchEvent records
 * where each touch went down. The click listener uses that point to send the tap to onRemoveClick
 * when it lands in the cross's corner area, and to onItemClick otherwise.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square photo cell of the editor's pickers. Over the photo it can draw the selection count, a
 * selected mark, or a remove mark in the top-right corner; taps on the remove mark are reported as
 * remove clicks, other taps as item clicks.
 */
public class PhotoItemView extends AppCompatImageView {

    public interface OnPhotoItemClickListener {
        void onItemClick();

        void onItemLongClick();

        void onRemoveClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPhotoItemClickListener listener;
    private int selectCount;
    private boolean showSelectText;
    private boolean showSelectIcon;
    private boolean showRemoveIcon;
    private float downX = -1;
    private float downY = -1;

    public PhotoItemView(Context context) {
        this(context, null);
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The remove zone is a square 1.5 badge sizes wide in the top-right corner. On a
                // 200-pixel cell the badge is 40, so a tap counts when downX is over 140 and downY
                // is under 60; downY >= 0 also rules out the -1 left before any touch.
                if (showRemoveIcon && downX > getWidth() - badgeSize() * 1.5f && downY >= 0 && downY < badgeSize() * 1.5f) {
                    listener.onRemoveClick();
                } else {
                    listener.onItemClick();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * These setters store their value without invalidate, so the badge changes on the next redraw
     * the caller triggers.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setShowSelectText(boolean show) {
        this.showSelectText = show;
    }

    public void setShowSelectIcon(boolean show) {
        this.showSelectIcon = show;
    }

    public void setShowRemoveIcon(boolean show) {
        this.showRemoveIcon = show;
    }

    /**
     * The badge is a fifth of the width and sets both the drawing and the remove hit area, so the
     * two stay aligned at any cell size.
     */
    private float badgeSize() {
        return getWidth() / 5.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /** Remembers where the finger went down, so a tap on the remove mark can be told apart. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // Delegating keeps the normal click and long-click handling that fires the listeners set
        // in the constructor.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = badgeSize();
        float cx = getWidth() - size;
        float cy = size;
        // The count takes precedence over the selected dot, which takes precedence over the remove
        // cross. A count of 0 falls through to the other two.
        if (showSelectText && selectCount > 0) {
            canvas.drawColor(0x66000000);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(cx, cy, size / 1.5f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting by half of descent plus ascent centres the digits vertically on the circle.
            canvas.drawText(String.valueOf(selectCount), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else if (showSelectIcon) {
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(cx, cy, size / 1.5f, paint);
        } else if (showRemoveIcon) {
            paint.setColor(0xCC000000);
            canvas.drawCircle(cx, cy, size / 1.5f, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size / 8);
            // Each arm of the cross reaches a third of the badge size from the centre in both
            // directions.
            float d = size / 3;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }
    }
}
