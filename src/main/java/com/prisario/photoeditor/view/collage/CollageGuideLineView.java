/*
 * Draws four full-length lines through the edges of the collage view's selected cell, reading the
 * selection again on every draw. Nothing appears until setCollageView is called and a cell is
 * selected. Only setCollageView requests a redraw here, so a new selection shows once this view is
 * invalidated.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import collage.CollageItem;

/**
 * Guide lines around the selected cell of the collage, drawn over the picture area.
 */
public class CollageGuideLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollageView collageView;

    public CollageGuideLineView(Context context) {
        super(context);
    }

    public CollageGuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CollageItem item = collageView == null ? null : collageView.getCurrentLayout();
        if (item == null) {
            return;
        }
        // Cell bounds are in the collage view's own coordinates. Adding its left and top moves
        // them into its parent's coordinates, which match this view's when both share the same
        // origin.
        float dx = collageView.getLeft();
        float dy = collageView.getTop();
        canvas.drawLine(0, item.getBounds().top + dy, getWidth(), item.getBounds().top + dy, paint);
        canvas.drawLine(0, item.getBounds().bottom + dy, getWidth(), item.getBounds().bottom + dy, paint);
        canvas.drawLine(item.getBounds().left + dx, 0, item.getBounds().left + dx, getHeight(), paint);
        canvas.drawLine(item.getBounds().right + dx, 0, item.getBounds().right + dx, getHeight(), paint);
    }
}
