/*
 * Paints a rounded rectangle with a small upward triangle above its top edge, all in one fill
 * color, for use as a view background. The triangle sits 40dp in from the right edge, or from the
 * left edge in right-to-left layouts.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.util2.DensityUtils;
import tools.LayoutDirection;

/**
 * 顶部带箭头的圆角背景 Drawable。
 */
public class ArrowTabDrawable extends Drawable {
    private int arrowHeight;
    private int arrowOffset;
    private Paint paint;
    private Path path;
    private int arrowWidth;
    private int cornerRadius;

    /**
     * Sizes are converted from dp once here; arrowHeight also sets where the rectangle starts.
     */
    public ArrowTabDrawable(Context context) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(-3510);
        this.path = new Path();
        this.cornerRadius = DensityUtils.dpToPx(context, 5.0f);
        this.arrowHeight = DensityUtils.dpToPx(context, 8.0f);
        this.arrowWidth = DensityUtils.dpToPx(context, 16.0f);
        this.arrowOffset = DensityUtils.dpToPx(context, 40.0f);
    }

    /**
     * The path is reset on each draw before the triangle is added to it.
     */
    @Override
    public void draw(Canvas canvas) {
        this.path.reset();
        // The apex is arrowHeight along from the base start, which centers it only because the
        // height is half the width. At 1x density with a 300px width, the left-to-right base runs
        // from x 260 to 244 at y 8, and the apex is at x 252, y 0.
        if (LayoutDirection.isRtl()) {
            this.path.moveTo(this.arrowOffset, this.arrowHeight);
            this.path.lineTo(this.arrowOffset + this.arrowWidth, this.arrowHeight);
            this.path.lineTo(this.arrowOffset + this.arrowHeight, 0.0f);
        } else {
            this.path.moveTo(getBounds().width() - this.arrowOffset, this.arrowHeight);
            this.path.lineTo((getBounds().width() - this.arrowOffset) - this.arrowWidth, this.arrowHeight);
            this.path.lineTo((getBounds().width() - this.arrowOffset) - this.arrowHeight, 0.0f);
        }
        this.path.close();
        canvas.drawPath(this.path, this.paint);
        RectF rectF = new RectF();
        // The rectangle starts at arrowHeight, so the triangle sticks out above its top edge.
        rectF.set(0.0f, this.arrowHeight, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
