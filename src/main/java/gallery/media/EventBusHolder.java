/*
 * Keeps a local photo database in step with the MediaStore image table and tells registered
 * listeners when the stored set changes. startScan queues ScanTask on the scan executor, which
 * runs scanMedia: it reads MediaStore rows into entities, compares them with what the database
 * holds, inserts additions, deletes removals and then notifies. MediaChangeObserver, registered by
 * init or registerObserver, schedules later refreshes after MediaStore changes. Listener callbacks
 * always run on the main thread, and the instance is a lazily created singleton.
 */
package gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.concurrent.ThreadPools;
import app.database2.PhotoDatabase;

import util.FileLister;

import util.AppContext;
import app.util.CursorUtils;
import util.Logger;
import util.MainThreadExecutor;

import tools.ScanExecutor;
import app.filetools.StorageUtils;

public class EventBusHolder
{
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile EventBusHolder instance;

    private final Context context;

    /**
     * Used both as the query target and as the observed URI, so scans and change notifications
     * cover the same table.
     */
    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Each column is looked up by name with getColumnIndexOrThrow, so order is free but a missing
     * column throws; scanMedia catches that and abandons the scan.
     */
    private static final String[] PROJECTION = {
            "_id", "_data", "datetaken", "date_modified", "bucket_id", "bucket_display_name"
    };

    /**
     * A single runnable is reused for every startScan call.
     */
    private final ScanTask scanTask = new ScanTask();

    private final MediaChangeObserver observer;

    /**
     * Becomes true only after a scan gets past the MediaStore query; until then a scan notifies
     * listeners even when nothing was added or removed.
     */
    public static boolean initialized = false;

    /**
     * Storage readiness seen at the last check; a change makes the next scan clear the database
     * before comparing.
     */
    private boolean storageReady;

    /**
     * Filled and emptied by the register methods and iterated by notifyListeners.
     */
    private final List<ImageSelectListener> listeners = new ArrayList();

    private class ScanTask
            implements Runnable
    {
        ScanTask() {
        }

        public void run() {
            EventBusHolder.this.scanMedia();
        }
    }

    /**
     * Storage readiness is captured here, so the first scan clears the database only if readiness
     * changed since construction.
     */
    private EventBusHolder() {
        this.context = AppContext.getInstance().getContext();
        this.observer = new MediaChangeObserver();
        this.storageReady = StorageUtils.isStorageReady(this.context);
    }

    /**
     * Mutates each entity in place: files missing or of length zero are marked hidden, the rest
     * get lastModify from the file's modification time in milliseconds and a normalized date
     * taken.
     */
    private void updateFileInfo(List<ImageEntity> list) {

            String path;
            File file;

            for (ImageEntity imageEntity : list) {
                path = imageEntity.getDataPath();
                file = new File(path);
                if ((file.exists()) && (file.length() > 0)) {
                    long modifyTime = file.lastModified();
                    long createTime = imageEntity.getDateTaken();
                    // scale down timestamps that are a thousand times too large
                    if ((createTime > 0) && (createTime / 1000000000000L > 1000L)) {
                        // Integer division: 1,700,000,000,000,000 / 1,000,000,000,000 = 1700 >
                        // 1000, so it becomes 1,700,000,000,000; values below
                        // 1,001,000,000,000,000 pass unchanged.
                        createTime /= 1000L;
                    } else if (createTime <= 0) {
                        // A missing date taken (zero or negative) is replaced by the file's
                        // modification time.
                        createTime = modifyTime;
                    }
                    imageEntity.setLastModify(modifyTime);
                    imageEntity.setDateTaken(createTime);
                    // Cleared explicitly so an entity hidden earlier shows again once its file is
                    // back.
                    imageEntity.setHidden(false);
                } else {
                    imageEntity.setHidden(true);
                }
            }

    }

    public static EventBusHolder getInstance() {
        if (instance == null)
            synchronized (EventBusHolder.class) {
                if (instance == null)
                    instance = new EventBusHolder();
            }
        return instance;
    }

