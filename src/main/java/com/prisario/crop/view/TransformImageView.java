/*
 * Loads and shows the image to crop. setImageUri stores both uris and decodes the input in two
 * passes, first for its bounds and then with a power-of-two sample size. It keeps the result in
 * bitmap and reports success or failure to the listener. updateMatrix runs after loading and on
 * every size change; it fits the bitmap into the view and applies currentScale, the zoom that
 * subclasses change and read when cutting the crop.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * Shows the image to crop, decoded from its input uri no larger than the max bitmap size, fitted
 * into the view and scaled by the current zoom around the view's centre.
 */
public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected TransformImageListener transformListener;
    protected Bitmap bitmap;
    protected Uri inputUri, outputUri;
    /**
     * Zoom applied on top of the fitted size; 1 shows the whole image.
     */
    protected float currentScale = 1f;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformListener = listener;
    }

    /** 0 or less means a default of 2048 pixels a side. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        return maxBitmapSize > 0 ? maxBitmapSize : 2048;
    }

    public void setImageUri(Uri inputUri, Uri outputUri) throws Exception {
        this.inputUri = inputUri;
        this.outputUri = outputUri;
        Bitmap decoded;
        try {
            decoded = decode(inputUri);
        } catch (Exception e) {
            // Decode errors go to the listener and return early, which leaves any earlier bitmap
            // and matrix in place.
            if (transformListener != null) transformListener.onLoadFailure(e);
            return;
        }
        if (decoded == null) {
            if (transformListener != null) transformListener.onLoadFailure(new IllegalArgumentException("Cannot decode " + inputUri));
            return;
        }
        // bitmap must be set before updateMatrix, which does nothing while it is null.
        bitmap = decoded;
        setImageBitmap(decoded);
        updateMatrix();
        if (transformListener != null) transformListener.onLoadComplete();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        int max = getMaxBitmapSize();
        // Doubles until both sides fit. A 5000x3000 image with a max of 2048 gives 2, where 2500
        // is still too wide, and then 4, which decodes about 1250x750.
        while (bounds.outWidth / sample > max || bounds.outHeight / sample > max) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public float getCurrentScale() {
        return currentScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the view has no size and updateMatrix returns early, so this is
        // where a loaded image first gets fitted.
        updateMatrix();
    }

    /** Fits the whole image into the view, then applies the zoom around the centre. */
    protected void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1000x1000 view fits at 0.5 to 1000x500 and is moved
        // down 250 to centre it. It is then scaled by the zoom around the point 500,500.
        float fit = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2f, (getHeight() - bitmap.getHeight() * fit) / 2f);
        matrix.postScale(currentScale, currentScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
