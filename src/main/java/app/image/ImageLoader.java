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

import g5.d_2;

import java.util.HashSet;
import java.util.Set;

import o4.j_2;

import common.AppContext;
import common.MainThreadExecutor;
import common.ScreenUtils;

/**
 * Static helpers that start image loads into views. Sizes are computed once, on the first call to
 * init.
 */
public class ImageLoader {

    private static boolean initialized;

    private static int smallThumbSize;
    private static int screenWidth;
    private static int screenHeight;
    private static int listWidth;
    private static int thumbSize;
    private static int previewMaxWidth;

    // Paths that failed to load; they get the error drawable directly next time
    private static final Set<String> cachedPaths = new HashSet<>();

    static int getThumbSize() {
        return thumbSize;
    }

    static Set getCachedPaths() {
        return cachedPaths;
    }

    static int getSmallThumbSize() {
        return smallThumbSize;
    }

    /*============================ Initialize ===============================*/

    // Scales the size down, keeping its ratio, until it fits the screen bounds
    public static int[] fitSize(int width, int height) {
        init(AppContext.getInstance().getContext());
        if (width > 0 && height > 0) {
            if (width <= screenWidth && height <= screenHeight) {
                return new int[]{width, height};
            }
            float scale = Math.max((float) width / screenWidth, (float) height / screenHeight);
            return new int[]{(int) (width / scale), (int) (height / scale)};
        }
        int size = Math.min(screenWidth, screenHeight);
        return new int[]{size, size};
    }

    /**
     * Runs only once; later calls keep the sizes from the first context even if the screen
     * changes. Bounds are capped at 720x1280 and the preview width at 600.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        screenWidth = Math.min(ScreenUtils.getScreenWidth(context), 720);
        screenHeight = Math.min(ScreenUtils.getScreenHeight(context), 1280);
        previewMaxWidth = Math.min(ScreenUtils.getScreenWidth(context), 600);
        listWidth = screenWidth;
        thumbSize = ScreenUtils.getScreenWidth(context) / 3;
        smallThumbSize = ScreenUtils.getScreenWidth(context) / 4;
    }

 
    /**
     * Skipped on a destroyed activity; any exception from clearing is swallowed.
     */
    public static void cancelImage(BaseActivity activity, ImageView view) {
        init(activity);
        if (!activity.isDestroyed()) {
            try {
                Glide.x(activity).m(view);
            } catch (Exception ignored) {
            }
        }
    }

    /*============================ Load Image ===============================*/

    
    public static Bitmap loadBitmap(Context context, ImageEntity item) {
        // Blocks until decoding finishes, so it must not be called on the main thread. It returns
        // null on any failure.
        init(context);
        try {
            int[] size = fitSize(item.getWidth(), item.getHeight());
            return Glide.v(context)
                    .j()
                    .N0(item.getPath())
                    .b0(size[0], size[1])
                    .i(j_2.e)
                    .q0(new RotateTransform(item.getOrientation()))
                    .l0(new d_2(item.getSignatureKey()))
                    .S0(size[0], size[1])
                    .get();
        } catch (Exception ignore) {
            return null;
        }

    }

