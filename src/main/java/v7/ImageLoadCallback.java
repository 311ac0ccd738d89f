/*
 * Reports an image load: a bitmap with its request and URIs, or an exception.
 */
package v7;

import android.graphics.Bitmap;
import android.net.Uri;

import app.image.options.ImageRequestInfo;

public interface ImageLoadCallback {

    void onLoaded(Bitmap bitmap, ImageRequestInfo requestInfo, Uri smallUri, Uri largeUri);
    void onFailure(Exception e);
}
