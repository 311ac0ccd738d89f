/*
 * Renders one photo tile in layers on a square of the view's smaller side: background, shadow,
 * photo, border, frame. Every size comes from the shared MultiFitConfigure and is scaled with that
 * side, so the tile looks the same at any view size. The setters only store state; the view
 * redraws on refreshView.
 */
package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import frame.FrameDrawer;

/**
 * One photo of the multi-fit editor as it will be saved: the background of the shared configure
 * (or the photo's own blurred copy when backgrounds are not shared), the photo fitted at the
 * configured scale with its shadow and border, and the frame, drawn at the view's size the way
 * PhotoSaveTask draws them at the output size.
 */
public class MultiFitView extends View {
    private MultiFitConfigure configure;
    private Bitmap bgBitmap;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MultiFitView(Context context) {
        super(context);
    }

    public MultiFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiFitConfigure(MultiFitConfigure configure) {
        this.configure = configure;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square starts at the top-left corner; with no size or no configure, nothing is
        // drawn.
        int size = Math.min(getWidth(), getHeight());
        if (configure == null || size == 0) {
            return;
        }
        // With shared backgrounds the configure's object is used, otherwise this view's own
        // bitmap; null or any other type leaves the canvas untouched.
        Object background = configure.isSameBg() ? configure.getBgObject() : bgBitmap;
        if (background instanceof Integer) {
            canvas.drawColor((Integer) background);
        } else if (background instanceof Drawable) {
            ((Drawable) background).setBounds(0, 0, size, size);
            ((Drawable) background).draw(canvas);
        } else if (background instanceof Shader) {
            Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setShader((Shader) background);
            canvas.drawRect(0, 0, size, size, shaderPaint);
        } else if (background instanceof Bitmap) {
            // Uses the cover matrix, so the background bitmap fills the whole square and is
            // cropped evenly on the longer axis.
            canvas.drawBitmap((Bitmap) background, configure.getOutBgMatrix((Bitmap) background, size, size), paint);
        }
        if (bitmap == null) {
            return;
        }
        // The photo's mapped rectangle places the shadow and the border exactly over the drawn
        // photo.
        Matrix matrix = configure.getOutBitmapMatrix(bitmap, size, size);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        if (configure.getShadowSize() > 0 && configure.getShadowOpacity() > 0) {
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Opacity is a percentage: 50 becomes alpha 127.
            shadowPaint.setColor(ColorUtils.setAlphaComponent(configure.getShadowColor(), (int) (configure.getShadowOpacity() / 100f * 255)));
            // The radius is scaled from a 1080 output to this size, and the +1 keeps it above
            // zero, as BlurMaskFilter requires. SOLID keeps the rectangle opaque and blurs only
            // outside it, behind the photo drawn next.
            shadowPaint.setMaskFilter(new BlurMaskFilter(configure.getShadowSize() * size / 1080f + 1, BlurMaskFilter.Blur.SOLID));
            canvas.drawRect(rect, shadowPaint);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (configure.getBorderWidthRatio() > 0) {
            // Example: side 1080 and ratio 100 give 54 pixels; the half-width inset keeps the
            // whole stroke inside the photo.
            float borderWidth = size / 20f * configure.getBorderWidthRatio() / 100f;
            rect.inset(borderWidth / 2, borderWidth / 2);
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(configure.getBorderColor());
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRect(rect, borderPaint);
        }
        if (configure.getFrame() != null) {
            if (configure.getFrame().getColor() != 0) {
                GradientDrawable frame = new GradientDrawable();
                // A plain-colour frame is a stroke a sixteenth of the side wide, 67 pixels on
                // 1080, around the whole square.
                frame.setStroke(size / 16, configure.getFrame().getColor());
                frame.setBounds(0, 0, size, size);
                frame.draw(canvas);
            } else {
                Drawable frame = FrameDrawer.createDrawable(getContext(), configure.getFrame());
                int[] frameSize = FrameDrawer.getFrameSize(getContext(), configure.getFrame());
                // The frame drawable is laid out at its own larger dimension and the canvas shrunk
                // by the same factor. A 2000-pixel frame on a 1000 side gives scale 2, bounds 2000
                // and a canvas scale of 0.5, so it fills the square; the +0.5 rounds.
                float scale = Math.max(frameSize[0], frameSize[1]) / (float) size;
                frame.setBounds(0, 0, (int) (size * scale + 0.5f), (int) (size * scale + 0.5f));
                canvas.save();
                canvas.scale(1 / scale, 1 / scale);
                frame.draw(canvas);
                canvas.restore();
            }
        }
    }
}
