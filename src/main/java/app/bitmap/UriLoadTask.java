/*
 * Decodes an image from a file or content Uri on a background thread, downsampled toward the
 * screen size and rotated by the caller's rotation plus the image's EXIF orientation. The result,
 * or null on failure, goes to an optional BitmapLoadCallback on the main thread. doInBackground
 * reads only the bounds with readBounds, picks a power-of-two sample size from them, decodes with
 * decodeBitmap, then reads EXIF through a separate stream with readExifRotation. Each static
 * helper opens and closes its own ContentResolver stream.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import util.IoUtils;
import util.ScreenUtils;

public class UriLoadTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Held weakly so a task still queued or running does not keep the context reachable; a
     * collected context makes the load return null.
     */
    private final WeakReference<Context> contextRef;
    private final Uri uri;
    /**
     * Extra degrees added to the EXIF rotation before the bitmap is turned.
     */
    private final int rotation;
    private final BitmapLoadCallback callback;

    public UriLoadTask(@NonNull Context context, @NonNull Uri uri, int rotation, @Nullable BitmapLoadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            Log.e("BitmapLoadTask", "Error, context is null");
            return null;
        }

        if (uri == null) {
            Log.e("BitmapLoadTask", "Error, Uri is null");
            return null;
        }
        String scheme = uri.getScheme();
        // A null scheme also fails here, because equals on the literal returns false for null.
        if (!"file".equals(scheme) && !"content".equals(scheme)) {
            Log.e("BitmapLoadTask", "Error, Invalid Uri scheme " + scheme);
            return null;
        }

        BitmapFactory.Options options = readBounds(context, uri);
        if (options == null) {
            Log.e("BitmapLoadTask", "Error, Bitmap Options could not be decoded from the Uri: [" + uri + "]");
            return null;
        }
        int maxWidth = ScreenUtils.getScreenWidth(context, true);
        int maxHeight = ScreenUtils.getScreenHeight(context, true);
        // Example: an 8000x6000 image on a 1080x1920 screen gets sample size 2 and decodes at
        // 4000x3000.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        Bitmap bitmap = decodeBitmap(context, uri, options);
        // A failed decode is only logged; the rotation step is skipped by its null check, and the
        // null then reaches the callback.
        if (bitmap == null) {
            Log.e("BitmapLoadTask", "Error, Bitmap could not be decoded from the Uri: [" + uri + "]");
        }
        int exifRotate = readExifRotation(context, uri);
        Bitmap correctBitmap = bitmap;
        if ((rotation != 0 || exifRotate != 0) && bitmap != null) {
            int degrees = rotation;
            degrees += exifRotate;
            // A single subtraction keeps the sum in range for the EXIF values 0 to 270 plus a
            // rotation below 360, e.g. 180 + 270 = 450 becomes 90.
            if (degrees >= 360) {
                degrees -= 360;
            }
            Matrix matrix = new Matrix();
            // Rotating about the centre and passing the matrix to createBitmap yields a new bitmap
            // sized to the rotated bounds, so a 90 degree turn swaps width and height.
            matrix.setRotate(degrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            correctBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // The identity check keeps the bitmap being returned from being recycled when no rotation
        // was applied or decoding failed.
        if (correctBitmap != bitmap) {
            bitmap.recycle();
        }
        return correctBitmap;
    }

    /**
     * Starts at 2 for images over 10000 pixels on either side, otherwise 1, then doubles only
     * while both halved sides still exceed their limits. Example: 8000x6000 against 1080x1920 goes
     * to 2, then stops because 6000/2/2 = 1500 is not above 1920. The result can therefore leave
     * the image larger than the screen.
     */
    private static int calculateInSampleSize(int outWidth, int outHeight, int maxWidth, int maxHeight) {
        int ratio = (outWidth > 10000 || outHeight > 10000) ? 2 : 1;
        if (outHeight > maxHeight || outWidth > maxWidth) {
            while ((outHeight / 2 / ratio) > maxHeight && (outWidth / 2 / ratio) > maxWidth) {
                ratio *= 2;
            }
        }
        return ratio;
    }

    /**
     * Maps only the three plain rotation orientations to degrees; mirrored orientations, missing
     * EXIF, an unopenable Uri or any read error all give 0.
     */
    public static int readExifRotation(Context context, Uri uri) {
        ExifInterface exifInterface = null;
        try {
            InputStream inputStream = null;
            ContentResolver resolver = context.getContentResolver();
            try {
                inputStream = resolver.openInputStream(uri);
                if (inputStream != null) {
                    exifInterface = new ExifInterface(inputStream);
                }
            } catch (Exception e) {
                // Unreadable EXIF data leaves the rotation at 0
            } finally {
                // ExifInterface reads the attributes in its constructor, so the stream is closed
                // here before getAttributeInt runs.
                IoUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
        }
        if (exifInterface != null) {
            int orientationEXIF = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientationEXIF == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (orientationEXIF == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientationEXIF == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        }
        return 0;
    }

    /**
     * Each attempt reopens the Uri because a decode consumes the stream. An OutOfMemoryError
     * doubles inSampleSize in the caller's options object and retries, e.g. 2, 4, 8, until a
     * decode completes. Any other exception returns null. The loop ends only through one of these
     * returns.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            while (true) {
                try {
                    try {
                        inputStream = context.getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        return bitmap;
                    } catch (OutOfMemoryError e) {
                        // Retry with a smaller sample until the bitmap fits in memory
                        options.inSampleSize *= 2;
                        // Closes the stream of the failed attempt; the finally block closes the
                        // one left open by the final attempt.
                        IoUtils.closeQuietly(inputStream);
                    }
                } catch (Exception e) {
                    return bitmap;
                }
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without allocating
     * pixels. The flag is cleared so the same options can drive the real decode. Null comes back
     * only when opening or reading throws; undecodable data still returns options, with the sizes
     * set to -1.
     */
    public static BitmapFactory.Options readBounds(Context context, Uri uri) {
        InputStream inputStream = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            inputStream = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inJustDecodeBounds = false;
            return options;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Null is passed on too, so the callback must handle a failed load.
     */
    @Override
    protected void onPostExecute(@Nullable Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
        super.onPostExecute(bitmap);
    }
}
