/*
 * Paints one anti-aliased rounded bar along the bottom edge of its bounds, centred horizontally.
 * The tab strip supplies the bounds, and alpha and colour filter go straight to the paint.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.res.ColorRes;

/**
 * Selected-tab indicator of the editors' tab strips: a rounded bar of a fixed width and height,
 * centred at the bottom of the selected tab, in the accent colour.
 */
public class TabIndicator extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final RectF rect = new RectF();

    public TabIndicator(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, ColorRes.accent));
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        // The bar's width is clamped to the bounds: with width 40 in 30-wide bounds centred at 15,
        // the bar runs from 0 to 30, height-tall, ending at the bottom edge.
        float barWidth = Math.min(width, getBounds().width());
        rect.set(centerX - barWidth / 2f, getBounds().bottom - height, centerX + barWidth / 2f, getBounds().bottom);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
