/*
 * Clips an image view's drawn content to a rounded rectangle inside its padding. One attribute
 * sets the corner radius for both axes, and the radius defaults to 10dp when the view is built
 * without attributes. onSizeChanged rebuilds the rounded-rect path for the new bounds. draw
 * renders the normal image into an offscreen layer and then erases everything outside that path.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.StyleableIds;

/**
 * 自定义支持圆角图片控件
 */
public class CustomRoundAngleImageView extends AppCompatImageView {
    private Paint paint;
    private Path path;
    /**
     * When attributes exist but omit the radius, this 10 is used as raw pixels, without the
     * density scaling applied in the no-attribute branch.
     */
    private int radiusX = 10;
    private int radiusY = 10;

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CustomRoundAngleImageView);
            radiusX = typedArray.getDimensionPixelSize(StyleableIds.CustomRoundAngleImageView_radius, radiusX);
            // Both axes share the single attribute, which gives circular corners.
            radiusY = radiusX;
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // The default is scaled by density, so density 3.0 gives 30px; the cast truncates any
            // fraction.
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }
        paint = new Paint();
        // Only the paint's alpha matters under DST_OUT, so any opaque color erases fully.
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // DST_OUT with an inverse-filled path clears the drawn image outside the rounded rect,
        // cutting away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        path = new Path();
        // Inverse fill covers everything outside the path, which is exactly the corner area to
        // erase.
        path.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    public void draw(Canvas canvas) {
        // An offscreen layer is needed so DST_OUT masks only this view's pixels, not whatever lies
        // beneath.
        int restore = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        // Everything super draws, including the background, image and foreground, lands in the
        // layer and is clipped.
        super.draw(canvas);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(restore);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect follows the padding, so anything drawn in the padding area is erased as well.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        path.reset();
        path.addRoundRect(rect, radiusX, radiusY, Path.Direction.CCW);
    }
}
