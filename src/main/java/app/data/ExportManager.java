package app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.exifinterface.media.ExifInterface;

import app.gallery.album.SystemServices;
import app.gallery.ui.AppFlags;
import app.util.CursorUtils;
import concurrent.ThreadPools;
import event.ReloadEvent;
import util.AppContext;

/**
 * Keeps the gallery database (ImageDatabase) in step with the MediaStore. A scan reads every image
 * and video row, saves the new and changed ones, drops the rows whose file is gone (recycle-bin
 * rows stay), and then posts a ReloadEvent. Scans run one at a time on a worker thread; a request
 * during a scan makes one more scan after it. The first scan also registers a
 * MediaStoreObserver, whose refresh() rescans after later changes.
 */
public class ExportManager {

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Video.VideoColumns.DURATION
    };

    private static volatile ExportManager instance;

    private final Object lock = new Object();
    private boolean running;
    private boolean pending;
    private MediaStoreObserver observer;
    private SystemServices places;

    private ExportManager() {
    }

    public static ExportManager getInstance() {
        if (instance == null) {
            synchronized (ExportManager.class) {
                if (instance == null) {
                    instance = new ExportManager();
                }
            }
        }
        return instance;
    }

    /** The MIME type of the entity's file, as handed to media-change listeners. */
    public static String toExportInfo(ImageEntity entity) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(entity.getPath())).toString());
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = entity.isPicture() ? "image/*" : "video/*";
        }
        return mimeType;
    }

    public void start() {
        startScan();
    }

    public void exportAll() {
        startScan();
    }

    /** Scans now and watches the MediaStore from then on. */
    public void startScan() {
        registerObserver();
        requestScan();
    }

    public void reload() {
        startScan();
    }

    /** A MediaStore change was seen. */
    public void refresh() {
        requestScan();
    }

    /**
     * AppStartupTask calls this on the app's first coming to the foreground and after an absence of more than
     * 5 minutes: the full start of the scan.
     */
    public void pause() {
        startScan();
    }

    /** AppStartupTask calls this on a return after more than 3 seconds away. */
    public void resume() {
        refresh();
    }

    public boolean isScanning() {
        synchronized (lock) {
            return running;
        }
    }

    private synchronized SystemServices places() {
        if (places == null) {
            places = new SystemServices(AppContext.getInstance().getApplication());
        }
        return places;
    }

    private void registerObserver() {
        synchronized (lock) {
            if (observer != null) {
                return;
            }
            observer = new MediaStoreObserver();
        }
        try {
            AppContext.getInstance().getApplication().getContentResolver()
                    .registerContentObserver(MediaStore.Files.getContentUri("external"), true, observer);
        } catch (Exception ignored) {
        }
    }

    private void requestScan() {
        synchronized (lock) {
            if (running) {
                pending = true;
                return;
            }
            running = true;
        }
        ThreadPools.getBackgroundExecutor().execute(this::runScans);
    }

    private void runScans() {
        while (true) {
            try {
                scan(AppContext.getInstance().getApplication());
            } catch (Exception ignored) {
            }
            synchronized (lock) {
                if (!pending) {
                    running = false;
                    break;
                }
                pending = false;
            }
        }
        places().start();
        // The pages load with this flag: once set, the media is complete (loading ends, select-all is allowed).
        AppFlags.fullscreen = true;
        EventBus.getDefault().post(ReloadEvent.create());
    }

    /** One pass over the MediaStore; the database rows are matched by path. */
    void scan(Context context) {
        ImageDatabase database = ImageDatabase.getInstance();
        Map<String, ImageEntity> stored = new HashMap<>();
        for (ImageEntity entity : database.getAllImages()) {
            stored.put(entity.getPath(), entity);
        }
        Set<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                seen.add(path);
                long size = cursor.getLong(2);
                long lastModify = cursor.getLong(4) * 1000L;
                ImageEntity entity = stored.get(path);
                if (entity != null && entity.getSize() == size && entity.getLastModify() == lastModify) {
                    continue;
                }
                if (entity == null) {
                    entity = new ImageEntity();
                    entity.setDataPath(path);
                    // The placeholder of a photo whose place is not known (AlbumHelper.fillImageEntity's).
                    entity.setAddress("unknow_address");
                }
                entity.setMediaId(cursor.getLong(0));
                entity.setSize(size);
                entity.setMediaType(cursor.getInt(3));
                entity.setLastModify(lastModify);
                long dateTaken = cursor.isNull(5) ? 0 : cursor.getLong(5);
                entity.setDateTaken(dateTaken > 0 ? dateTaken : lastModify);
                entity.setWidth(cursor.getInt(6));
                entity.setHeight(cursor.getInt(7));
                entity.setOrientation(cursor.isNull(8) ? 0 : cursor.getInt(8));
                entity.setDuration(cursor.isNull(9) ? 0 : cursor.getLong(9));
                if (entity.isImage()) {
                    try {
                        // The photo's coordinates, for the places worker (SystemServices).
                        double[] latLong = new ExifInterface(path).getLatLong();
                        if (latLong != null) {
                            entity.setLatitude(latLong[0]);
                            entity.setLongitude(latLong[1]);
                        }
                    } catch (Exception ignored) {
                    }
                }
                File folder = new File(path).getParentFile();
                if (folder != null) {
                    entity.setBucketId(ImageDatabase.bucketId(folder.getAbsolutePath()));
                    entity.setBucketName(folder.getName());
                }
                database.saveImage(entity);
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        for (Map.Entry<String, ImageEntity> entry : stored.entrySet()) {
            if (!seen.contains(entry.getKey()) && !new File(entry.getKey()).exists()) {
                database.deleteImage(entry.getValue());
            }
        }
    }
}
