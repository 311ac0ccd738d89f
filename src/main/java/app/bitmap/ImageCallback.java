package app.bitmap;

import android.graphics.Bitmap;

/**
 * Receives the result of a ResourceLoadTask on the main thread.
 */
public interface ImageCallback {

    void onCropped(Bitmap bitmap);

    /**
     * Called when capture yields no bitmap, including a collected view.
     */
    void onCropFailed();
}
