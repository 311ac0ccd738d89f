package app.bitmap;

import android.graphics.Bitmap;

/**
 * Receives the result of a ResourceLoadTask on the main thread.
 */
public interface ImageCallback {

    default void onCropped(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    /**
     * Called when capture yields no bitmap, including a collected view.
     */
    default void onCropFailed() {
        onFailed();
    }

    /** (gallery-app) The wallpaper screen's names for the same two results. */
    default void onBitmapLoaded(Bitmap bitmap) {
    }

    default void onFailed() {
    }
}
