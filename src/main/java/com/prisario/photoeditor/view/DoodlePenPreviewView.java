/*
 * Draws one filled circle centred in the view. Its diameter equals the stroke width last passed to
 * setPaintStrokeWidth, starting from 10.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush size: a dot as wide as the stroke, while the size is being changed.
 */
public class DoodlePenPreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth = 10;

    public DoodlePenPreviewView(Context context) {
        super(context);
    }

    public DoodlePenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute constructor sets white. Built from code, the paint keeps Paint's
        // default colour, black.
        paint.setColor(0xFFFFFFFF);
    }

    public void setPaintStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f, paint);
    }
}
