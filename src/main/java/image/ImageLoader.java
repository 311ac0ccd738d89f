/*
 * Wraps Glide loading for image views and custom targets, and skips any request whose context is a
 * destroyed BaseActivity. loadImage is the full path: it takes the URL and placeholder from an
 * ImageRequest, picks a size and transform by the request type, adds a cache signature from the
 * media size or album-art file length, and caches everything on disk. loadUrl handles plain URLs
 * and decodes GIFs as animations. loadInto and loadTarget deliver bitmaps, or palette-bearing
 * bitmaps, to a caller's target using only the placeholder options.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;


import palette.PaletteBitmap;

import java.io.File;

import util.ScreenUtils;

public class ImageLoader {

    /**
     * Only BaseActivity contexts are checked; any other context counts as alive. Glide.with throws
     * for a destroyed activity, so callers return early instead.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void loadImage(ImageView imageView, ImageRequest imageRequest) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        RequestBuilder<Bitmap> load = Glide.with(imageView.getContext()).asBitmap().load(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.placeholder(imageRequest.getPlaceholder());
        }

        if (imageRequest.isCircle()) {
            // When the circle flag is set, the placeholder doubles as the error image.
            load = load.error(imageRequest.getPlaceholder());
        }
        // Type 2 is decoded small and then blurred, at a seventh of screen width by a tenth of
        // screen height, e.g. 1080x1920 gives 154x192; the view's current drawable stays visible
        // as the placeholder.
        if (imageRequest.getType() == 2) {
            load.override(ScreenUtils.getScreenWidth(imageView.getContext()) / 7, ScreenUtils.getScreenHeight(imageView.getContext()) / 10).placeholder(imageView.getDrawable()).
                    format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(BlurTransformation.DEFAULT);
        } else if (imageRequest.getType() == 1) {
            // Type 1 is a center-cropped square at 60% of the shorter screen side, e.g. 1080 gives
            // 648.
            int wh = (int) (ScreenUtils.getMinScreenSize(imageView.getContext()) * 0.6f);
            load.override(wh, wh).placeholder(imageView.getDrawable()).
                    format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(new CenterCrop());
        } else {
            load.override(200, 200);
        }

        if (imageRequest instanceof MediaItemImageRequest) {
            MediaItem mediaItem = ((MediaItemImageRequest) imageRequest).getItem();
            long fileLength = 0;
            if (mediaItem != null) {
                fileLength = mediaItem.getSize();
            }
            // The signature is part of Glide's cache key, so a change in the item's size forces a
            // reload instead of serving the cached image; a null item uses 0.
            load.signature(new ObjectKey(fileLength));
        } else if (imageRequest instanceof MediaSetImageRequest) {
            MediaSet mediaSet = ((MediaSetImageRequest) imageRequest).getSet();
            if (mediaSet != null && !TextUtils.isEmpty(mediaSet.getAlbumArtPath())) {
                File file = new File(mediaSet.getAlbumArtPath());
                // File.length returns 0 for a missing file, so a missing file still gets a
                // signature.
                load.signature(new ObjectKey(file.length()));
            }
        }
        load.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadUrl(ImageView imageView, String url, int defaultResId) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // The check is case-sensitive and matches any URL that ends in "gif".
        if (url != null && url.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(url).placeholder(defaultResId).error(defaultResId).centerCrop().into(imageView);
        }
    }

    public static void loadInto(Context context, Target<Bitmap> target, ImageRequest imageRequest) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<Bitmap> load = Glide.with(context).asBitmap().load(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.placeholder(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCircle()) {
            load = load.error(imageRequest.getPlaceholder());
        }
        load.into(target);
    }

    public static void loadTarget(Context context, Target<PaletteBitmap> target, ImageRequest imageRequest) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<PaletteBitmap> load = Glide.with(context).as(PaletteBitmap.class).load(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.placeholder(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCircle()) {
            load = load.error(imageRequest.getPlaceholder());
        }
        load.into(target);
    }
}
