/*
 * Lists a directory for a file browser. Children are sorted with hidden entries first, then by
 * name ignoring case. The result keeps every directory, but keeps a file only when its absolute
 * path ends with one of the media extensions. isRootDirectory compares a path with the primary
 * external storage path.
 */
package util;

import android.os.Environment;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.FileData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.MediaFormats;

public class FileListing {
    public static List<FileData> listDirectory(String path) {
        List<FileData> entries = new ArrayList<>();
        if (path != null) {
            // listFiles returns null for a missing path, a non-directory or an I/O error, and each
            // of those gives an empty list.
            File[] children = (new File(path)).listFiles();
            if (children == null) {
                return entries;
            }
            // hidden entries first, then by name ignoring case
            Arrays.sort(children, (a, b) -> {
                boolean hiddenA = a.isHidden() || a.getName().startsWith(".");
                boolean hiddenB = b.isHidden() || b.getName().startsWith(".");
                // Hidden means flagged hidden by the file system or named with a leading dot. So
                // .thumbs sorts before Alpha, which sorts before beta.
                return hiddenA != hiddenB
                        ? (hiddenA ? -1 : 1)
                        : a.getName().compareToIgnoreCase(b.getName());
            });
            List<String> mediaForamts = MediaFormats.getExtensions(true);
            for (int i = 0; i < children.length; ++i) {
                FileData entry = new FileData();
                File file = children[i];
                // The entry's path field receives the bare file name and its name field the
                // absolute path. The extension test below reads that absolute path.
                entry.setPath(file.getName());
                entry.setDirectory(file.isDirectory());
                entry.setName(file.getAbsolutePath());
                if (entry.isDirectory()) {
                    entries.add(entry);
                } else {
                    for (String format : mediaForamts) {
                        // endsWith is case-sensitive, so a match depends on how
                        // getExtensions(true) spells each extension.
                        if (entry.getName().endsWith(format)) {
                            entries.add(entry);
                        }
                    }
                }
            }
        }
        return entries;
    }

    public static boolean isRootDirectory(String path) {
        return TextUtils.equals(path, Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
