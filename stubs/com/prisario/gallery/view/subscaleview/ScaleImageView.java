// Stand-in for Dave Morrissey's subsampling-scale-image-view (SubsamplingScaleImageView), which the
// app carries under com.prisario.gallery.view.subscaleview (not served by any registry). It shows
// the preview, then the file decoded at view size (no tiling), rotated by the orientation, with
// pinch zoom.
package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the preview bitmap, then decodes the whole file once on a background thread with a
 * power-of-two sample size, keeping both sides at or above the view or screen width; the real
 * SubsamplingScaleImageView loads tiles instead. Pinch scales the whole view between 1x and 5x,
 * and one-finger panning is not supported.
 */
public class ScaleImageView extends AppCompatImageView {
    private static Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private int orientation;
    private boolean zoomEnabled = true;
    private boolean ready;
    private float scale = 1f;
    private ImageSource current;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public static void setPreferredBitmapConfig(Bitmap.Config config) {
        preferredConfig = config;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Rotates the whole view by the given degrees, whereas the real library rotates only the
        // image it draws inside the view.
        setRotation(orientation);
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isReady() {
        return ready;
    }

    public void resetScaleAndCenter() {
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Shows preview at once and the full image once decoded in the background.
     */
    public void setImage(ImageSource image, ImageSource preview) {
        current = image;
        ready = false;
        if (preview != null && preview.bitmap != null) {
            setImageBitmap(preview.bitmap);
        }
        if (image.bitmap != null) {
            setImageBitmap(image.bitmap);
            ready = true;
            return;
        }
        int target = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        new Thread(() -> {
            Bitmap bitmap = decode(image.path, target);
            handler.post(() -> {
                if (current == image && bitmap != null) {
                    setImageBitmap(bitmap);
                    ready = true;
                }
            });
        }).start();
    }

    private static Bitmap decode(String path, int target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = preferredConfig;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
