/*
 * Picks an icon source for a page and loads it with Glide. Resolution tries a local icon file
 * first, then a configured icon for the full URL, then one for its host. After that it may build
 * the site's /favicon.ico address and finally fall back to the stored value. The load helpers feed
 * a resolved string into image views or into a widget bitmap target.
 */
package app.thumbnail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.R;

import app.browser.ui.HomePageConfig;
import app.fileutils.UrlNormalizer;
import app.transform2.RoundedCornerTransform;
import app.transform2.WidgetBitmapTarget;

import java.io.File;
import java.net.URL;

import app.util2.DensityUtils;

import com.bumptech.glide.request.RequestListener;

public class FaviconUtil {
    /**
     * db is the stored icon value. It is returned at once only when it names an existing file.
     */
    public static String resolveFavicon(String db, String url) {
        if (db != null) {
            File file = new File(db);
            if (file.exists()) {
                return db;
            }
        }

        String result = HomePageConfig.iconByUrl.get(url);
        if (result != null) {
            return result;
        }

        try {
            // A URL that cannot be normalized or parsed lands in the empty catch, and the method
            // then returns db.
            URL u = new URL(UrlNormalizer.normalize(url, false));
            result = HomePageConfig.iconByUrl.get(u.getHost());
            if (result != null) {
                return result;
            }

            if (TextUtils.isEmpty(db)) {
                String protocol = u.getProtocol();
                if (TextUtils.isEmpty(protocol)) {
                    return "http://" + u.getHost() + "/favicon.ico";
                }
                return protocol + "://" + u.getHost() + "/favicon.ico";
            }
        } catch (Exception e) {

        }
        // A non-empty db is returned even when it is not an existing file, so a stored remote
        // address, or null, passes through.
        return db;
    }

    /**
     * Runs the same chain, but a non-empty iconUrl wins right after the local file. The final
     * favicon address depends only on iconPath being empty.
     */
    public static String resolveFaviconWithFallback(String iconUrl, String iconPath, String url) {
        if (iconPath != null) {
            File file = new File(iconPath);
            if (file.exists()) {
                return iconPath;
            }
        }

        // 本地图标不存在时，其次使用传入的图标地址
        if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        }

        String result = HomePageConfig.iconByUrl.get(url);
        if (result != null) {
            return result;
        }

        try {
            URL u = new URL(UrlNormalizer.normalize(url, false));
            result = HomePageConfig.iconByUrl.get(u.getHost());
            if (result != null) {
                return result;
            }

            if (TextUtils.isEmpty(iconPath)) {
                String protocol = u.getProtocol();
                if (TextUtils.isEmpty(protocol)) {
                    return "http://" + u.getHost() + "/favicon.ico";
                }
                return protocol + "://" + u.getHost() + "/favicon.ico";
            }
        } catch (Exception e) {

        }
        return iconPath;
    }

    public static void loadBookmarkIcon(ImageView imageView, BookmarkItem item) {
        loadIcon(imageView, resolveFavicon(item.getDescription(), item.getUrl()), R.drawable.item_history_default_icon);
    }

    public static void loadHistoryIcon(ImageView imageView, UserHistoryItem item) {
        loadIcon(imageView, resolveFavicon(item.getIconUrl(), item.getUrl()), R.drawable.item_history_default_icon);
    }

    public static void loadIcon(ImageView imageView, String imageUrl, int placeholder) {
        // Glide rejects loads for a destroyed activity, so those views are skipped.
        if (imageView.getContext() instanceof BaseActivity && ((BaseActivity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // placeholder is used only as the error image; nothing is shown while loading, and
        // dontAnimate drops the fade-in.
        Glide.with(imageView.getContext()).load(imageUrl).error(placeholder).priority(Priority.HIGH).fitCenter().dontAnimate().into(imageView);
    }

    public static void loadIconWithListener(ImageView imageView, String imageUrl, RequestListener<Drawable> listener) {
        if (imageView.getContext() instanceof BaseActivity && ((BaseActivity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // The listener sees the result, and no error image is set.
        Glide.with(imageView.getContext()).load(imageUrl).listener(listener).priority(Priority.HIGH).fitCenter().dontAnimate().into(imageView);
    }

    public static void loadRoundedIcon(Context context, BookmarkItem item, int[] appWidgetIds) {
        String icon = FaviconUtil.resolveFavicon(item.getDescription(), item.getUrl());
        // Loads a 72x72 bitmap with 4dp corners converted to pixels and hands it to a
        // WidgetBitmapTarget built with the page URL and widget ids. There is no
        // destroyed-activity check here.
        Glide.with(context).asBitmap().load(icon).transform(RoundedCornerTransform.getInstance(DensityUtils.dpToPx(context, 4.0F))).override(72, 72).into(new WidgetBitmapTarget(context, item.getUrl(), appWidgetIds));
    }
}