    public static void loadThumbnail(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            if (FileUtils.isSvgEntity(item)) {
                Glide.v(context)
                        .v(item.getPath())
                        .H0(imageView);
            } else {
                Glide.v(context)
                        .v(item.getPath())
                        .i(j_2.e)
                        .l0(new d_2(item.getSignatureKey()))
                        .q0(new RotateTransform(item.getOrientation()))
                        .l(DrawableRes.imageError)
                        .H0(imageView);
            }
        } catch (Exception ignore) {
        }
    }


    public static void loadScaleImage(Context context, ImageEntity item, ScaleImageView imageView) {
        try {
            init(context);
            String url = item.getPath();
            final boolean isImage = item.isImage();
            // Video items get a single-size frame with a video error image; images are handed to
            // the scaling view below.
            if (!isImage) {
                Glide.v(context)
                        .v(url)
                        .i(j_2.e)
                        .l0(new d_2(item.getSignatureKey()))
                        .a0(listWidth)
                        .c0(DrawableRes.placeholder)
                        .f()
                        .l(DrawableRes.videoError)
                        .H0(imageView);
            } else {
                Glide.v(context)
                        .v(url)
                        .b0(screenWidth, screenHeight)
                        .f()
                        .i(j_2.e)
                        .l0(new d_2(item.getSignatureKey()))
                        .c0(DrawableRes.placeholder)
                        .E0(new e5.h_2<Drawable>() {
                            @Override
                            public void c(Drawable resource, f5.b_2<? super Drawable> transition) {
                                // Animated results play in place; a bitmap becomes a preview while
                                // the scaling view reads the full file at the given orientation.
                                if (resource instanceof Animatable) {
                                    imageView.setImageDrawable(resource);
                                    ((Animatable) resource).start();
                                } else if (resource instanceof BitmapDrawable) {
                                    ImageSource source = ImageSource.uri(item.getPath());
                                    ImageSource thumb = ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap());
                                    imageView.setOrientation(item.getOrientation());
                                    imageView.setImage(source, thumb);
                                } else {
                                    Glide.v(context).v(url).q0(new RotateTransform(item.getOrientation())).H0(imageView);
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
            // A path that failed earlier shows the error image at once, with no new request.
            if (cachedPaths.contains(url)) {
                imageView.setImageResource(item.isImage() ? DrawableRes.imageError : DrawableRes.videoError);
                return;
            }

            RequestBuilder<Drawable> drawableRequestBuilder = Glide.v(context)
                    .v(url)
                    .i(j_2.e)
                    .o(m4.b_2.PREFER_RGB_565)
                    .a0(smallThumbSize)
                    .l0(new d_2(item.getSignatureKey()))
                    .c0(DrawableRes.placeholder);

            (item.getOrientation() != 0 ? drawableRequestBuilder.q0(new ThumbnailRotateTransform(item.getOrientation()))
                    .l(DrawableRes.imageError) : item.isImage()
                    ? drawableRequestBuilder.c0(DrawableRes.placeholder).e().l(DrawableRes.imageError)
                    : drawableRequestBuilder.c0(DrawableRes.placeholder).e().l(DrawableRes.videoError)
            ).E0(new AnimatableImageViewTarget<Drawable>(imageView) {
                @Override
                protected void setResource(Drawable resource) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void d(Drawable errorDrawable) {
                    super.d(errorDrawable);

                    // A failed WebP load is retried once on the main thread; other failures are
                    // recorded so the path is skipped next time.
                    if (FileUtils.isWebpEntity(item)) {
                        MainThreadExecutor.getInstance().execute(() -> {
                            try {
                                Glide.v(context)
                                        .v(url)
                                        .i(j_2.e)
                                        .o(m4.b_2.PREFER_RGB_565)
                                        .a0(getSmallThumbSize())
                                        .l0(new d_2(item.getSignatureKey()))
                                        .c0(DrawableRes.placeholder)
                                        .l(DrawableRes.imageError)
                                        .H0(imageView);
                            } catch (Exception ignored) {
                            }
                        });
                    } else {
                        getCachedPaths().add(url);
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
            if (cachedPaths.contains(url)) {
                imageView.setImageResource(DrawableRes.imageError);
                return;
            }

            RequestBuilder<Drawable> requestOptionsRequestBuilder = Glide.v(context)
                    .v(url)
                    .i(j_2.e)
                    .o(m4.b_2.PREFER_RGB_565)
                    .a0(thumbSize)
                    .l0(new d_2(entity.getSignatureKey()))
                    .c0(DrawableRes.placeholder)
                    .l(DrawableRes.imageError);
            // Rotated covers use a rotation transform with no retry on error; unrotated ones retry
            // WebP paths and record any other failure.
            if (entity.getOrientation() != 0) {
                requestOptionsRequestBuilder
                        .q0(new ThumbnailRotateTransform(entity.getOrientation()))
                        .E0(new AnimatableImageViewTarget<Drawable>(imageView) {
                            @Override
                            protected void setResource(Drawable resource) {
                                imageView.setImageDrawable(resource);
                            }
                        });
            } else {
                requestOptionsRequestBuilder
                        .e()
                        .E0(new AnimatableImageViewTarget<Drawable>(imageView) {
                            @Override
                            protected void setResource(Drawable resource) {
                                imageView.setImageDrawable(resource);
                            }

                            @Override
                            public void d(Drawable errorDrawable) {
                                super.d(errorDrawable);
                                if (FileUtils.isWebpPath(url)) {
                                    MainThreadExecutor.getInstance().execute(() -> {
                                        try {
                                            Glide.v(context)
                                                    .v(url)
                                                    .i(j_2.e)
                                                    .o(m4.b_2.PREFER_RGB_565)
                                                    .a0(getThumbSize())
                                                    .l0(new d_2(entity.getSignatureKey()))
                                                    .c0(DrawableRes.placeholder)
                                                    .l(DrawableRes.imageError)
                                                    .H0(imageView);
                                        } catch (Exception ignored) {
                                        }
                                    });
                                } else {
                                    getCachedPaths().add(url);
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
            // GIFs load as animations, with no size limit and no error image.
            if (FileUtils.isGifEntity(item)) {
                Glide.v(context)
                        .l()
                        .N0(url)
                        .H0(imageView);
            } else if (item.getOrientation() != 0) {
                Glide.v(context)
                        .v(url)
                        .b0(screenWidth, screenHeight)
                        .f()
                        .j()
                        .i(j_2.e)
                        .l0(new d_2(item.getSignatureKey()))
                        .q0(new RotateTransform(item.getOrientation()))
                        .l(DrawableRes.imageError)
                        .H0(imageView);
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.v(context)
                        .v(url)
                        .i(j_2.e)
                        .l0(new d_2(item.getSignatureKey()));
                (item.isImage() ? drawableRequestBuilder.l(DrawableRes.imageError)
                        : drawableRequestBuilder
                        .a0(listWidth)
                        .f()
                        .l(DrawableRes.videoError))
                        .H0(imageView);
            }
        } catch (Exception ignore) {
        }

    }


    public static void loadSizedThumbnail(Context context, ImageEntity item, ImageView imageView) {
        init(context);
        // A view not yet laid out reports width 0, so the preview maximum is used instead.
        int width = imageView.getWidth();
        width = Math.min(width, previewMaxWidth);
        if (width == 0) {
            width = previewMaxWidth;
        }
        try {
            if (item.getOrientation() != 0) {
                Glide.v(context)
                        .v(item.getPath())
                        .q0(new ThumbnailRotateTransform(item.getOrientation()))
                        .a0(width)
                        .i(j_2.e)
                        .c0(DrawableRes.placeholder)
                        .l(DrawableRes.imageError)
                        .H0(imageView);
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.v(context)
                        .v(item.getPath())
                        .i(j_2.e)
                        .a0(width)
                        .c0(DrawableRes.placeholder);

                (item.isImage() ? drawableRequestBuilder.e().l(DrawableRes.imageError)
                        : drawableRequestBuilder.f().l(DrawableRes.videoError))
                        .H0(imageView);
            }


        } catch (Exception ignore) {
        }
    }

    /**
     * Images load at their full size; only video frames are limited to the list width.
     */
    public static void loadThumbnailNoResize(Context context, ImageEntity item, ImageView imageView) {
        try {
            init(context);
            if (item.getOrientation() != 0) {
                Glide.v(context)
                        .v(item.getPath())
                        .q0(new RotateTransform(item.getOrientation()))
                        .i(j_2.e)
                        .c0(DrawableRes.placeholder)
                        .l(DrawableRes.imageError)
                        .H0(imageView);
            } else {
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.v(context)
                        .v(item.getPath())
                        .i(j_2.e)
                        .c0(DrawableRes.placeholder);
                (item.isImage() ? drawableRequestBuilder
                        .l(DrawableRes.imageError)
                        : drawableRequestBuilder
                        .a0(listWidth)
                        .l(DrawableRes.videoError))
                        .H0(imageView);
            }
        } catch (Exception ignore) {
        }

    }
}
