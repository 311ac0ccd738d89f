/*
 * Chooses and loads icons for file and app entries into ImageViews through Glide. getFileCategory
 * maps a path's suffix to a drawable resource from the icon set picked by DeviceUtil.getIconStyle.
 * loadAppIcon combines that suffix icon with the entry's type number and then either loads a
 * package icon or file, loads a thumbnail, or shows a static resource. Every view-bound loader
 * first checks isActivityDestroyed, so no request starts for a view whose BaseActivity is gone,
 * and setIconResource clears any pending request before it sets a static image. loadBitmapSync is
 * the one blocking call and returns null on failure.
 */
package app.filetools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;

import com.bumptech.glide.request.Request;

/**
 * 图标加载工具类
 */
public class IconLoader {

    /**
     * 根据图标样式，返回文件后缀对应的图标资源，无匹配时返回 0。
     */
    public static int getFileCategory(Context context, String url) {

        // A null or empty path returns 0 at once. Callers such as loadAppIcon read 0 as "no suffix
        // icon" and use a type-specific default instead.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        // The style number picks one of three drawable sets (the _1, _2 and _3 resources). Any
        // style other than 2 or 3 enters the default branch and gets the _1 set.
        switch (app.util.DeviceUtil.getIconStyle(context)) {
            case 2:
                // Suffixes are matched case-sensitively with endsWith, so "song.MP3" matches none
                // of them and yields 0.
                if (url.endsWith(".mid")) {
                    return app.res.DrawableRes.mid_2;
                } else if (url.endsWith(".ogg")) {
                    return app.res.DrawableRes.ogg_2;
                } else if (url.endsWith(".mp3")) {
                    return app.res.DrawableRes.mp3_2;
                } else if (url.endsWith(".wav")) {
                    return app.res.DrawableRes.wav_2;
                } else if (url.endsWith(".wma")) {
                    return app.res.DrawableRes.wma_2;
                } else if (url.endsWith(".aac")) {
                    return app.res.DrawableRes.aac_2;
                } else if (url.endsWith(".flac")) {
                    return app.res.DrawableRes.flac_2;
                } else if (url.endsWith(".m4a")) {
                    return app.res.DrawableRes.m4a_2;
                } else if (url.endsWith(".doc") || url
                        .endsWith(".docx")) {
                    return app.res.DrawableRes.doc_2;
                } else if (url.endsWith(".xls") || url
                        .endsWith(".xlsx")) {
                    return app.res.DrawableRes.xls_2;
                } else if (url.endsWith(".pdf")) {
                    return app.res.DrawableRes.pdf_2;
                } else if (url.endsWith(".ppt")) {
                    return app.res.DrawableRes.ppt_2;
                } else if (url.endsWith(".txt")) {
                    return app.res.DrawableRes.txt_2;
                } else if (url.endsWith(".zip")) {
                    return app.res.DrawableRes.zip_2;
                } else if (url.endsWith(".rar")) {
                    return app.res.DrawableRes.rar_2;
                } else if (url.endsWith(".xml")) {
                    return app.res.DrawableRes.xml_2;
                } else if (url.endsWith(".html")) {
                    return app.res.DrawableRes.xml_2;
                } else if (url.endsWith(".wpt")) {
                    return app.res.DrawableRes.wpt_2;
                } else if (url.endsWith(".wps")) {
                    return app.res.DrawableRes.wps_2;
                }

            // Case 2 has no break. A style-2 path that matched none of the suffixes above runs on
            // through this branch and then case 3. Both test the same suffixes, so the path still
            // matches nothing and reaches return 0.
            default:
                if (url.endsWith(".mid")) {
                    return app.res.DrawableRes.mid_1;
                } else if (url.endsWith(".ogg")) {
                    return app.res.DrawableRes.ogg_1;
                } else if (url.endsWith(".mp3")) {
                    return app.res.DrawableRes.mp3_1;
                } else if (url.endsWith(".wav")) {
                    return app.res.DrawableRes.wav_1;
                } else if (url.endsWith(".wma")) {
                    return app.res.DrawableRes.wma_1;
                } else if (url.endsWith(".aac")) {
                    return app.res.DrawableRes.aac_1;
                } else if (url.endsWith(".flac")) {
                    return app.res.DrawableRes.flac_1;
                } else if (url.endsWith(".m4a")) {
                    return app.res.DrawableRes.m4a_1;
                } else if (url.endsWith(".doc") || url
                        .endsWith(".docx")) {
                    return app.res.DrawableRes.doc_1;
                } else if (url.endsWith(".xls") || url
                        .endsWith(".xlsx")) {
                    return app.res.DrawableRes.xls_1;
                } else if (url.endsWith(".pdf")) {
                    return app.res.DrawableRes.pdf_1;
                } else if (url.endsWith(".ppt")) {
                    return app.res.DrawableRes.ppt_1;
                } else if (url.endsWith(".txt")) {
                    return app.res.DrawableRes.txt_1;
                } else if (url.endsWith(".zip")) {
                    return app.res.DrawableRes.zip_1;
                } else if (url.endsWith(".rar")) {
                    return app.res.DrawableRes.rar_1;
                } else if (url.endsWith(".xml")) {
                    return app.res.DrawableRes.xml_1;
                } else if (url.endsWith(".html")) {
                    return app.res.DrawableRes.xml_1;
                } else if (url.endsWith(".wpt")) {
                    return app.res.DrawableRes.wpt_1;
                } else if (url.endsWith(".wps")) {
                    return app.res.DrawableRes.wps_1;
                }

            // Reached directly for style 3, or by fallthrough from the default branch when no
            // suffix matched there.
            case 3:
                if (url.endsWith(".mid")) {
                    return app.res.DrawableRes.mid_3;
                } else if (url.endsWith(".ogg")) {
                    return app.res.DrawableRes.ogg_3;
                } else if (url.endsWith(".mp3")) {
                    return app.res.DrawableRes.mp3_3;
                } else if (url.endsWith(".wav")) {
                    return app.res.DrawableRes.wav_3;
                } else if (url.endsWith(".wma")) {
                    return app.res.DrawableRes.wma_3;
                } else if (url.endsWith(".aac")) {
                    return app.res.DrawableRes.aac_3;
                } else if (url.endsWith(".flac")) {
                    return app.res.DrawableRes.flac_3;
                } else if (url.endsWith(".m4a")) {
                    return app.res.DrawableRes.m4a_3;
                } else if (url.endsWith(".doc") || url
                        .endsWith(".docx")) {
                    return app.res.DrawableRes.doc_3;
                } else if (url.endsWith(".xls") || url
                        .endsWith(".xlsx")) {
                    return app.res.DrawableRes.xls_3;
                } else if (url.endsWith(".pdf")) {
                    return app.res.DrawableRes.pdf_3;
                } else if (url.endsWith(".ppt")) {
                    return app.res.DrawableRes.ppt_3;
                } else if (url.endsWith(".txt")) {
                    return app.res.DrawableRes.txt_3;
                } else if (url.endsWith(".zip")) {
                    return app.res.DrawableRes.zip_3;
                } else if (url.endsWith(".rar")) {
                    return app.res.DrawableRes.rar_3;
                } else if (url.endsWith(".xml")) {
                    return app.res.DrawableRes.xml_3;
                } else if (url.endsWith(".html")) {
                    return app.res.DrawableRes.xml_3;
                } else if (url.endsWith(".wpt")) {
                    return app.res.DrawableRes.wpt_3;
                } else if (url.endsWith(".wps")) {
                    return app.res.DrawableRes.wps_3;
                }
        }

        // Reached only when no branch returned, so a suffix outside the lists, such as ".apk",
        // gives 0.
        return 0;
    }

