package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.l_2;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import e5.j_2;

import imagekit.ContextUtils;
import imagekit.CoverTransformation;
import palette.PaletteBitmap;

import java.io.File;

import util.ScreenUtils;

public class ImageLoader {

    /**
     * Only BaseActivity contexts are checked; any other context is treated as still alive.
     */
    public static boolean isDestroyed2(Context context) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Loads a bitmap into the view with sizing and transformation chosen by the request type: 2
     * gives a blurred background, 1 a cover, anything else a 200x200 image.
     */
    public static void loadImage(ImageView imageView, ImageRequest imageRequest) {
        // Skip the load when the activity has been destroyed, since Glide cannot start loads for
        // it.
        if (isDestroyed2(imageView.getContext())) {
            return;
        }
        l_2<Bitmap> load = com.bumptech.glide.c_2.v(imageView.getContext()).j().N0(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.d0(imageRequest.getPlaceholder());
        }

        if (imageRequest.isCircle()) {
            load = load.m(imageRequest.getPlaceholder());
        }
        if (imageRequest.getType() == 2) {
            // Decoded at one seventh of the screen width and one tenth of the height; the blur
            // hides the low resolution and the small size keeps it cheap.
            load.b0(ScreenUtils.getScreenWidth(imageView.getContext()) / 7, ScreenUtils.getScreenHeight(imageView.getContext()) / 10).d0(imageView.getDrawable()).
                    o(m4.b_2.PREFER_ARGB_8888)
                    .q0(BlurTransformation.DEFAULT);
        } else if (imageRequest.getType() == 1) {
            // A square at 60% of the shorter screen side; for example 1080 gives 648.
            int wh = (int) (ScreenUtils.getMinScreenSize(imageView.getContext()) * 0.6f);
            load.b0(wh, wh).d0(imageView.getDrawable()).
                    o(m4.b_2.PREFER_ARGB_8888)
                    .q0(CoverTransformation.DEFAULT);
        } else {
            load.b0(200, 200);
        }

        if (imageRequest instanceof MediaItemImageRequest) {
            MediaItem mediaItem = ((MediaItemImageRequest) imageRequest).getItem();
            long fileLength = 0;
            if (mediaItem != null) {
                fileLength = mediaItem.getSize();
            }
            // The file length is passed along with the request, so a changed file size gives a
            // different entry from one cached earlier for the same source.
            load.l0(new g5.d_2(fileLength));
        } else if (imageRequest instanceof MediaSetImageRequest) {
            MediaSet mediaSet = ((MediaSetImageRequest) imageRequest).getSet();
            if (mediaSet != null && !TextUtils.isEmpty(mediaSet.getAlbumArtPath())) {
                File file = new File(mediaSet.getAlbumArtPath());
                // The length comes from the album art file; File.length() returns 0 when the file
                // is missing.
                load.l0(new g5.d_2(file.length()));
            }
        }
        load.i(o4.j_2.a).H0(imageView);
    }

    public static void loadUrl(ImageView imageView, String url, int defaultResId) {
        if (ContextUtils.isDestroyed(imageView.getContext())) {
            return;
        }
        // URLs ending in "gif" load as animations; everything else loads as a static image.
        if (url != null && url.endsWith("gif")) {
            com.bumptech.glide.c_2.v(imageView.getContext()).l().N0(url).c0(defaultResId).l(defaultResId).H0(imageView);
        } else {
            com.bumptech.glide.c_2.v(imageView.getContext()).v(url).c0(defaultResId).l(defaultResId).j().H0(imageView);
        }
    }

    /**
     * Same setup as loadImage, without sizing or transformation, delivering the bitmap to a custom
     * target.
     */
    public static void loadInto(Context context, j_2<Bitmap> target, ImageRequest imageRequest) {
        if (isDestroyed2(context)) {
            return;
        }
        l_2<Bitmap> load = com.bumptech.glide.c_2.v(context).j().N0(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.d0(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCircle()) {
            load = load.m(imageRequest.getPlaceholder());
        }
        load.E0(target);
    }

    /**
     * Decodes to a PaletteBitmap for targets that need colours taken from the image.
     */
    public static void loadTarget(Context context, e5.c_2<PaletteBitmap> target, ImageRequest imageRequest) {
        if (isDestroyed2(context)) {
            return;
        }
        l_2<PaletteBitmap> load = com.bumptech.glide.c_2.v(context).i(PaletteBitmap.class).N0(imageRequest.getUrl());
        if (imageRequest.isCrossFade()) {
            load = load.d0(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCircle()) {
            load = load.m(imageRequest.getPlaceholder());
        }
        load.E0(target);
    }
}
