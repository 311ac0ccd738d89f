/*
 * Loads images into an ImageView through Glide, and each helper skips the work when the view's
 * context is a destroyed AppCompatActivity. The load methods set a placeholder that also stands in
 * for a failed load, either chosen by the caller or picked at random from a fixed set. The clear
 * methods cancel any Glide request on the view before setting a local image, so a late result
 * can't overwrite it. Several short methods are other names for these helpers, and two of them
 * build time-named files in the image directory.
 */
package app.ui.util;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Random;

import storage.StorageDirs;

import theme.CheckBoxRes;

public class ImageLoader {

    /**
     * These are the nine images loadRandomPlaceholder picks from; adding an entry widens the
     * random range with no other change.
     */
    public static final int[] PLACEHOLDERS = {
            CheckBoxRes.placeholder1,
            CheckBoxRes.placeholder2,
            CheckBoxRes.placeholder3,
            CheckBoxRes.placeholder4,
            CheckBoxRes.placeholder5,
            CheckBoxRes.placeholder6,
            CheckBoxRes.placeholder7,
            CheckBoxRes.placeholder8,
            CheckBoxRes.placeholder9,
    };

    /**
     * 创建以当前时间戳命名的图片文件
     */
    public static File createTempImageFile() {
        // Two calls in the same millisecond get the same name, and only a File path is built;
        // nothing is created on disk.
        String imgName = String.valueOf(System.currentTimeMillis());
        return new File(StorageDirs.getImageDir(), imgName);
    }

    /**
     * 检查 Activity 是否已销毁
     */
    public static boolean isActivityDestroyed(android.content.Context context) {
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            return ((androidx.appcompat.app.AppCompatActivity) context).isDestroyed();
        }
        // Any other context, including a plain Activity or the Application, counts as not
        // destroyed.
        return false;
    }

    /**
     * 清除加载并设置本地资源 ID
     */
    public static void clearAndSetResource(android.widget.ImageView imageView, int resId) {
        if (isActivityDestroyed(imageView.getContext())) return;
        // Without this clear, a request still running on the view could finish later and replace
        // the resource set below.
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * 清除加载并设置 Drawable
     */
    public static void clearAndSetDrawable(android.widget.ImageView imageView, Drawable drawable) {
        if (isActivityDestroyed(imageView.getContext())) return;
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageDrawable(drawable);
    }

    /**
     * 加载 URL 并显示随机占位图
     */
    public static void loadRandomPlaceholder(android.widget.ImageView imageView, String url) {
        if (isActivityDestroyed(imageView.getContext())) return;
        // A fresh Random picks an index from 0 to PLACEHOLDERS.length - 1, so with nine entries
        // each view gets one of nine images, shown both while loading and on failure.
        int placeholderRes = PLACEHOLDERS[new Random().nextInt(PLACEHOLDERS.length)];
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载任意对象并显示指定占位资源
     *
     * @param imageView     目标 ImageView
     * @param resIdOrUri    要加载的对象
     * @param placeholderRes 占位资源 ID
     */
    public static void loadWithPlaceholder(android.widget.ImageView imageView, Object resIdOrUri, int placeholderRes) {
        if (isActivityDestroyed(imageView.getContext())) return;
        Glide.with(imageView.getContext())
                .load(resIdOrUri)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载 URL（无占位图）
     */
    public static void loadUrl(android.widget.ImageView imageView, String url) {
        if (isActivityDestroyed(imageView.getContext())) return;
        Glide.with(imageView.getContext())
                .load(url)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Loads a URL with a placeholder that also stands for a failed load; URLs ending in "gif" load
     * as animations (the downloading list's thumbnails).
     */
    public static void loadUrl(android.widget.ImageView imageView, String url, int defaultResId) {
        if (isActivityDestroyed(imageView.getContext())) return;
        // The suffix test is case-sensitive, so a URL ending in "GIF", or one with a query string
        // after ".gif", loads as a still image; a null URL takes the else branch.
        if (url != null && url.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(url).placeholder(defaultResId).error(defaultResId).dontAnimate().into(imageView);
        }
    }

    /** The theme grids' form of clearAndSetDrawable. */
    public static void loadDrawable(android.widget.ImageView imageView, Drawable drawable) {
        clearAndSetDrawable(imageView, drawable);
    }

    /** The theme grids' form of clearAndSetResource. */
    public static void loadResource(android.widget.ImageView imageView, int resId) {
        clearAndSetResource(imageView, resId);
    }

    /** A new time-named file for a cropped image (createTempImageFile). */
    public static File getTempFile() {
        return createTempImageFile();
    }
}
