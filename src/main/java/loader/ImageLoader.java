/*
 * Wraps Glide for the editor's image views and bitmaps. Each method builds one request from a
 * path, URL, file or resource id and hands it to a view or a target. Many overloads only forward
 * to loadRounded, loadImage, loadUrl or loadFile, so changing one of those changes every alias.
 * Every call made on the caller's context first returns early if that context is a destroyed
 * activity. The blocking counted load uses the application context and returns a filtered bitmap
 * instead.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;

/**
 * Glide calls of the photo editor: local photos, shop previews from the server, thumbnails and
 * bitmaps for the editors.
 */
public class ImageLoader {
    /**
     * One drawable instance is shared as the placeholder by every view that uses it.
     */
    private static final ColorDrawable PLACEHOLDER = new ColorDrawable(0x0DFFFFFF);

    /**
     * Glide refuses to start or clear a load for an activity that is already destroyed, so callers
     * skip the request instead. Any context that is not an activity is never treated as destroyed.
     */
    private static boolean isDestroyed(Context context) {
        return context instanceof android.app.Activity && ((android.app.Activity) context).isDestroyed();
    }

    public static void load(Context context, String path, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).placeholder(PLACEHOLDER).centerCrop().into(imageView);
    }

    public static void load(Context context, String path, ImageView imageView, int radius) {
        loadRounded(context, path, imageView, radius);
    }

    /** A local file with rounded corners. */
    public static void loadPath(Context context, String path, ImageView imageView, int radius) {
        if (isDestroyed(context)) return;
        // RoundedCorners rejects a radius of zero or less, so 0 or -5 becomes 1 pixel. CenterCrop
        // runs first, so the corners are cut from the cropped image. Wrapping the path in a File
        // makes it read as a local file.
        Glide.with(context).load(new File(path)).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView, int radius) {
        loadRounded(context, url, imageView, radius);
    }

    public static void loadImage(Context context, String path, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).into(imageView);
    }

    public static void loadImage(Context context, String path, int placeholder, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).placeholder(placeholder).into(imageView);
    }

    /** Loads with rounded corners of the given radius in pixels. */
    public static void loadImage(Context context, String path, ImageView imageView, int radius) {
        loadRounded(context, path, imageView, radius);
    }

    public static void loadImageWithPlaceholder(Context context, String path, int placeholder, ImageView imageView) {
        loadImage(context, path, placeholder, imageView);
    }

    /** Loads at the given width/height ratio, height fixed to height pixels. */
    public static void loadImageWithRatio(Context context, String path, ImageView imageView, int radius, float ratio, int height) {
        if (isDestroyed(context)) return;
        // The width is height times ratio, truncated: height 300 and ratio 1.5 request 450 x 300,
        // and height 100 and ratio 0.333 request 33 x 100.
        Glide.with(context).load(path).override((int) (height * ratio), height)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(imageView);
    }

    public static void loadRounded(Context context, String path, ImageView imageView, int radius) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(imageView);
    }

    public static void loadRoundedRemote(Context context, String url, ImageView imageView, int radius) {
        loadRounded(context, url, imageView, radius);
    }

    public static void loadShape(Context context, String path, int placeholder, ImageView imageView) {
        loadImage(context, path, placeholder, imageView);
    }

    public static void loadThumbnail(Context context, String path, ImageView imageView) {
        if (isDestroyed(context)) return;
        // A copy at a fifth of the size is requested alongside the full image and shows until the
        // full one is ready.
        Glide.with(context).load(path).placeholder(PLACEHOLDER).centerCrop().thumbnail(0.2f).into(imageView);
    }

    public static void loadFullImage(Context context, String path, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).fitCenter().into(imageView);
    }

    public static void loadLocal(Context context, String path, ImageView imageView) {
        loadFile(context, path, imageView);
    }

    /** A local file that may be replaced under the same name, so it is not disk-cached. */
    public static void loadFile(Context context, String path, ImageView imageView) {
        if (isDestroyed(context)) return;
        // Skipping the memory cache as well means a file rewritten under the same path is decoded
        // again instead of showing its earlier content.
        Glide.with(context).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(url).placeholder(PLACEHOLDER).into(imageView);
    }

    public static void loadRemote(Context context, String url, ImageView imageView) {
        loadUrl(context, url, imageView);
    }

    public static void display(Context context, String url, ImageView imageView) {
        loadUrl(context, url, imageView);
    }

    public static void loadResource(Context context, int resId, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadPlaceholder(Context context, ImageView imageView) {
        // Clearing first stops a pending request from replacing the placeholder when it finishes.
        // The placeholder is still set when the clear was skipped for a destroyed activity.
        clear(context, imageView);
        imageView.setImageDrawable(PLACEHOLDER);
    }

    public static void loadBitmap(Context context, String path, CustomTarget<Bitmap> target) {
        if (isDestroyed(context)) return;
        Glide.with(context).asBitmap().load(path).into(target);
    }

    public static void clear(Context context, ImageView imageView) {
        if (isDestroyed(context)) return;
        Glide.with(context).clear(imageView);
    }

    public static void clearImage(Context context, ImageView imageView) {
        clear(context, imageView);
        // Null removes whatever drawable the view still shows after its request was cleared.
        imageView.setImageDrawable(null);
    }

    /** Loads the sticker image at path and adds it to the sticker view as an image sticker. */
    public static void loadSticker(final Context context, final com.prisario.photoeditor.view.sticker.StickerView stickerView, final String path) {
        if (isDestroyed(context)) return;
        // The bitmap is decoded to fit within 640 x 640 before it becomes a sticker. A failed load
        // adds nothing, since only onResourceReady acts.
        Glide.with(context).asBitmap().load(path).override(640, 640).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                stickerView.addSticker(new sticker.BitmapSticker(context, resource, path, 1));
            }

            @Override
            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    /**
     * Loads the photo at path for a canvas of count photos (the more photos, the smaller each is
     * loaded: longer side 1280 px for one, down to 640 px) and runs it through the filters of
     * options. Not on the main thread.
     */
    public static Bitmap load(Context context, int count, String path, loader.LoadOptions options)
            throws java.util.concurrent.ExecutionException, InterruptedException {
        // 1280 is divided by ceil(sqrt(count)) and floored at 640. Count 0 or 1 gives 1280, count
        // 2 to 4 gives 640, and count 9 gives 426, which is raised to 640, so only these two sizes
        // occur.
        int maxSide = Math.max(640, 1280 / Math.max(1, (int) Math.ceil(Math.sqrt(count))));
        // CENTER_INSIDE shrinks the photo to fit inside maxSide x maxSide while keeping its
        // proportions, and never enlarges it. Both caches are skipped, so each call decodes the
        // file again. get() blocks until the bitmap is ready and throws if the load fails.
        Bitmap bitmap = Glide.with(context.getApplicationContext()).asBitmap().load(path)
                .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).submit(maxSide, maxSide).get();
        if (options != null) {
            // The filters run in the order chosen, adjust, glitch. A null entry is skipped, and
            // each filtered bitmap becomes the input of the next, on a new GpuImage for each
            // filter.
            filter.FilterItem[] filters = {options.getFilter(), options.getAdjustFilter(), options.getGlitchFilter()};
            for (filter.FilterItem item : filters) {
                if (item != null) {
                    render.GpuImage gpuImage = new render.GpuImage(context);
                    gpuImage.setImage(bitmap);
                    gpuImage.setFilter(item);
                    bitmap = gpuImage.getFilteredBitmap();
                }
            }
        }
        // With null options or no filter set, the decoded bitmap is returned unchanged.
        return bitmap;
    }
}
