/*
 * Binds one image load to an ImageView held weakly, so a pending load does not keep a dropped view
 * alive. The url stored in the view's IMAGE_URL tag at start marks the latest request, and results
 * apply only while the tag still matches. If a reused view moves from url A to url B, a late
 * bitmap for A is ignored.
 */
package appwall.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import resources.TagKeys;

import util.StringUtils;

public class ImageViewCallback implements BitmapCallback {
    private WeakReference<ImageView> imageRef;
    private Drawable placeholder;

    public ImageViewCallback(ImageView imageView, Drawable placeholder) {
        this.imageRef = new WeakReference<>(imageView);
        this.placeholder = placeholder;
    }

    @Override
    public void onLoadStart(String url) {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            imageView.setTag(TagKeys.IMAGE_URL, url);
        }
    }

    @Override
    public void onLoadFailed(String url) {

        ImageView imageView = imageRef.get();
        if (imageView == null) {
            return;
        }

        // Failure restores the placeholder and clears the tag, so a later result for the same url
        // is no longer applied.
        Object tag = imageView.getTag(TagKeys.IMAGE_URL);
        if (StringUtils.isEqual(url, tag)) {
            imageView.setImageDrawable(placeholder);
            imageView.setTag(TagKeys.IMAGE_URL, null);
        }
    }

    @Override
    public void onPlaceholder(String url) {
        // Unlike the result handlers, this ignores the tag and always shows the placeholder.
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onLoaded(String url, Bitmap bitmap) {
        ImageView imageView = imageRef.get();
        if (imageView == null) {
            return;
        }
        Object tag = imageView.getTag(TagKeys.IMAGE_URL);
        if (StringUtils.isEqual(url, tag)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
