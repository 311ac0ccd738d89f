/*
 * setImageUriAsync decodes a downsampled bitmap on a new thread; on the main thread it stores the
 * bitmap, resets crop rectangle, rotation and flip, and notifies its listener. Rotation and flip
 * never change the stored bitmap: transform builds a matrix from them and updateImage shows a
 * transformed copy. The crop rectangle therefore stays in the stored bitmap's unrotated pixels.
 * saveCroppedImage cuts that rectangle with the same matrix, sizes it through resize and
 * compresses it to the output Uri on a new thread. Both threads post their results back through a
 * main-looper handler.
 */
package com.prisario.browser.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop view of the crop screen: loads an image from a Uri in the background, keeps a crop
 * rectangle (the whole image unless set), a rotation and a horizontal flip, and saves the cropped
 * part to an output Uri in the background. Results come back on the main thread.
 */
public class CropImageView extends ImageView {

    /**
     * How the saved image is sized; resize leaves it unchanged for NONE and SAMPLING.
     */
    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Result of a save: uri is the output on success and null on error, the geometry is in the
     * stored bitmap's pixels, and sampleSize tells how much the source was scaled down.
     */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final Rect wholeImageRect;
        private final int sampleSize;

        public CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                          int rotation, Rect wholeImageRect, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.wholeImageRect = wholeImageRect;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() { return originalUri; }
        public Uri getUri() { return uri; }
        public Exception getError() { return error; }
        public float[] getCropPoints() { return cropPoints; }
        public Rect getCropRect() { return cropRect; }
        public int getRotation() { return rotation; }
        public Rect getWholeImageRect() { return wholeImageRect; }
        public int getSampleSize() { return sampleSize; }
    }

    /**
     * Longest side allowed after loading; larger images are decoded with a sample that doubles
     * until they fit.
     */
    private static final int MAX_SIZE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSetImageUriCompleteListener imageUriListener;
    private OnCropImageCompleteListener cropListener;
    private Uri imageUri;
    private Bitmap bitmap;
    /**
     * Sample factor the current bitmap was decoded with; 1 means full size.
     */
    private int sampleSize = 1;
    private Rect cropRect;
    private int rotation;
    private boolean flipped;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        imageUriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        // Set at once, before the load finishes, so getImageUri reports the new Uri even when the
        // load fails.
        imageUri = uri;
        new Thread(() -> {
            Bitmap loaded = null;
            int sample = 1;
            Exception error = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                // Doubles the sample until both sides fit; e.g. 5000x3000 goes 1, 2 (2500 still
                // too wide), 4 (1250x750). If the bounds could not be read the sizes are -1 and
                // the loop does not run.
                while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                // decodeStream returns null rather than throwing for data it cannot decode.
                if (loaded == null) {
                    error = new IllegalArgumentException("Cannot decode image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final int resultSample = sample;
            final Exception resultError = error;
            handler.post(() -> {
                // On failure the previous bitmap and crop state stay as they were; the listener
                // still gets the error.
                if (resultError == null) {
                    bitmap = result;
                    sampleSize = resultSample;
                    cropRect = getWholeImageRect();
                    rotation = 0;
                    flipped = false;
                    updateImage();
                }
                if (imageUriListener != null) {
                    imageUriListener.onSetImageUriComplete(this, uri, resultError);
                }
            });
        }).start();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /** The whole loaded image, in its pixels. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Rect getCropRect() {
        // Returns a copy, so callers cannot change the view's rectangle through it.
        return cropRect == null ? null : new Rect(cropRect);
    }

    /** Keeps the part of the rectangle that lies inside the image. */
    public void setCropRect(Rect rect) {
        Rect whole = getWholeImageRect();
        if (whole != null && rect != null) {
            Rect r = new Rect(rect);
            // intersect clips the rectangle to the image; e.g. a 100x80 image and (50,50,150,150)
            // give (50,50,100,80). With no image, or no overlap, the rectangle stays as it was.
            if (r.intersect(whole)) {
                cropRect = r;
            }
        }
    }

    /** The four corners of the crop rectangle: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        if (cropRect == null) {
            return null;
        }
        return new float[] { cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom };
    }

    public int getRotatedDegrees() {
        return rotation;
    }

    public void setRotatedDegrees(int degrees) {
        // Keeps the angle in 0..359 for any input; e.g. -90 gives 270 and 450 gives 90.
        rotation = ((degrees % 360) + 360) % 360;
        updateImage();
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(rotation + degrees);
    }

    public void flipImage() {
        flipped = !flipped;
        updateImage();
    }

    private Matrix transform() {
        Matrix matrix = new Matrix();
        if (flipped) {
            // Because postRotate follows postScale, the mirror is applied first and the rotation
            // second.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotation);
        return matrix;
    }

    private void updateImage() {
        if (bitmap != null) {
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform(), true));
        }
    }

    /**
     * Cuts the crop rectangle out of the image, applies rotation and flip, sizes it as asked and
     * writes it to the output Uri; the listener gets the result.
     */
    public void saveCroppedImage(final Uri outputUri, final Bitmap.CompressFormat format, final int quality,
                                 final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // Bitmap, rectangle and matrix are captured on the calling thread, so later rotations or
        // crop changes do not affect this save.
        final Bitmap source = bitmap;
        final Rect rect = getCropRect();
        final Matrix matrix = transform();
        new Thread(() -> {
            Exception error = null;
            try {
                if (source == null || rect == null) {
                    throw new IllegalStateException("No image loaded");
                }
                // Cuts, rotates and flips in one step; the output has the rotated size, e.g. a
                // 300x200 cut turned 90 degrees becomes 200x300.
                Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
                cropped = resize(cropped, reqWidth, reqHeight, options);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(outputUri)) {
                    // A null stream or a failed compress counts as a write error.
                    if (out == null || !cropped.compress(format, quality, out)) {
                        throw new java.io.IOException("Cannot write " + outputUri);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            final Exception resultError = error;
            handler.post(() -> {
                if (cropListener != null) {
                    // The geometry is read on the main thread when the result is delivered, not
                    // captured with the save.
                    cropListener.onCropImageComplete(this, new CropResult(imageUri, resultError == null ? outputUri : null,
                            resultError, getCropPoints(), getCropRect(), rotation, getWholeImageRect(), sampleSize));
                }
            });
        }).start();
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        // No resizing without a positive requested width and height, or for NONE and SAMPLING.
        if (reqWidth <= 0 || reqHeight <= 0 || options == null
                || options == RequestSizeOptions.NONE || options == RequestSizeOptions.SAMPLING) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        // scale is the larger of the two ratios, so the result fits inside the request and keeps
        // its aspect; e.g. 4000x3000 into 1000x1000 gives scale 4 and 1000x750.
        float scale = Math.max(width / (float) reqWidth, height / (float) reqHeight);
        // RESIZE_INSIDE only shrinks, while RESIZE_FIT also enlarges: e.g. 500x300 into 1000x1000
        // becomes 1000x600 for RESIZE_FIT and stays 500x300 for RESIZE_INSIDE. Math.max(1, ...)
        // keeps each side at least one pixel.
        if (scale > 1 || options == RequestSizeOptions.RESIZE_FIT) {
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width / scale)), Math.max(1, (int) (height / scale)), true);
        }
        return bitmap;
    }
}
