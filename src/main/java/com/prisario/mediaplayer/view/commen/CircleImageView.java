/*
 * Draws its image as a centre-cropped circle filling the view's shorter side. Each way of setting
 * an image turns it into a bitmap, and updateShader wraps that bitmap in a clamped BitmapShader,
 * recomputes the radius from the view size and builds a matrix that scales and centres it. onDraw
 * then paints one circle with that shader. The ready and pendingSetup flags defer shader work
 * asked for during the superclass constructor, and onSizeChanged rebuilds it whenever the size
 * changes.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * RGB_565 has no alpha channel, so converted drawables lose any transparency.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private float radius;

    private Bitmap bitmap;
    private final RectF drawableRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private BitmapShader shader;
    /**
     * Stays false while the superclass constructor runs; an image set from XML then only marks
     * pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;
    private int bitmapWidth;
    private int bitmapHeight;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        // Only from here are the field initialisers done, so updateShader can use bitmapPaint and
        // shaderMatrix; a bitmap set earlier is handled now, with a zero size until onSizeChanged.
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;
                // Colour drawables and drawables without an intrinsic size become a 1x1 bitmap,
                // which the shader matrix then stretches over the view.
                if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                        || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            BITMAP_CONFIG);
                }
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        drawableRect.set(0, 0, getWidth(), getHeight());
        // Radius is half the shorter side; at zero size it is 0 and nothing shows until
        // onSizeChanged.
        radius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        shaderMatrix.set(null);
        float scale;
        float dx = 0;
        float dy = 0;

        // Cross-multiplied aspect comparison: a relatively wider bitmap is scaled to the view
        // height and centred horizontally, otherwise to the width and centred vertically, e.g.
        // 200x100 in a 100x100 view gives scale 1 and dx -50.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // Needs shader to be set, which updateShader does just before calling this.
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass never draws the drawable here; only the shaded circle appears.
        if (getDrawable() == null) {
            return;
        }
        // Integer division puts the centre on a whole pixel.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, bitmapPaint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP passes, and even that is ignored; the constructor calls
        // super.setScaleType directly to set it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
