/*
 * A custom-drawn palette swatch. onDraw fills an inset shape with the chosen colour, or with a
 * rainbow sweep for the picker entry until a custom colour is set. It then adds a ring and a slash
 * for the crossed styles, and an outer ring when the view is selected. Each setter stores one
 * field and invalidates, so settings can be changed in any order.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch of the editors' palettes. Shape 0 round, 1 rounded square. Style 0 the "no
 * colour" entry of the lists (a grey ring, crossed), 1 the colour-picker entry (rainbow ring),
 * 2 a crossed swatch, 3 a selectable swatch. Theme 1 draws the ring dark for light backgrounds.
 */
public class ColorButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private boolean custom;
    private int shape;
    private int style;
    private int theme;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    /** custom: a colour picked with the colour picker. */
    public void setColor(int color, boolean custom) {
        this.color = color;
        this.custom = custom;
        invalidate();
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setTheme(int theme) {
        this.theme = theme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is a sixth of the width and also sets the corner radius and stroke widths. On
        // a 60-pixel-wide view the swatch spans x 10 to 50, corners round at 5 and strokes are
        // about 3.3 wide.
        float inset = getWidth() / 6f;
        float left = inset, top = inset, right = getWidth() - inset, bottom = getHeight() - inset;
        paint.setStyle(Paint.Style.FILL);
        // The picker entry shows the rainbow only while no custom colour is stored. After
        // setColor(c, true) it fills with c like any other swatch.
        if (style == 1 && !custom) {
            // Red at both ends closes the sweep, so the hue wheel has no seam at its start angle.
            int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
            paint.setShader(new android.graphics.SweepGradient(getWidth() / 2f, getHeight() / 2f, colors, null));
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }
        if (shape == 0) {
            canvas.drawOval(left, top, right, bottom, paint);
        } else {
            canvas.drawRoundRect(left, top, right, bottom, inset / 2, inset / 2, paint);
        }
        // The shader is cleared so the strokes below draw in a flat colour instead of the rainbow.
        paint.setShader(null);
        if (style == 0 || style == 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(inset / 3);
            paint.setColor(style == 0 ? 0xFF757575 : theme == 1 ? Color.DKGRAY : Color.LTGRAY);
            if (style == 0) {
                canvas.drawOval(left, top, right, bottom, paint);
            }
            // Both crossed styles get this bottom-left to top-right slash over the inset box, but
            // only style 0 also gets the grey ring drawn just above.
            canvas.drawLine(left, bottom, right, top, paint);
        }
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(inset / 3);
            paint.setColor(theme == 1 ? Color.DKGRAY : Color.WHITE);
            // The selection ring follows the view bounds a third of the inset in from each edge,
            // drawn as an oval for both shapes.
            canvas.drawOval(inset / 3, inset / 3, getWidth() - inset / 3, getHeight() - inset / 3, paint);
        }
    }
}
