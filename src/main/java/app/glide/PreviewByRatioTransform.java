package app.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the source by ratio and draws it with rounded corners, ignoring the requested output
 * size.
 */
public class PreviewByRatioTransform extends BitmapTransformation {
    private float ratio;
    private int radius;

    public PreviewByRatioTransform(float ratio, int radius) {
        this.ratio = ratio;
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    /**按比例缩放原图并绘制圆角
     * */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Truncates toward zero: 0.5 on 301x201 gives 150x100. A result of 0 makes createBitmap
        // throw.
        int width = (int) (toTransform.getWidth() * ratio);
        int height = (int) (toTransform.getHeight() * ratio);
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is scaled by ratio, so the new bitmap shows a shrunk copy of the source.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        RectF rectF = new RectF(0,0, width, height);
        canvas.drawRoundRect(rectF,radius,radius,paint);
        // Detaches the canvas so the returned bitmap is no longer tied to it.
        canvas.setBitmap(null);
        return bitmap;
    }

    public String cacheKey() {
        // ratio and radius are joined with a separator so that distinct pairs give distinct keys.
        return "com.prisario.photoeditor.utils.bitmap.PreviewByRatioTransform" + ratio + "_" + radius;
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when both ratio and radius match, as hashCode depends on
        // both.
        return obj instanceof PreviewByRatioTransform
                && Float.compare(((PreviewByRatioTransform) obj).ratio, ratio) == 0
                && ((PreviewByRatioTransform) obj).radius == radius;
    }
}
