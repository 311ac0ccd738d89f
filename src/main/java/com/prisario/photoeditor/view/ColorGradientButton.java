/*
 * Draws a rounded, inset swatch filled by a linear gradient of the given colours. onDraw picks the
 * gradient's start and end points from the orientation, and draws nothing while the colour array
 * is null or empty.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gradient swatch of the editors' palettes: the colours run across it in the direction of the
 * orientation (0 top to bottom, 2 right to left, 4 left to right, 6 bottom to top; others top-left
 * to bottom-right).
 */
public class ColorGradientButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors;
    private int orientation;

    public ColorGradientButton(Context context) {
        super(context);
    }

    public ColorGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors == null || colors.length == 0) {
            return;
        }
        float inset = getWidth() / 6f;
        float left = inset, top = inset, right = getWidth() - inset, bottom = getHeight() - inset;
        // LinearGradient needs at least two colours, so a single colour is doubled into a flat
        // fill.
        int[] shaderColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        // The points start as the top-left and bottom-right corners of the inset box, which is the
        // diagonal kept for any orientation not matched below.
        float x0 = left, y0 = top, x1 = right, y1 = bottom;
        if (orientation == 0) {
            // Orientation 0 keeps x fixed at left, so the colours change only vertically.
            x1 = left;
        } else if (orientation == 2) {
            x0 = right;
            x1 = left;
            y1 = top;
        } else if (orientation == 4) {
            y1 = top;
        } else if (orientation == 6) {
            y0 = bottom;
            y1 = top;
            x1 = left;
        }
        // The gradient segment spans the swatch edge to edge, so CLAMP never extends colours into
        // the drawn shape.
        paint.setShader(new LinearGradient(x0, y0, x1, y1, shaderColors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, top, right, bottom, inset / 2, inset / 2, paint);
    }
}
