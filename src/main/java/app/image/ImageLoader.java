/*
 * Loads gallery images, videos and album covers into views through Glide, sizing each request from
 * screen-derived limits held in static fields. Every public entry point first calls init, which
 * computes those limits once per process. Most loaders then chain a cache strategy, the entity's
 * signature key, a placeholder, an error drawable and a rotation transform chosen from the
 * entity's orientation. Failed grid thumbnails and album covers are recorded by path in
 * failedPaths, and later calls for a recorded path show the error drawable without starting any
 * request. Most loaders swallow every exception.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.subscaleview.ImageSource;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import app.gallery.ui.FileUtils;
import app.res.DrawableRes;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.util.HashSet;
import java.util.Set;


import util.AppContext;
import util.MainThreadExecutor;
import util.ScreenUtils;

public class ImageLoader {

    /**
     * Guards init so the size fields are computed only once; after the first call, the context
     * passed to later calls is ignored.
     */
    private static boolean initialized;

    /**
     * All sizes are in pixels. screenWidth and screenHeight are the real screen size capped at 720
     * and 1280, while thumbSize and smallThumbSize are a third and a quarter of the uncapped
     * screen width.
     */
    private static int smallThumbSize;
    private static int screenWidth;
    private static int screenHeight;
    private static int listWidth;
    private static int thumbSize;
    /**
     * previewMaxWidth caps the width in loadSizedThumbnail at the screen width or 600, whichever
     * is smaller.
     */
    private static int previewMaxWidth;

    // Paths that failed to load; they get the error drawable directly next time
    private static final Set<String> failedPaths = new HashSet<>();

    /**
     * These package-level accessors are read by the retry callbacks below, and they return 0 until
     * init has run.
     */
    static int getThumbSize() {
        return thumbSize;
    }

    /**
     * Returns the live set rather than a copy, so additions made by callers are seen by the next
     * contains check.
     */
    static Set getFailedPaths() {
        return failedPaths;
    }

    static int getSmallThumbSize() {
        return smallThumbSize;
    }

    /*============================ Initialize ===============================*/

    // Scales the size down, keeping its ratio, until it fits the screen bounds
    public static int[] fitSize(int width, int height) {
        // Calls init with the application context from AppContext, so fitSize works even if no
        // loader has run yet.
        init(AppContext.getInstance().getContext());
        if (width > 0 && height > 0) {
            if (width <= screenWidth && height <= screenHeight) {
                return new int[]{width, height};
            }
            // Dividing both sides by the larger ratio makes the tighter bound fit exactly. For
            // example, 1440x1080 against 720x1280 gives scale max(2.0, 0.84375) = 2.0 and returns
            // 720x540. The int casts truncate fractions, and sizes that already fit are never
            // scaled up.
            float scale = Math.max((float) width / screenWidth, (float) height / screenHeight);
            return new int[]{(int) (width / scale), (int) (height / scale)};
        }
        // Unknown or non-positive dimensions fall back to a square of the smaller bound, for
        // example 720x720 on a 1080x2340 screen.
        int size = Math.min(screenWidth, screenHeight);
        return new int[]{size, size};
    }

    /**
     * synchronized, so concurrent first calls compute the fields only once. initialized is set
     * before the screen is read, and every later call returns at once.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Worked example on a 1080x2340 screen: screenWidth 720, screenHeight 1280,
        // previewMaxWidth 600, listWidth 720, thumbSize 360 and smallThumbSize 270.
        screenWidth = Math.min(ScreenUtils.getScreenWidth(context), 720);
        screenHeight = Math.min(ScreenUtils.getScreenHeight(context), 1280);
        previewMaxWidth = Math.min(ScreenUtils.getScreenWidth(context), 600);
        listWidth = screenWidth;
        thumbSize = ScreenUtils.getScreenWidth(context) / 3;
        smallThumbSize = ScreenUtils.getScreenWidth(context) / 4;
    }

 
    /**
     * Clears any pending request and resource on the view. A destroyed activity is skipped because
     * Glide refuses to start requests for one, and any other exception raised while clearing is
     * ignored.
     */
    public static void cancelImage(BaseActivity activity, ImageView view) {
        init(activity);
        if (!activity.isDestroyed()) {
            try {
                Glide.with(activity).clear(view);
            } catch (Exception ignored) {
            }
        }
    }

    /*============================ Load Image ===============================*/

    
    public static Bitmap loadBitmap(Context context, ImageEntity item) {
        // This call is synchronous: submit(...).get() blocks the calling thread until decoding
        // ends. The bitmap is sized by fitSize, rotated by the item's orientation and keyed by its
        // signature. Any failure, including an interrupted wait, returns null instead of throwing.
        init(context);
        try {
            int[] size = fitSize(item.getWidth(), item.getHeight());
            return Glide.with(context)
                    .asBitmap()
                    .load(item.getPath())
                    .override(size[0], size[1])
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(new RotateTransform(item.getOrientation()))
                    .signature(new ObjectKey(item.getSignatureKey()))
                    .submit(size[0], size[1])
                    .get();
        } catch (Exception ignore) {
            return null;
        }

    }

    /**
     * SVG entities get a bare load with Glide's defaults, with no signature, rotation or error
     * drawable. Other files are rotated by their orientation, keyed by their signature and show
     * imageError on failure, and since no override is set, Glide sizes them from the view.
     */
    public static void loadThumbnail(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            if (FileUtils.isSvgEntity(item)) {
                Glide.with(context)
                        .load(item.getPath())
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(item.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(item.getSignatureKey()))
                        .transform(new RotateTransform(item.getOrientation()))
                        .error(DrawableRes.imageError)
                        .into(imageView);
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Fills the zoomable viewer. Videos are loaded straight into the view, limited to a listWidth
     * square and centered inside it; images go to a custom target that decides how to show the
     * decoded result.
     */
    public static void loadScaleImage(Context context, ImageEntity item, ScaleImageView imageView) {
        try {
            init(context);
            String url = item.getPath();
            final boolean isImage = item.isImage();
            if (!isImage) {
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(item.getSignatureKey()))
                        .override(listWidth)
                        .placeholder(DrawableRes.placeholder)
                        .centerInside()
                        .error(DrawableRes.videoError)
                        .into(imageView);
            } else {
                // The image is decoded no larger than screenWidth by screenHeight. On the bitmap
                // path below it becomes the low-resolution preview, while the viewer reads the
                // full file from its path.
                Glide.with(context)
                        .load(url)
                        .override(screenWidth, screenHeight)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(item.getSignatureKey()))
                        .placeholder(DrawableRes.placeholder)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Animated drawables bypass the tiled viewer and are started by
                                // hand, because nothing in this target starts them.
                                if (resource instanceof Animatable) {
                                    imageView.setImageDrawable(resource);
                                    ((Animatable) resource).start();
                                } else if (resource instanceof BitmapDrawable) {
                                    // ImageSource.uri points the viewer at the full file and
                                    // cachedBitmap supplies the decoded bitmap as its preview; on
                                    // this path the orientation is applied by the viewer rather
                                    // than by a Glide transform.
                                    ImageSource source = ImageSource.uri(item.getPath());
                                    ImageSource thumb = ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap());
                                    imageView.setOrientation(item.getOrientation());
                                    imageView.setImage(source, thumb);
                                } else {
                                    // Any other drawable type triggers a second request for the
                                    // same url, this time rotated by a Glide transform and loaded
                                    // straight into the view.
                                    Glide.with(context).load(url).transform(new RotateTransform(item.getOrientation())).into(imageView);
                                }
                            }
                        });
            }
        } catch (Exception ignore) {
        }
    }


    public static void loadImage(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            String url = item.getPath();
            // Short-circuits known failures: image entities show imageError and videos show
            // videoError, with no Glide request made.
            if (failedPaths.contains(url)) {
                imageView.setImageResource(item.isImage() ? DrawableRes.imageError : DrawableRes.videoError);
                return;
            }

            // The shared base prefers RGB_565, which uses two bytes per pixel instead of four, and
            // targets a smallThumbSize square, for example 270 pixels on a 1080-wide screen.
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(smallThumbSize)
                    .signature(new ObjectKey(item.getSignatureKey()))
                    .placeholder(DrawableRes.placeholder);

            (item.getOrientation() != 0 ? drawableRequestBuilder.transform(new CenterCropRotateTransform(item.getOrientation()))
                    .error(DrawableRes.imageError) : item.isImage()
                    ? drawableRequestBuilder.placeholder(DrawableRes.placeholder).centerCrop().error(DrawableRes.imageError)
                    : drawableRequestBuilder.placeholder(DrawableRes.placeholder).centerCrop().error(DrawableRes.videoError)
            ).into(new AnimatableImageViewTarget<Drawable>(imageView) {
                @Override
                protected void setResource(Drawable resource) {
                    imageView.setImageDrawable(resource);
                }

                // super.onLoadFailed runs first. WebP files are retried through MainThreadExecutor
                // without the rotation or center-crop transforms; that retry has no listener, so a
                // second failure is not recorded. Any other failure adds the path to failedPaths
                // for later calls.
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    if (FileUtils.isWebpEntity(item)) {
                        MainThreadExecutor.getInstance().execute(() -> {
                            try {
                                Glide.with(context)
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .format(DecodeFormat.PREFER_RGB_565)
                                        .override(getSmallThumbSize())
                                        .signature(new ObjectKey(item.getSignatureKey()))
                                        .placeholder(DrawableRes.placeholder)
                                        .error(DrawableRes.imageError)
                                        .into(imageView);
                            } catch (Exception ignored) {
                            }
                        });
                    } else {
                        getFailedPaths().add(url);
                    }

                }

            });
        } catch (Exception ignore) {
        }

    }


    public static void loadAlbumCover(Context context, GroupEntity entity, ImageView imageView) {
        try {
            init(context);
            String url = entity.getPath();
            // Uses the same failure short-circuit as loadImage, but covers always show imageError
            // and the target square is thumbSize.
            if (failedPaths.contains(url)) {
                imageView.setImageResource(DrawableRes.imageError);
                return;
            }

            // The error drawable is fixed on the shared base, so both branches below show
            // imageError on failure.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(thumbSize)
                    .signature(new ObjectKey(entity.getSignatureKey()))
                    .placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.imageError);
            // Rotated covers do not override onLoadFailed, so their failures are neither retried
            // nor added to failedPaths.
            if (entity.getOrientation() != 0) {
                requestBuilder
                        .transform(new CenterCropRotateTransform(entity.getOrientation()))
                        .into(new AnimatableImageViewTarget<Drawable>(imageView) {
                            @Override
                            protected void setResource(Drawable resource) {
                                imageView.setImageDrawable(resource);
                            }
                        });
            } else {
                requestBuilder
                        .centerCrop()
                        .into(new AnimatableImageViewTarget<Drawable>(imageView) {
                            @Override
                            protected void setResource(Drawable resource) {
                                imageView.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // WebP is detected from the path string here, whereas loadImage
                                // checks the entity. As there, the retry keeps no crop and is not
                                // recorded if it fails.
                                if (FileUtils.isWebpPath(url)) {
                                    MainThreadExecutor.getInstance().execute(() -> {
                                        try {
                                            Glide.with(context)
                                                    .load(url)
                                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                    .format(DecodeFormat.PREFER_RGB_565)
                                                    .override(getThumbSize())
                                                    .signature(new ObjectKey(entity.getSignatureKey()))
                                                    .placeholder(DrawableRes.placeholder)
                                                    .error(DrawableRes.imageError)
                                                    .into(imageView);
                                        } catch (Exception ignored) {
                                        }
                                    });
                                } else {
                                    getFailedPaths().add(url);
                                }
                            }


                        });
            }
        } catch (Exception ignore) {
        }

    }


    public static void loadRotated(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            String url = item.getPath();
            // GIF entities load as animations with Glide's default sizing, and with no signature
            // and no error drawable.
            if (FileUtils.isGifEntity(item)) {
                Glide.with(context)
                        .asGif()
                        .load(url)
                        .into(imageView);
            } else if (item.getOrientation() != 0) {
                // dontAnimate suppresses the transition, and the rotated decode is bounded by
                // screenWidth by screenHeight and centered inside.
                Glide.with(context)
                        .load(url)
                        .override(screenWidth, screenHeight)
                        .centerInside()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(item.getSignatureKey()))
                        .transform(new RotateTransform(item.getOrientation()))
                        .error(DrawableRes.imageError)
                        .into(imageView);
            } else {
                // Unrotated images load at the size Glide derives from the view, while videos are
                // limited to a listWidth square and centered inside it.
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .signature(new ObjectKey(item.getSignatureKey()));
                (item.isImage() ? drawableRequestBuilder.error(DrawableRes.imageError)
                        : drawableRequestBuilder
                        .override(listWidth)
                        .centerInside()
                        .error(DrawableRes.videoError))
                        .into(imageView);
            }
        } catch (Exception ignore) {
        }

    }


    public static void loadSizedThumbnail(Context context, ImageEntity item, ImageView imageView) {
        init(context);
        // The width comes from the view, capped at previewMaxWidth; a view not yet laid out
        // reports 0, which falls back to the cap. With a 600 cap, widths 0 and 800 both give 600,
        // and 400 stays 400.
        int width = imageView.getWidth();
        width = Math.min(width, previewMaxWidth);
        if (width == 0) {
            width = previewMaxWidth;
        }
        // No signature is set here, so cache keys do not include item.getSignatureKey(). The
        // rotated branch shows imageError even for videos, and otherwise images are center-cropped
        // while videos are centered inside.
        try {
            if (item.getOrientation() != 0) {
                Glide.with(context)
                        .load(item.getPath())
                        .transform(new CenterCropRotateTransform(item.getOrientation()))
                        .override(width)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.imageError)
                        .into(imageView);
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                        .load(item.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .override(width)
                        .placeholder(DrawableRes.placeholder);

                (item.isImage() ? drawableRequestBuilder.centerCrop().error(DrawableRes.imageError)
                        : drawableRequestBuilder.centerInside().error(DrawableRes.videoError))
                        .into(imageView);
            }


        } catch (Exception ignore) {
        }
    }

    public static void loadThumbnailNoResize(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            // No override is set for images, so Glide sizes them from the view; only unrotated
            // videos are limited to listWidth. As in loadSizedThumbnail, no signature is used.
            if (item.getOrientation() != 0) {
                Glide.with(context)
                        .load(item.getPath())
                        .transform(new RotateTransform(item.getOrientation()))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.placeholder)
                        .error(DrawableRes.imageError)
                        .into(imageView);
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context)
                        .load(item.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.placeholder);
                (item.isImage() ? drawableRequestBuilder
                        .error(DrawableRes.imageError)
                        : drawableRequestBuilder
                        .override(listWidth)
                        .error(DrawableRes.videoError))
                        .into(imageView);
            }
        } catch (Exception ignore) {
        }

    }
}
