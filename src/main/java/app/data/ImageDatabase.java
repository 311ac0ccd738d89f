package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;
import database.DatabaseHelper;
import util.AppContext;

/**
 * The gallery's own records of the user's media and albums (gallery.db, tables image and album of
 * GalleryDatabaseHelper). Rows are matched by file path (image._data) or album id.
 */
public class ImageDatabase {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * MediaStore bucket ids (the lower-cased folder path's hash) of the well-known folders.
     */
    public static final int cameraBucketId = bucketId(ROOT + "/DCIM/Camera");
    public static final int screenshotBucketId = bucketId(ROOT + "/Pictures/Screenshots");
    public static final int primarySnapshotBucketId = bucketId(ROOT + "/DCIM/Screenshots");
    public static final int secondarySnapshotBucketId = bucketId(ROOT + "/Screenshots");
    public static final int videoBucketId = bucketId(ROOT + "/DCIM/Video");
    public static final int panoramaBucketId = bucketId(ROOT + "/DCIM/Panorama");
    private static ImageDatabase instance;
    private final DatabaseHelper databaseHelper;

    private ImageDatabase() {
        databaseHelper = new DatabaseHelper(new GalleryDatabaseHelper(AppContext.getInstance().getContext()));
    }

    public static ImageDatabase getInstance() {
        if (instance == null) {
            synchronized (ImageDatabase.class) {
                if (instance == null) {
                    instance = new ImageDatabase();
                }
            }
        }
        return instance;
    }

    public static int bucketId(String folderPath) {
        return folderPath.toLowerCase().hashCode();
    }

    private ContentValues toContentValues(ImageEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("media_id", entity.getMediaId());
        cv.put("_data", entity.getPath());
        cv.put("_size", entity.getSize());
        cv.put("_time", entity.getDateTaken());
        cv.put("last_modify", entity.getLastModify());
        cv.put("longitude", entity.getLongitude());
        cv.put("latitude", entity.getLatitude());
        cv.put("address_country", entity.getAddrCountry());
        cv.put("address_admin_area", entity.getAddrAdminArea());
        cv.put("address_sub_admin_area", entity.getAddrSubAdminArea());
        cv.put("address_locality", entity.getAddrLocality());
        cv.put("address_sub_locality", entity.getAddrSubLocality());
        cv.put("address_thoroughfare", entity.getAddrThoroughfare());
        cv.put("address", entity.getAddress());
        cv.put("full_address", entity.getFullAddress());
        cv.put("media_type", entity.getMediaType());
        cv.put("bucket_id", entity.getBucketId());
        cv.put("bucket_name", entity.getBucketName());
        cv.put("orientation", entity.getOrientation());
        cv.put("collect_time", entity.getCollectTime());
        cv.put("delete_time", entity.getDeleteTime());
        cv.put("exclude_time", entity.getExcludeTime());
        cv.put("width", entity.getWidth());
        cv.put("height", entity.getHeight());
        cv.put("duration", entity.getDuration());
        cv.put("video_start_time", entity.getStartTime());
        cv.put("subtitle_path", entity.getSubtitlePath());
        cv.put("subtitle_offset", entity.getSubtitleOffset());
        cv.put("subtitle_position", entity.getSubtitlePosition());
        cv.put("subtitle_position_offset", entity.getSubtitlePositionOffset());
        cv.put("label", entity.getLabel());
        return cv;
    }

    private ImageEntity readImage(Cursor cursor) {
        ImageEntity entity = new ImageEntity();
        entity.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow("media_id")));
        entity.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        entity.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
        entity.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("_time")));
        entity.setLastModify(cursor.getLong(cursor.getColumnIndexOrThrow("last_modify")));
        entity.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        entity.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        entity.setAddrCountry(cursor.getString(cursor.getColumnIndexOrThrow("address_country")));
        entity.setAddrAdminArea(cursor.getString(cursor.getColumnIndexOrThrow("address_admin_area")));
        entity.setAddrSubAdminArea(cursor.getString(cursor.getColumnIndexOrThrow("address_sub_admin_area")));
        entity.setAddrLocality(cursor.getString(cursor.getColumnIndexOrThrow("address_locality")));
        entity.setAddrSubLocality(cursor.getString(cursor.getColumnIndexOrThrow("address_sub_locality")));
        entity.setAddrThoroughfare(cursor.getString(cursor.getColumnIndexOrThrow("address_thoroughfare")));
        entity.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
        entity.setFullAddress(cursor.getString(cursor.getColumnIndexOrThrow("full_address")));
        entity.setMediaType(cursor.getInt(cursor.getColumnIndexOrThrow("media_type")));
        entity.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id")));
        entity.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("bucket_name")));
        entity.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
        entity.setCollectTime(cursor.getLong(cursor.getColumnIndexOrThrow("collect_time")));
        entity.setDeleteTime(cursor.getLong(cursor.getColumnIndexOrThrow("delete_time")));
        entity.setExcludeTime(cursor.getLong(cursor.getColumnIndexOrThrow("exclude_time")));
        entity.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
        entity.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        entity.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        entity.setStartTime(cursor.getInt(cursor.getColumnIndexOrThrow("video_start_time")));
        entity.setSubtitlePath(cursor.getString(cursor.getColumnIndexOrThrow("subtitle_path")));
        entity.setSubtitleOffset(cursor.getInt(cursor.getColumnIndexOrThrow("subtitle_offset")));
        entity.setSubtitlePosition(cursor.getInt(cursor.getColumnIndexOrThrow("subtitle_position")));
        entity.setSubtitlePositionOffset(cursor.getInt(cursor.getColumnIndexOrThrow("subtitle_position_offset")));
        entity.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
        return entity;
    }

    /**
     * Inserts the image, or replaces the row with the same path.
     */
    public void saveImage(ImageEntity entity) {
        try {
            databaseHelper.openDatabase().insertWithOnConflict("image", null, toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    public void deleteImage(ImageEntity entity) {
        try {
            databaseHelper.openDatabase().delete("image", "_data = ?", new String[]{entity.getPath()});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /**
     * The row stored under oldPath takes the entity's values, its new path included.
     */
    public void updateImage(ImageEntity entity, String oldPath) {
        try {
            databaseHelper.openDatabase().update("image", toContentValues(entity), "_data = ?", new String[]{oldPath});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    private void updateColumns(ImageEntity entity, ContentValues values) {
        try {
            databaseHelper.openDatabase().update("image", values, "_data = ?", new String[]{entity.getPath()});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    public void updateSubtitle(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", entity.getSubtitlePath());
        values.put("subtitle_offset", entity.getSubtitleOffset());
        values.put("subtitle_position", entity.getSubtitlePosition());
        values.put("subtitle_position_offset", entity.getSubtitlePositionOffset());
        updateColumns(entity, values);
    }

    /**
     * Stores where playback of the video stopped.
     */
    public void updateVideoStart(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("video_start_time", entity.getStartTime());
        updateColumns(entity, values);
    }

    public void updateOrientation(ImageEntity entity, int orientation) {
        ContentValues values = new ContentValues();
        values.put("orientation", orientation);
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        updateColumns(entity, values);
    }

    public ImageEntity getImageByPath(String path) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.openDatabase().query("image", null, "_data = ?", new String[]{path}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? readImage(cursor) : null;
        } catch (Exception e) {
            return null;
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
    }

    /**
     * Every image and video not in the recycle bin, newest first.
     */
    public List<ImageEntity> getAllImages() {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = databaseHelper.openDatabase().query("image", null, "delete_time = 0", null, null, null, "_time DESC");
            while (cursor != null && cursor.moveToNext()) {
                images.add(readImage(cursor));
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
        return images;
    }

    public int getImageCount() {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.openDatabase().rawQuery("SELECT COUNT(*) FROM image WHERE delete_time = 0", null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
    }

    /**
     * Stores the album's image order under its album id.
     */
    public void saveAlbumById(GroupEntity album) {
        ContentValues values = new ContentValues();
        values.put("image_sort_type", album.getImageSortType());
        values.put("image_sort_desc", album.isImageSortDesc() ? 1 : 0);
        try {
            databaseHelper.openDatabase().update("album", values, "album_id = ?", new String[]{String.valueOf(album.getAlbumId())});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /**
     * Upgrade step of GalleryDatabaseHelper: albums stored before the type column existed got 0
     * from the new column and become ordinary albums (type 1, the column's default for new rows).
     */
    public void fixAlbumTypes(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        try {
            database.update("album", values, "type = ?", new String[]{"0"});
        } catch (Exception ignored) {
        }
    }
}
