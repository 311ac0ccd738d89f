/*
 * Decides by file extension whether a path is a subtitle, using the types from MediaFormats, and
 * gathers matching files either from one folder's direct children or from every path the media
 * store lists. Each file found is wrapped as a FolderFile with the same 0 and true arguments.
 */
package subtitle;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.MediaFormats;

/**
 * Finds subtitle files: beside a video, in a folder, or anywhere the media store knows of.
 */
public class SubtitleFiles {

    public static boolean isSubtitle(String path) {
        // A null path gives -1, and a name like ".srt" with nothing before the dot fails the dot >
        // 0 test; the extension is lower-cased, so "Movie.SRT" is looked up as "srt".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot > 0 && MediaFormats.getSubtitleTypes(false).contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The subtitle files in the video's own folder. */
    public static List<FolderFile> getVideoSubtitles(ImageEntity video) {
        File parent = new File(video.getPath()).getParentFile();
        // A video path with no parent folder gives an empty list.
        return parent == null ? new ArrayList<>() : getFolderSubtitles(parent.getAbsolutePath());
    }

    public static List<FolderFile> getFolderSubtitles(String folderPath) {
        List<FolderFile> list = new ArrayList<>();
        // listFiles gives null for a missing folder or a non-directory, which leaves the list
        // empty; subfolders are not searched.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isSubtitle(file.getName())) {
                    list.add(new FolderFile(file, 0, true));
                }
            }
        }
        return list;
    }

    /** Every subtitle file in the media store. */
    public static List<FolderFile> getMediaSubtitles(Context context) {
        List<FolderFile> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null)) {
            // The query may return a null cursor, which this condition treats as no rows; the
            // isFile check drops rows whose file no longer exists.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (isSubtitle(path) && new File(path).isFile()) {
                    list.add(new FolderFile(new File(path), 0, true));
                }
            }
        } catch (Exception ignored) {
        }
        // If the query throws, the files gathered before the failure are still returned.
        return list;
    }
}
