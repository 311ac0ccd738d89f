/*
 * Keeps tab thumbnails in a process-wide, byte-budgeted LRU cache keyed by "home_page" or a web
 * view's hash code. loadThumbnail reads the source bitmap on the calling thread, shrinks it on the
 * IO pool into a 720-pixel-long-side RGB_565 copy (composed with skin or tint for the home page),
 * stores it, then posts onResumeView back to the main thread. get and getForView read entries by
 * the same key scheme.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.config.NewsDefaultTheme;

import app.browser.ui.HomeSource;
import app.browser.ui.WebViewManager;
import app.browser.util.BrowserUtils2;
import app.concurrent.ThreadPools;
import app.download3.ActivityTask;
import app.tabs.TabDeckFragment;

import util.AppContext;
import util.Logger;
import util.MainThreadExecutor;
import util.ScreenUtils;

import theme.Theme;

import theme.ThemeManager;

// 网页标签缩略图的内存缓存
public class CleanupManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CleanupManager instance;

    /**
     * Capacity is counted in bytes, not entries, because sizeOf is overridden in initCache. It is
     * written from the IO pool and read from the main thread.
     */
    private LruCache<String, Bitmap> cache;
    /**
     * Created lazily in loadThumbnail on the calling thread before the background task starts. The
     * task then only reads it through paintOf; filtering smooths the scaled draws.
     */
    private Paint paint;

    private void storeBitmap(String key, Bitmap value) {
        // Null keys or bitmaps are dropped quietly, because LruCache.put throws on nulls.
        if (key == null || value == null) {
            return;
        }

        cache.put(key, value);
        // Logs size in MiB: a 720x405 RGB_565 bitmap has 1440 row bytes times 405 rows, 583,200
        // bytes, about 0.56.
        Logger.log("AlexLog", "处理后的缩略图大小 = " + value.getRowBytes() * value.getHeight() /
                1048576.0 + "M");
    }

    private CleanupManager() {
        initCache();
    }

    public static CleanupManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two racing
        // threads from both constructing it.
        if (instance == null) {
            synchronized (CleanupManager.class) {
                if (instance == null) {
                    instance = new CleanupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Draws the drawable scaled to cover a screen-sized canvas, centered, then crops that canvas
     * to bounds clamped to the screen.
     */
    public static Bitmap fitAndCrop(Drawable drawable, int screenWidth,
            int screenHeight, Rect bounds) {
        float scaleRate;

        // If the drawable is relatively wider than the screen, height decides the scale and the
        // sides overflow; otherwise width decides. Example: a 2000x1000 drawable on a 1000x2000
        // screen has ratios 2.0 > 0.5, so the scale is 2, giving 4000x2000, shifted left by
        // (1000-4000)/2 = -1500 to center it.
        if (drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() >
                screenWidth / (float) screenHeight) {
            scaleRate = screenHeight / (float) drawable.getIntrinsicHeight();
        } else {
            scaleRate = screenWidth / (float) drawable.getIntrinsicWidth();
        }

        Bitmap result = Bitmap.createBitmap(screenWidth, screenHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Matrix matrix = new Matrix();
        matrix.setScale(scaleRate, scaleRate);
        matrix.postTranslate((screenWidth - drawable.getIntrinsicWidth() * scaleRate) /
                        2,
                (screenHeight - drawable.getIntrinsicHeight() * scaleRate) / 2);
        // save and restore keep the matrix off the canvas after this draw. Setting bounds to the
        // intrinsic size leaves the matrix as the only scaling.
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();

        // Bounds are clamped to the screen. Example: bounds (-10, 50, 1100, 900) on a 1080x1920
        // screen crop x 0, y 50, width 1080, height 850.
        int x = Math.max(0, bounds.left);
        int y = Math.max(0, bounds.top);
        int width = Math.min(screenWidth, bounds.right) - x;
        int height = Math.min(screenHeight, bounds.bottom) - y;

        return Bitmap.createBitmap(result, x, y, width, height);
    }

    private void initCache() {
        // 使用最大可用内存值的1/8作为缓存的大小。
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MiB heap limit gives a 32 MiB budget; the same byte units are returned by
        // sizeOf.
        int cacheSize = (int) (maxMemory / 8);
        Logger.log("AlexLog", "Thumbnail LruCache size = " + cacheSize / 1024f /
                1024f + "M");
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片的数量。
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public void clear() {
        // Evicted bitmaps are only dropped from the map here, not recycled.
        if (cache != null && cache.size() > 0) {
            cache.evictAll();
        }
    }

    public Bitmap get(String key) {
        // LruCache.get throws on a null key, so null is answered directly.
        return key != null ? cache.get(key) : null;
    }

    public Bitmap getForView(HomeSource source, CustomWebView view) {
        // Uses the same key scheme as loadThumbnail, so the two must change together.
        String id = view.isHomePage() ? "home_page" : String.valueOf(view.hashCode());
        return CleanupManager.getInstance().get(id);
    }

    private Paint paintOf() {
        return paint;
    }

    private static void putFromTask(CleanupManager manager, String key,
            Bitmap bitmap) {
        manager.storeBitmap(key, bitmap);
    }

    public void loadThumbnail(TabDeckFragment fragment, CustomWebView view,
                              boolean resume) {
        // Keys use the view's identity hash, so a thumbnail belongs to that view object, while
        // every home-page view shares one entry.
        String cacheKey = view.isHomePage() ? "home_page" :
                String.valueOf(view.hashCode());
        Bitmap thumbnail = get(cacheKey);
        // On a cache hit nothing is rebuilt, and onResumeView runs at once on the calling thread
        // instead of being posted.
        if (thumbnail != null) {
            if (resume) {
                fragment.onResumeView();
            }
            return;
        }

        Rect bounds;
        Bitmap webThumbnail;
        // Only the home page supplies bounds, so only it can get the cropped skin background
        // further down.
        if (view.isHomePage()) {
            webThumbnail =
                    WebViewManager.getInstance().getCallback().getHomeInfo().getBitmap();
            bounds =
                    WebViewManager.getInstance().getCallback().getHomeInfo().getBounds();
        } else {
            webThumbnail = view.getThumbnail();
            bounds = null;
        }


        if (paint == null) {
            paint = new Paint();
            paint.setFilterBitmap(true);
        }

        // 耗时操作
        ThreadPools.getIoExecutor().execute(new ActivityTask<TabDeckFragment,
                Bitmap>(fragment,
                webThumbnail) {

            @Override
            public void handlePair(TabDeckFragment activity, Bitmap incoming) {
                // Checked again on the IO thread because another load for the same key may have
                // finished meanwhile. The stored thumbnail is kept, and this source bitmap is
                // neither drawn nor recycled.
                if (CleanupManager.getInstance().get(cacheKey) != null) {
                    // Each exit from the task posts the resume step to the main thread. It runs
                    // onResumeView only when resume was true and the fragment is non-null and not
                    // detached.
                    MainThreadExecutor.getInstance().post(new ActivityTask<TabDeckFragment, Boolean>(
                            activity, resume) {
                        @Override
                        public void handlePair(TabDeckFragment activity, Boolean incoming) {
                            if (incoming != null && incoming) {
                                if (activity != null && !activity.isDetached()) {
                                    activity.onResumeView();
                                }
                            }
                        }
                    });
                    return;
                }

                // A missing or recycled source stores nothing, so the next call for this key tries
                // again.
                if (incoming == null || incoming.isRecycled()) {
                    MainThreadExecutor.getInstance().post(new ActivityTask<TabDeckFragment, Boolean>(
                            activity, resume) {
                        @Override
                        public void handlePair(TabDeckFragment activity, Boolean incoming) {
                            if (incoming != null && incoming) {
                                if (activity != null && !activity.isDetached()) {
                                    activity.onResumeView();
                                }
                            }
                        }
                    });
                    return;
                }

                Logger.log("AlexLog",
                        "处理前的缩略图大小 = " + incoming.getRowBytes() * incoming.getHeight() /
                                1048576.0 + "MB");
                int originalWidth = incoming.getWidth();
                int originalHeight = incoming.getHeight();
                // The longer side becomes 720. A 1920x1080 source gives ratio 1.78 and height 405,
                // so 720x405. A 1080x1920 source gives 720*0.5625 = 405, swapped to 405x720. A
                // square source takes the else branch and stays 720x720.
                int width = 720;

                int height;
                float ratio = originalWidth / (float) originalHeight;
                if (originalWidth > originalHeight) {
                    height = (int) (width / ratio);
                } else {
                    height = (int) (width * ratio);
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                Matrix matrix = new Matrix();
                float scaleX = width / (float) originalWidth;
                float scaleY = height / (float) originalHeight;
                matrix.setScale(scaleX, scaleY);
                // RGB_565 uses 2 bytes per pixel and no alpha, half of ARGB_8888, which lets the
                // byte budget hold twice as many thumbnails.
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);

                boolean home = "home_page".equals(cacheKey);

                boolean isDark = ThemeManager.getInstance()
                        .loadNightMode();
                boolean accentEnable = ThemeManager.getInstance()
                        .getStyleConfig()
                        .isAccentEnabled();
                // The color is worked out for every page but drawn only on the home page.
                int background = BrowserUtils2.getBackgroundColor(home,
                        isDark, accentEnable);
                if (home) {
                    // 首页：默认皮肤绘制纯色底，自定义皮肤绘制裁剪后的背景图，再叠加页面缩略图和遮罩色
                    String configPath = ThemeManager.getInstance()
                            .getSkinPath();
                    String defaultSkinPath = ThemeManager.getInstance()
                            .getStyleConfig().defaultSkinPath;
                    // A skin counts as custom whenever its path differs from the default one.
                    boolean isCustom = !defaultSkinPath.equals(configPath);
                    if (isCustom) {
                        Theme adStyle = ThemeManager.getInstance()
                                .getAdStyle();
                        if (adStyle instanceof NewsDefaultTheme) {
                            Drawable drawable = ((NewsDefaultTheme) adStyle).getDrawableByKey(configPath);
                            if (drawable != null && bounds != null) {
                                // The skin is cropped to the home page's on-screen bounds and
                                // drawn with the page's matrix. The temporary bitmap is recycled
                                // at once, since its pixels are now in result.
                                Bitmap background1 = fitAndCrop(drawable,
                                        ScreenUtils.getScreenWidth(AppContext.getInstance()
                                                .getApplication(), true),
                                        ScreenUtils.getScreenHeight(AppContext.getInstance()
                                                .getApplication(), true),
                                        bounds);
                                canvas.drawBitmap(background1, matrix,
                                        paintOf());
                                background1.recycle();
                            }
                        }
                    } else {
                        // With the default skin, the base is a solid fill chosen by night mode.
                        if (isDark) {
                            canvas.drawColor(0xFF171B21);
                        } else {
                            canvas.drawColor(0xFFEFF5FF);
                        }
                    }

                    // The page is drawn over the base. drawColor then uses its default source-over
                    // blend across the whole canvas, so the color tints everything as far as its
                    // alpha allows.
                    canvas.drawBitmap(incoming, matrix, paintOf());
                    canvas.drawColor(background);
                } else {
                    canvas.drawBitmap(incoming, matrix, paintOf());
                }

                // The source is recycled, so the bitmap taken from the view or home info cannot be
                // drawn again after this.
                incoming.recycle();
                // Stored before the resume step is posted, so onResumeView can find the thumbnail
                // through get.
                putFromTask(CleanupManager.getInstance(), cacheKey, result);
                MainThreadExecutor.getInstance().post(new ActivityTask<TabDeckFragment, Boolean>(
                        activity, resume) {
                    @Override
                    public void handlePair(TabDeckFragment activity, Boolean incoming) {
                        if (incoming != null && incoming) {
                            if (activity != null && !activity.isDetached()) {
                                activity.onResumeView();
                            }
                        }
                    }
                });
            }
        });
    }
}
