package app.gallery.ui;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import util.AppContext;

/**
 * Paths of files the gallery writes next to a source file or into its cache.
 */
public class GalleryPaths {

    /**
     * The path of a file called name in the folder of entity.
     */
    public static String getTargetPath(ImageEntity entity, String name) {
        String parent = new File(entity.getPath()).getParent();
        return parent == null ? name : parent + File.separator + name;
    }

    /**
     * The cache folder for sub (created when missing), ending with a separator.
     */
    public static String getCachePath(String sub) {
        Context context = AppContext.getInstance().getContext();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
