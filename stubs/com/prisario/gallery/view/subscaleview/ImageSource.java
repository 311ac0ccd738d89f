// Stand-in for the image source of Dave Morrissey's subsampling-scale-image-view, which the app
// carries under com.prisario.gallery.view.subscaleview (not served by any registry).
package com.prisario.gallery.view.subscaleview;

import android.graphics.Bitmap;

/**
 * What ScaleImageView shows: a file path or an already decoded bitmap.
 */
public final class ImageSource {
    final String path;
    final Bitmap bitmap;

    private ImageSource(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public static ImageSource uri(String path) {
        return new ImageSource(path, null);
    }

    public static ImageSource cachedBitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }
}
