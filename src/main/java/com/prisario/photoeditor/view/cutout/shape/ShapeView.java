/*
 * Draws one cutout shape as a filled path, gray by default or in the highlight color while
 * selected, in a square view. The path is built from the shape entity's type and its amount, which
 * is converted from dp to pixels, against the current view bounds. It is rebuilt whenever the size
 * or the entity changes. onDraw only paints the cached path, so any change to the shape must go
 * through updatePath before invalidating.
 */
package com.prisario.photoeditor.view.cutout.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import shape.CutoutShape;

import app.res.ColorRes;

import app.util2.DensityUtils;

import shape.ShapeRatios;

public class ShapeView extends View {

    private Paint paint;
    private Path path;
    private RectF bounds;
    /**
     * Starts as a rectangle so that a path can be built even if setShapeEntity is never called.
     */
    private CutoutShape shapeEntity = new CutoutShape(ShapeRatios.RECT);

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        path = new Path();
        bounds = new RectF();
    }

    /**
     * Depends on bounds already being set: before the first onSizeChanged the bounds are empty, so
     * a path built then is rebuilt once the real size arrives.
     */
    private void updatePath() {
        path.reset();
        path.addPath(ShapeRatios.createPath(getContext(), shapeEntity.getType(), bounds, DensityUtils.dp2px(getContext(), shapeEntity.getAmount())));
    }

    public CutoutShape getShapeEntity() {
        return shapeEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass takes the full size each spec allows, so the smaller side can be found
        // before the square is forced.
        setMeasuredDimension(
                View.getDefaultSize(0, widthMeasureSpec),
                View.getDefaultSize(0, heightMeasureSpec));
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Forces a square using the smaller side: for example 300x200 allowed becomes 200x200
        // exactly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        updatePath();
    }

    /**
     * Only the fill color changes and the path stays the same, so invalidate alone is enough here.
     */
    public void setSelect(boolean select) {
        if (select) {
            paint.setColor(ContextCompat.getColor(getContext(), ColorRes.highlight));
        } else {
            paint.setColor(Color.GRAY);
        }
        invalidate();
    }

    public void setShapeEntity(CutoutShape shapeEntity) {
        this.shapeEntity = shapeEntity;
        updatePath();
        invalidate();
    }
}
