/*
 * Sorts MIME types into coarse categories and fills an ImageView with a Glide thumbnail for video
 * and image files, or a fixed icon from FileIcons for anything else.
 */
package app.browser.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import app.dialogs.FileIcons;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.browser.R;

public class MimeUtils {
    /**
     * The checks run in order and the first one that matches wins. "audio/mpeg" gives "audio", the
     * APK type is returned as it is, anything containing "pdf" such as "application/pdf" gives
     * "pdf", and null, empty or unmatched types give "other".
     */
    public static String getMimeCategory(String mimetype) {
        if (!TextUtils.isEmpty(mimetype)) {
            if (mimetype.startsWith("audio")) {
                return "audio";
            }
            if (mimetype.startsWith("image")) {
                return "image";
            }
            if (mimetype.startsWith("text")) {
                return "text";
            }
            if (mimetype.startsWith("video")) {
                return "video";
            }
            if (mimetype.equals("application/vnd.android.package-archive")) {
                return "application/vnd.android.package-archive";
            }
            if (mimetype.contains("pdf")) {
                return "pdf";
            }
        }
        return "other";
    }

    public static void loadThumbnail(Activity activity, ImageView imageView, String mimeType, String filePath) {
        // Glide refuses to start a load for a destroyed activity, so this returns early for
        // finishing or destroyed ones.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        // Unlike getMimeCategory, this needs a non-null mimeType. The same drawable shows while
        // loading and on error.
        if (mimeType.startsWith("video")) {
            Glide.with(activity).load(filePath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().placeholder(R.drawable.res_01c5).error(R.drawable.res_01c5).into(imageView);
            return;
        }
        if (mimeType.startsWith("image")) {
            Glide.with(activity).load(filePath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().placeholder(R.drawable.res_01bd).error(R.drawable.res_01bd).into(imageView);
            return;
        }
        imageView.setImageResource(FileIcons.getIconRes(mimeType));
    }
}
