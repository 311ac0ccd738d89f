/*
 * Unpacks a zip archive entry by entry into a target folder, creating the folder and any parent
 * folders first. checkUnzipped looks only at the folder's contents, not at the zip.
 */
package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded shop resources (zip files) into their folders.
 */
public class ZipHelper {

    /** The zip was unpacked: its folder exists and holds files. */
    public static boolean checkUnzipped(String zipPath, String dirPath) {
        // list() gives null for a missing folder or a non-directory, so both read as not unpacked.
        String[] names = new File(dirPath).list();
        return names != null && names.length > 0;
    }

    /** Unpacks the zip into the folder; entries pointing outside the folder are skipped. */
    public static boolean unzip(String zipPath, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // The canonical path resolves ".." parts, and the trailing separator keeps a sibling
            // such as "fonts2" from passing the prefix test for "fonts".
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[16384];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry can come without entries for its folders, so its parent folders are
                // made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // ZipInputStream reads only the current entry's bytes and returns -1 at its
                    // end.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write failure returns false; files written before it stay in the folder.
            return false;
        }
    }
}