    /**
     * Returns null for paths FileLister reports as hidden or excluded; callers skip those rows. An
     * empty bucket name falls back to the folder name taken from the path.
     */
    private static ImageEntity entityFromCursor(Cursor cursor) {
        long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        if ((FileLister.isHiddenPath(path)) || (FileLister.isExcluded(path)))
            return null;
        long datetaken = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
        long lastModify = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        int bucketId = cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id"));
        String bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));

        if (TextUtils.isEmpty(bucketName))
            bucketName = FileLister.getFolderName(path);
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setMediaId(mediaId);
        imageEntity.setDataPath(path);
        imageEntity.setDateTaken(datetaken);
        imageEntity.setLastModify(lastModify);
        imageEntity.setBucketId(bucketId);
        imageEntity.setBucketName(bucketName);
        return imageEntity;
    }

    /**
     * Keeps the entries of images not contained in the set, so what counts as the same image
     * follows ImageEntity's equals and hashCode; used here to find removed images.
     */
    private List<ImageEntity> filterNotIn(List<ImageEntity> images, HashSet<ImageEntity> excluded) {
        ArrayList<ImageEntity> arrayList = new ArrayList();
        for (ImageEntity imageEntity : images) {
            if (!excluded.contains((imageEntity)))
                arrayList.add((imageEntity));
        }
        return arrayList;
    }

    /**
     * Same filter with the arguments swapped; used to find images new to the database.
     */
    private List<ImageEntity> filterNotInSet(HashSet<ImageEntity> excluded, List<ImageEntity> images) {
        ArrayList<ImageEntity> arrayList = new ArrayList();
        for (ImageEntity imageEntity : images) {
            if (!excluded.contains(imageEntity))
                arrayList.add(imageEntity);
        }
        return arrayList;
    }

    /**
     * Runs on the scan executor thread, never on the caller's.
     */
    private void scanMedia() {
        // When storage readiness changed, the database is emptied, so previousImages below comes
        // back empty and the full first-fill path runs.
        if (this.storageReady != StorageUtils.isStorageReady(this.context)) {
            this.storageReady = StorageUtils.isStorageReady(this.context);
            PhotoDatabase.getInstance().deleteAll();
        }
        // Snapshot of what the database held before this scan.
        List<ImageEntity> previousImages = PhotoDatabase.getInstance().getImages(false);
        List<ImageEntity> systemImages = new ArrayList();

            Cursor cursor = null;
            try {
                ContentResolver contentResolver = this.context.getContentResolver();
                // Newest first by datetaken. If the query throws or returns no cursor, the scan
                // stops without touching the database.
                cursor = contentResolver.query(imageUri, PROJECTION, null, null, "[datetaken] DESC");
                if (cursor == null)
                    return;
                    while (cursor.moveToNext())
                    {
                        ImageEntity imageEntity = entityFromCursor(cursor);
                        if (imageEntity != null) {
                            systemImages.add(imageEntity);
                        }
                    }}
            catch (Exception e) {
                if (Logger.enabled) {
                    e.printStackTrace();
                }
                return;
            } finally {
                // Runs on every exit, including the early returns above.
                CursorUtils.close(cursor);
            }

        // First fill: rows are inserted and announced straight from MediaStore, then updated with
        // file information, inserted again and announced a second time.
        if (previousImages.isEmpty())
        {
            PhotoDatabase.getInstance().insertImages(systemImages);
            notifyListeners();
            updateFileInfo(systemImages);
            PhotoDatabase.getInstance().insertImages(systemImages);

            notifyListeners();
        }
        else
        {
            // Example: database {a, b}, MediaStore {b, c} gives added [c] and removed [a]; only
            // added entries get file information.
            HashSet<ImageEntity> current = new HashSet(previousImages);
            List<ImageEntity> added = filterNotInSet(current, systemImages);
            updateFileInfo(added);
            List<ImageEntity> removed = filterNotIn(previousImages, new HashSet(systemImages));
            PhotoDatabase.getInstance().insertImages(added);
            PhotoDatabase.getInstance().deleteByPaths(removed);
            // Notifies on any change, or on the first scan even with no change.
            if ((!added.isEmpty()) || (!removed.isEmpty()) || (!initialized))
            {
                notifyListeners();
            }

        }
        if (!initialized)
            initialized = true;
    }

    public void addListener(ImageSelectListener imageSelectListener) {
        this.listeners.add(imageSelectListener);
    }

    /**
     * On the main thread listeners are called synchronously; from any other thread the loop is
     * posted to MainThreadExecutor.
     */
    public void notifyListeners() {
        if (ThreadPools.isMainThread())
            for (ImageSelectListener imageSelectListener : this.listeners) {
                imageSelectListener.onMediaChanged();
            }
        else
            MainThreadExecutor.getInstance().post(new Runnable()
            {
                public void run() {
                    for (ImageSelectListener imageSelectListener : listeners)
                        imageSelectListener.onMediaChanged();
                }
            });
    }

    public void registerObserver(Context context) {
        // notifyForDescendants is true, so changes to individual image URIs under the table also
        // reach the observer.
        context.getContentResolver().registerContentObserver(imageUri, true, this.observer);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public void removeListener(ImageSelectListener imageSelectListener) {
        this.listeners.remove(imageSelectListener);
    }

    /**
     * Each call queues another run of the same task.
     */
    public void startScan() {
        ScanExecutor.getExecutor().execute(scanTask);
    }

    public void unregisterObserver(Context context)
    {
        // Also drops every listener, so listeners must register again after the next
        // registerObserver.
        context.getContentResolver().unregisterContentObserver(this.observer);
        clearListeners();
    }

    /** Watches MediaStore and runs a first scan. */
    public void init(Context context) {
        registerObserver(context);
        startScan();
    }

    public void refresh() {
        startScan();
    }

    public void reload() {
        startScan();
    }

    public void register(ImageSelectListener listener) {
        addListener(listener);
    }

    public void unregister(ImageSelectListener listener) {
        removeListener(listener);
    }
}
