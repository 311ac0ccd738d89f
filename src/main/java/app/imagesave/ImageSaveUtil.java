/*
 * Builds the PhotoSaveInfo of a save from the folder, a time stamp, an optional suffix and the
 * bitmap size. toImageEntity and toContentValues later read that info back to make the gallery
 * entry or the MediaStore row for the written file.
 */
package app.imagesave;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the output file of a save, and turns the save info into a gallery entry or MediaStore row.
 */
public class ImageSaveUtil {

    /**
     * Output is "&lt;folder&gt;/IMG_&lt;time&gt;[_suffix].&lt;format&gt;"; without a folder it goes to
     * Pictures/&lt;app name&gt;.
     */
    public static PhotoSaveInfo createSaveInfo(Context context, Bitmap bitmap, String folderName, String format, String suffix) {
        String folder = folderName;
        // Both null and "" count as no folder.
        if (TextUtils.isEmpty(folder)) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()).getAbsolutePath();
        }
        long now = System.currentTimeMillis();
        // The stamp has one-second resolution, so two saves in the same second with the same
        // suffix and format get the same path. For example, suffix "2" and format "png" give
        // "IMG_<stamp>_2.png".
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(now));
        if (!TextUtils.isEmpty(suffix)) {
            name = name + "_" + suffix;
        }
        String fileName = name + "." + format;
        PhotoSaveInfo info = new PhotoSaveInfo();
        info.setFolder(folder);
        info.setDisplayName(name);
        info.setFileName(fileName);
        info.setFilePath(new File(folder, fileName).getAbsolutePath());
        info.setWidth(bitmap.getWidth());
        info.setHeight(bitmap.getHeight());
        // The same millisecond value feeds the name and the date taken, so both agree.
        info.setDateTaken(now);
        return info;
    }

    /** True when files are written straight to their paths (legacy external storage). */
    public static boolean isLegacyStorage() {
        // Below 29 the second check is skipped, because isExternalStorageLegacy only exists from
        // API 29.
        return Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy();
    }

    public static ImageEntity toImageEntity(PhotoSaveInfo info) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(info.getFilePath());
        entity.setDataPath(info.getFilePath());
        entity.setName(info.getFileName());
        entity.setDateTaken(info.getDateTaken());
        entity.setLastModify(info.getDateTaken());
        // The size is read from disk when this is called, and is 0 if the file is not there yet.
        entity.setSize(new File(info.getFilePath()).length());
        entity.setMediaType(1);
        return entity;
    }

    public static ContentValues toContentValues(PhotoSaveInfo info) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, info.getFileName());
        // The type is chosen by suffix only: any name not ending in lowercase ".png" is labelled
        // JPEG, including ".PNG".
        values.put(MediaStore.Images.Media.MIME_TYPE, info.getFileName().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, info.getDateTaken());
        values.put(MediaStore.Images.Media.WIDTH, info.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, info.getHeight());
        // Android 10 and later index files by their relative path; _data may not be set there.
        if (Build.VERSION.SDK_INT >= 29) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String folder = info.getFolder();
            // For example, root "/storage/emulated/0" and folder
            // "/storage/emulated/0/Pictures/App" give "/Pictures/App", which becomes
            // "Pictures/App" below. A folder outside the root, or a null folder, falls back to
            // Pictures. A folder equal to the root gives "".
            String relative = folder != null && folder.startsWith(root) ? folder.substring(root.length()) : Environment.DIRECTORY_PICTURES;
            if (relative.startsWith("/")) {
                relative = relative.substring(1);
            }
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relative);
        } else {
            // Before 29 the absolute path goes into DATA.
            values.put(MediaStore.Images.Media.DATA, info.getFilePath());
        }
        return values;
    }
}
