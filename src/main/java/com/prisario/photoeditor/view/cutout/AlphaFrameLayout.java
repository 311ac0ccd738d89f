/*
 * Paints a white and light-grey checkerboard as this layout's own content when transparency is
 * toggled on and the background is not hidden. Children draw over it afterwards, so their
 * transparent pixels show the pattern. Each setter only stores its flag and requests a redraw.
 */
package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the cut-out canvases. With transparency shown, a grey checkerboard lies behind them so the
 * rubbed-out parts read as transparent; the shape page hides it.
 */
public class AlphaFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private boolean alphaEnabled;
    private boolean hideBackground;

    public AlphaFrameLayout(Context context) {
        this(context, null);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the checkerboard would never be
        // painted.
        setWillNotDraw(false);
        paint.setColor(Color.LTGRAY);
    }

    public void toggleAlpha() {
        alphaEnabled = !alphaEnabled;
        invalidate();
    }

    public boolean isAlphaEnabled() {
        return alphaEnabled;
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!alphaEnabled || hideBackground) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        int cell = (int) (8 * getResources().getDisplayMetrics().density);
        for (int y = 0; y < getHeight(); y += cell) {
            // Odd rows start one cell in, which gives the alternation. At 8 dp and density 2 the
            // cell is 16 px, so row 0 fills x = 0, 32, 64 and so on, and row 1 fills x = 16, 48
            // and so on.
            for (int x = (y / cell) % 2 * cell; x < getWidth(); x += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, paint);
            }
        }
    }
}
