/*
 * Receives the decoded bitmap from UriLoadTask, or null when loading failed.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
