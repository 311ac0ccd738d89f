/*
 * Draws the view's drawable as a bitmap-shaded shape with an optional outline: a circle when
 * shapeType is 0, a rounded-corner path when it is 1, and an oval for any other value (2 by
 * default). The constructor reads every setting once. onMeasure sizes the circle, and
 * onSizeChanged records the size and builds contentRect for the other shapes. onDraw then rebuilds
 * the shader from the current drawable on every frame, and for shapeType 1 it also rebuilds the
 * paths. updateShader scales the bitmap to cover the drawing area, and updatePath turns the corner
 * radii into clipPath and strokePath.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.StyleableIds;

public class RoundImageView extends AppCompatImageView {
    /**
     * Chooses the branch in onDraw, onMeasure and updateShader: 0 is a circle, 1 is a rounded
     * path, anything else is an oval.
     */
    private int shapeType;

    /**
     * The per-corner radii win whenever any of them is non-zero. cornerRadius, which defaults to
     * 10dp, is used on all four corners only when every per-corner radius is 0.
     */
    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, cornerRadius;
    private boolean cropCenter;
    private boolean hasBorder;

    /**
     * Used only for the circle; onMeasure sets it and onDraw reads it.
     */
    private float radius;
    private Paint fillPaint, strokePaint;
    private int borderColor;
    private float borderWidth;
    private int viewWidth;
    private int viewHeight;

    private Path clipPath;
    private Path strokePath;
    /**
     * View bounds inset by half the border width, so a stroke centred on its edge stays inside the
     * view; it stays null while shapeType is 0.
     */
    private RectF contentRect;

    private BitmapShader bitmapShader;
    private Matrix shaderMatrix;
    /**
     * Side of the square the circle is drawn in, set in onMeasure only for shapeType 0.
     */
    private int viewSize;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by index from StyleableIds.roundImageView, each with its own default.
        // For example, the shape defaults to 2 (oval), the border colour to opaque white and
        // cropCenter to true.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.roundImageView, defStyleAttr, 0);
        shapeType = attributes.getInt(27, 2);
        borderColor = attributes.getColor(2, 0xFFFFFFFF);
        borderWidth = attributes.getDimension(6, 0);
        cornerRadius = attributes.getDimension(1, dpToPx(10));
        topLeftRadius = attributes.getDimension(9, 0);
        bottomLeftRadius = attributes.getDimension(8, 0);
        topRightRadius = attributes.getDimension(12, 0);
        bottomRightRadius = attributes.getDimension(11, 0);
        cropCenter = attributes.getBoolean(26, true);
        hasBorder = attributes.getBoolean(10, false);
        attributes.recycle();
        initPaints();
    }

    private int dpToPx(int dp) {
        // The result is cut to an int, so 10dp at a density of 2.75 gives 27.5, stored as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, or the view size when it has none, and this resets that
     * drawable's bounds.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0) {
            width = Math.max(1, getWidth());
        }
        if (height <= 0) {
            height = Math.max(1, getHeight());
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPaints() {
        clipPath = new Path();
        strokePath = new Path();
        shaderMatrix = new Matrix();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Relies on contentRect, which onSizeChanged sets for every shapeType except 0, so call this
     * only after layout. With a border, strokePath holds only the top-left arc and the left edge,
     * and it is empty when topLeftRadius is 0. The clip then follows the view edges rather than
     * contentRect.
     */
    private void updatePath() {
        clipPath.reset();
        if (hasBorder) {
            strokePath.reset();
            if (topLeftRadius > 0) {
                strokePath.moveTo(contentRect.left + topLeftRadius, contentRect.top);
                strokePath.quadTo(contentRect.left, contentRect.top,
                        contentRect.left, contentRect.top + topLeftRadius);
                strokePath.lineTo(contentRect.left, contentRect.bottom);
            }
        }
        // With all four per-corner radii at 0, the single cornerRadius shapes every corner.
        if (topLeftRadius == 0 && bottomLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0) {
            if (hasBorder) {
                // Each corner is a quadratic curve with the view corner as its control point,
                // which bends the outline at the given radius.
                clipPath.moveTo(cornerRadius, 0);
                clipPath.quadTo(0, 0, 0, cornerRadius);
                clipPath.lineTo(0, viewHeight - cornerRadius);
                clipPath.quadTo(0, viewHeight, cornerRadius, viewHeight);
                clipPath.lineTo(viewWidth - cornerRadius, viewHeight);
                clipPath.quadTo(viewWidth, viewHeight, viewWidth, viewHeight - cornerRadius);
                clipPath.lineTo(viewWidth, cornerRadius);
                clipPath.quadTo(viewWidth, 0, viewWidth - cornerRadius, 0);
                clipPath.close();
            } else {
                // The radius array holds an x,y pair for each corner in clockwise order from
                // top-left, which is the order Path.addRoundRect expects.
                clipPath.addRoundRect(contentRect,
                        new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
            }
        } else {
            if (hasBorder) {
                clipPath.moveTo(topLeftRadius, 0);
                clipPath.quadTo(0, 0, 0, topLeftRadius);
                clipPath.lineTo(0, viewHeight - bottomLeftRadius);
                clipPath.quadTo(0, viewHeight, bottomLeftRadius, viewHeight);
                clipPath.lineTo(viewWidth - bottomRightRadius, viewHeight);
                clipPath.quadTo(viewWidth, viewHeight, viewWidth, viewHeight - bottomRightRadius);
                clipPath.lineTo(viewWidth, topRightRadius);
                clipPath.quadTo(viewWidth, 0, viewWidth - topRightRadius, 0);
                clipPath.close();
            } else {
                // Same layout as above, but each pair takes its own corner's radius.
                clipPath.addRoundRect(contentRect,
                        new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
            }
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        float scale = 1.0f;
        // CLAMP repeats the bitmap's edge pixels wherever the shape reaches past the scaled
        // bitmap.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (shapeType == 0) {
            // Scales the shorter bitmap side to viewSize and centres the longer one. For a 300x200
            // bitmap and viewSize 100, scale is 0.5, the scaled size is 150x100, dx is 25 and dy
            // is 0.
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = viewSize * 1f / min;
            float dx = (bitmap.getWidth() * scale - viewSize) / 2f;
            float dy = (bitmap.getHeight() * scale - viewSize) / 2f;
            shaderMatrix.setTranslate(-dx, -dy);
        } else if (shapeType == 1 || shapeType == 2) {
            // When the bitmap already matches the view size, scale stays 1 and no translation is
            // set here.
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                if (cropCenter) {
                    // Covers the view and centres both axes. For a 200x100 view and a 100x100
                    // bitmap, scale is max(2, 1) = 2, the scaled size is 200x200, dx is 0 and dy
                    // is 50.
                    scale = Math.max((getWidth() * 1.0f) / bitmap.getWidth(), (getHeight() * 1.0f) / bitmap.getHeight());
                    float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
                    float dy = (bitmap.getHeight() * scale - getHeight()) / 2;
                    shaderMatrix.setTranslate(-dx, -dy);
                }else {
                    // Uses the same cover scale but centres only horizontally, so the bitmap's top
                    // edge lines up with the view's top.
                    scale = Math.max((getWidth() * 1.0f) / bitmap.getWidth(), (getHeight() * 1.0f) / bitmap.getHeight());
                    float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
                    shaderMatrix.setTranslate(-dx, 0);
                }
            }
        }
        // preScale after setTranslate means points are scaled first and then translated, so dx and
        // dy are measured in scaled view pixels.
        shaderMatrix.preScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);
        bitmapShader.setLocalMatrix(shaderMatrix);
        fillPaint.setShader(bitmapShader);
    }

    public RoundImageView setBorderColor(int borderColor) {
        // Returns this so calls can be chained, and redraws only when the colour actually changes.
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            invalidate();
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke settings are applied on every draw, so a new colour from setBorderColor shows up
        // at the next invalidate.
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a changed drawable or view size is picked up
        // without extra calls.
        updateShader();
        if (shapeType == 1) {
            updatePath();
            canvas.drawPath(clipPath, fillPaint);
            // With a border, only the partial strokePath is outlined; without one, the stroke
            // follows the whole clip outline.
            canvas.drawPath(hasBorder ? strokePath : clipPath, strokePaint);
        } else if (shapeType == 0) {
            // The centre sits at radius + borderWidth/2, which is about viewSize/2. For viewSize
            // 150 and borderWidth 4, radius is 73 and the centre is at 75, so the stroke ends at
            // the view edge.
            canvas.drawCircle(radius + borderWidth / 2, radius + (borderWidth / 2), radius, fillPaint);
            canvas.drawCircle(radius + borderWidth / 2, radius + (borderWidth / 2), radius, strokePaint);
        } else {
            // The oval fills contentRect, so the inset keeps the stroke inside the view.
            canvas.drawOval(contentRect, fillPaint);
            canvas.drawOval(contentRect, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == 0) {
            // The circle forces a square: a 200x150 measure spec gives viewSize 150.
            viewSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            // viewSize / 2 is integer division, so 151 becomes 75 before half the border is taken
            // away.
            radius = viewSize / 2 - borderWidth / 2;
            setMeasuredDimension(viewSize, viewSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (shapeType != 0) {
            // For w = 100 and borderWidth 4, the rect runs from 2 to 98.
            contentRect = new RectF(borderWidth / 2, borderWidth / 2, w - borderWidth / 2, h - borderWidth / 2);
        }
    }
}
