package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import util.AppContext;

/**
 * Tells the system MediaStore about files the gallery added, removed, moved or renamed: each path
 * is scanned again, which adds, updates or drops its MediaStore row.
 */
public class MediaChangeNotifier {

    private static final MediaChangeNotifier INSTANCE = new MediaChangeNotifier();

    private MediaChangeNotifier() {
    }

    public static MediaChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyAdded(String path) {
        scan(new String[]{path}, null);
    }

    public void notifyRemoved(String path) {
        scan(new String[]{path}, null);
    }

    public void notifyMoved(String oldPath, String newPath) {
        scan(new String[]{oldPath, newPath}, null);
    }

    public void notifyRenamed(String oldPath, String newPath) {
        scan(new String[]{oldPath, newPath}, null);
    }

    /** path changed on disk; mimeType (app.data.ExportManager.toExportInfo) is its file type. */
    public void notifyPathChanged(String path, String mimeType) {
        scan(new String[]{path}, mimeType == null ? null : new String[]{mimeType});
    }

    /** The media vault's names (app.hidemedia.HiddenMediaManager): a file back in view, its row values. */
    public void insert(String path, android.content.ContentValues values) {
        notifyPathChanged(path, values == null ? null : values.getAsString("mime_type"));
    }

    public void addPath(String path) {
        notifyAdded(path);
    }

    public void removePath(String path) {
        notifyRemoved(path);
    }

    public void rename(String oldPath, String newPath) {
        notifyRenamed(oldPath, newPath);
    }

    private void scan(String[] paths, String[] mimeTypes) {
        for (String path : paths) {
            if (path == null) {
                return;
            }
        }
        Context context = AppContext.getInstance().getApplication();
        if (context != null) {
            MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        }
    }
}