    /**
     * 判断活动是否已销毁
     */
    private static boolean isActivityDestroyed(Context context) {
        // Only a context that is a BaseActivity is checked. An application context or any other
        // Context counts as alive, so the load goes ahead.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    /**
     * 加载图片
     */
    public static void loadImage(ImageView imageView, String url, int placeHolder) {
        // For a destroyed activity the load is skipped entirely, and the view keeps whatever image
        // it already shows.
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // The same drawable serves as both placeholder and error image, so a failed load looks the
        // same as one still pending.
        Drawable defaultDrawable = res.DrawableCache.getDrawable(imageView.getContext(), placeHolder);
        // The string goes through PackageNameLoader.toPackageUri before Glide sees it. loadAppIcon
        // calls this method both with a package name and with a file path.
        Glide.with(imageView.getContext())
                .load(PackageNameLoader.toPackageUri(url))
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 加载应用图标
     */
    public static void loadAppIcon(ImageView imageView, AppInfo appFile) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // The suffix icon is computed once, up front, using the same style lookup as the switch
        // below. Only the file-type cases (10087, 10089 and 2) consult it, and 0 means no suffix
        // matched.
        int type = getFileCategory(imageView.getContext(), appFile.getPath());
        // Each style branch maps the entry's type number to a loader, and styles 0 and 1 share one
        // branch. A style outside 0 to 3, or a type number not listed, leaves the view untouched.
        switch (app.util.DeviceUtil.getIconStyle(imageView.getContext())) {
            // Style 2 uses the _1 placeholders and fallbacks for everything except video, which
            // uses video_2. The suffix icons held in type come from the _2 set.
            case 2:
                switch (appFile.getType()) {
                    // 10086 loads by package name and 10090 by file path, both through loadImage
                    // with the app placeholder. 10088 always shows one fixed resource.
                    case 10086:
                        IconLoader.loadImage(imageView, appFile.getPackageName(), app.res.DrawableRes.app_1);
                        break;
                    case 10088:
                        IconLoader.setIconResource(imageView, app.res.DrawableRes.type10088_1);
                        break;
                    case 10087:
                        // For 10087 and 10089 a matched suffix icon wins, and otherwise the type's
                        // own fallback resource is shown. For example, a ".zip" path under style 2
                        // shows zip_2.
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10087_1);
                        }
                        break;
                    case 10090:
                        IconLoader.loadImage(imageView, appFile.getPath(), app.res.DrawableRes.app_1);
                        break;
                    case 10089:
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10089_1);
                        }
                        break;
                    // Type 2 loads a 400 by 400 thumbnail of the file. A matched suffix icon is
                    // used as placeholder: ".mp3" under style 2 gives mp3_2. With no match, the
                    // generic music resource is used.
                    case 2:
                        if (type != 0) {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(), type);
                        } else {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(),
                                    app.res.DrawableRes.music_1);
                        }
                        break;
                    case 3:
                        IconLoader.loadThumbnail(imageView, appFile.getPath(),
                                app.res.DrawableRes.video_2);
                        break;
                    case 1:
                        IconLoader
                                .loadThumbnail(imageView, appFile.getPath(),
                                        app.res.DrawableRes.image_1);
                        break;
                }
                break;

            case 0:
            case 1:
                switch (appFile.getType()) {
                    case 10086:
                        IconLoader.loadImage(imageView, appFile.getPackageName(), app.res.DrawableRes.app_1);
                        break;
                    case 10088:
                        IconLoader.setIconResource(imageView, app.res.DrawableRes.type10088_1);
                        break;
                    case 10087:
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10087_1);
                        }
                        break;
                    case 10090:
                        IconLoader.loadImage(imageView, appFile.getPath(), app.res.DrawableRes.app_1);
                        break;
                    case 10089:
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10089_1);
                        }
                        break;
                    case 2:
                        if (type != 0) {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(), type);
                        } else {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(),
                                    app.res.DrawableRes.music_1);
                        }
                        break;
                    case 3:
                        IconLoader.loadThumbnail(imageView, appFile.getPath(), app.res.DrawableRes.video_1);
                        break;
                    case 1:
                        IconLoader
                                .loadThumbnail(imageView, appFile.getPath(),
                                        app.res.DrawableRes.image_1);
                        break;
                }
                break;

            // Style 3 uses the _3 resources throughout, including the app placeholder.
            case 3:
                switch (appFile.getType()) {
                    case 10086:
                        IconLoader.loadImage(imageView, appFile.getPackageName(), app.res.DrawableRes.app_3);
                        break;
                    case 10088:
                        IconLoader.setIconResource(imageView, app.res.DrawableRes.type10088_3);
                        break;
                    case 10087:
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10087_3);
                        }
                        break;
                    case 10090:
                        IconLoader.loadImage(imageView, appFile.getPath(), app.res.DrawableRes.app_3);
                        break;
                    case 10089:
                        if (type != 0) {
                            IconLoader.setIconResource(imageView, type);
                        } else {
                            IconLoader.setIconResource(imageView, app.res.DrawableRes.type10089_3);
                        }
                        break;
                    case 2:
                        if (type != 0) {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(), type);
                        } else {
                            IconLoader.loadThumbnail(imageView, appFile.getPath(),
                                    app.res.DrawableRes.music_3);
                        }
                        break;
                    case 3:
                        IconLoader.loadThumbnail(imageView, appFile.getPath(),
                                app.res.DrawableRes.video_3);
                        break;
                    case 1:
                        IconLoader
                                .loadThumbnail(imageView, appFile.getPath(),
                                        app.res.DrawableRes.image_3);
                        break;
                }
                break;

        }

    }

    /**
     * 加载图片，按指定大小（400 * 400）
     */
    public static void loadThumbnail(ImageView imageView, String url, int placeHolder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        Drawable defaultDrawable = res.DrawableCache.getDrawable(imageView.getContext(), placeHolder);
        // Unlike loadImage, the url reaches Glide unchanged. override(400, 400) decodes at that
        // size before centerCrop, which bounds the memory each thumbnail takes whatever the source
        // resolution.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(400, 400)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 加载图片
     */
    public static void loadImageWithRadius(ImageView imageView, String url, int radius,
                                           int placeHolder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        Drawable defaultDrawable = res.DrawableCache.getDrawable(imageView.getContext(), placeHolder);
        // The url is passed to Glide unchanged. The transform pair crops first and then rounds the
        // corners by radius pixels, so the rounding follows the cropped bitmap's edges.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .centerCrop()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))
                .into(imageView);
    }

    /**
     * 设置图片本地资源
     */
    public static void setIconResource(ImageView imageView, int placeHolder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // A Request kept in the view tag is cleared, and then Glide's own clear on the view runs.
        // Together they stop a load still in flight from finishing later and overwriting the
        // static resource set next.
        Object tag = imageView.getTag();
        if (tag != null && tag instanceof Request) {
            ((Request) tag).clear();
        }
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageResource(placeHolder);
    }

    /**
     * 同步加载图片
     */
    public static Bitmap loadBitmapSync(Context context, String url, int width, int height) {
        // Blocks the calling thread until Glide has decoded a bitmap of width by height, so call
        // it off the main thread.
        try {
            return Glide.with(context).asBitmap()
                    .load(url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .submit(width, height).get();
        } catch (Exception e) {
            // Any failure, including interruption or a missing file, is printed and reported as a
            // null bitmap, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
