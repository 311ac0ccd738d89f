/*
 * Loads app-wall images by url through three tiers: the shared soft-reference memory cache, a
 * local file whose path ImageUrlResolver derives from the url, and a fetch through GiftIconLoader
 * when that file is absent. load works synchronously on the caller's thread.
 * displayWithPlaceholder drives an ImageViewCallback through start, placeholder and result.
 * prefetch only makes sure the file gets fetched.
 */
package appwall.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import resources.ResourceIds;

import util.FileUtils;

import appwall.util.DebugFlags;
import appwall.util.ImageUrlResolver;

import res.DrawableCache;

public class AppWallBitmapLoader {

    /**
     * Blocking variant that decodes on the calling thread and caches only a non-null result, so an
     * absent or undecodable file is tried again on the next call.
     */
    public static Bitmap load(String url) {
        Bitmap bitmap = BitmapMemoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        String path = ImageUrlResolver.resolve(url);
        bitmap = BitmapDiskLoader.decodeFile(url, path);
        if (bitmap != null) {
            BitmapMemoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    public static void display(ImageView imageView, String url) {
        Drawable drawable = DrawableCache.get(imageView.getContext(), app.res.DrawableRes.placeholder);
        displayWithPlaceholder(imageView, url, drawable);
    }

    public static void displayWithPlaceholder(ImageView imageView, String url, Drawable placeholder) {
        BitmapCallback callback = new ImageViewCallback(imageView, placeholder);
        callback.onLoadStart(url);
        // A null url reports failure at once, after onLoadStart has already tagged the view with
        // it.
        if (url == null) {
            callback.onLoadFailed(null);
            return;
        }

        // On a memory hit the bitmap is delivered synchronously and the placeholder is never
        // shown.
        Bitmap bitmap = BitmapMemoryCache.get(url);
        if (bitmap != null) {
            callback.onLoaded(url, bitmap);
            return;
        }

        // The placeholder stays up while the decode or fetch runs. The resolved path doubles as
        // the fetch key, so a fetch and its follow-up decode target the same file.
        callback.onPlaceholder(url);
        String path = ImageUrlResolver.resolve(url);
        if (FileUtils.exists(path)) {
            BitmapDiskLoader.load(callback, url, path);
        } else {
            GiftIconLoader.load(callback, url, path);
        }
    }

    /**
     * Warm-up without a callback: if the file is already present nothing happens, and otherwise
     * the fetch starts with no display.
     */
    public static void prefetch(String url) {
        if (DebugFlags.isEnabled()) {
            Log.v("AppWallBitmapLoader", "url:" + url);
        }
        String path = ImageUrlResolver.resolve(url);
        if (FileUtils.exists(path)) {
            return;
        }
        GiftIconLoader.load(null, url, path);
    }
}
