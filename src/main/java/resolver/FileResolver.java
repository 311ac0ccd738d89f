/*
 * Resolves the Uri in a picker result Intent to a local path wrapped in Result, which counts as
 * success only when the path is non-null. A file Uri gives its path directly; any other Uri is
 * streamed through the ContentResolver into a new file in the chosen folder.
 */
package resolver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picker result into a file: a file:// Uri gives its path, other content is copied into
 * the given folder (the cache folder when null).
 */
public class FileResolver {

    public static class Result {
        private final String path;

        Result(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }

    public static Result resolve(Context context, Intent data, String dir) {
        // No intent or no data Uri gives a failed Result.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return new Result(null);
        }
        // A file Uri's path is returned as is, with no existence check and no copy.
        if ("file".equals(uri.getScheme())) {
            return new Result(uri.getPath());
        }
        File folder = dir == null ? context.getCacheDir() : new File(dir);
        folder.mkdirs();
        // getName keeps only the part after any '/' in the decoded last segment, so a segment
        // primary:Pictures/b.jpg gives b.jpg.
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        // The millisecond prefix keeps two picks with the same name from overwriting each other.
        File out = new File(folder, System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return new Result(null);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return new Result(out.getAbsolutePath());
        } catch (Exception e) {
            // A copy that fails partway is deleted so no partial file stays; the exception itself
            // is not passed on.
            out.delete();
            return new Result(null);
        }
    }
}
