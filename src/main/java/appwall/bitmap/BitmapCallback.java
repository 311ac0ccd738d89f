/*
 * Receives each stage of one image load, keyed by url.
 */
package appwall.bitmap;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onLoadStart(String url);

    void onLoadFailed(String url);

    void onPlaceholder(String url);

    void onLoaded(String url, Bitmap bitmap);
}
