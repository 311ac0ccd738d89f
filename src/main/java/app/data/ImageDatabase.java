/*
 * Stores and queries three tables: the gallery's media rows (image), per-album settings rows
 * (album) and share-target usage (app). All of them go through one lazily built instance. Most
 * methods open the database through the DatabaseHelper, run one statement or one transaction, and
 * close it in finally; exceptions are swallowed, so a failed read yields an empty or partial list,
 * null or 0, and a failed write changes nothing and reports nothing. Image rows become entities
 * through readImage and go back through toContentValues, while queries join a group condition, a
 * display-type filter and the visibility rule into one WHERE clause. The albums shown to the user
 * are not stored rows: groupImages derives them by folding the queried media by bucket, locality,
 * country or label, and the album table only keeps each album's settings, found by album path or
 * by bucket and album id.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.ShareTarget;
import com.prisario.gallery.entity.SimilarImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.factory.EntityFactory;
import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.DateLabelFormatter;

import app.util.CursorUtils;
import database.DatabaseHelper;
import util.AppContext;

/**
 * The gallery's own records of the user's media and albums (gallery.db, tables image and album of
 * GalleryDatabaseHelper). Rows are matched by file path (image._data) or album id.
 */
public class ImageDatabase {
    /**
     * Read once when the class loads; a bucket id below matches a scanned folder only when that
     * folder's absolute path, lower-cased, equals this root plus the suffix, lower-cased.
     */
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
    /**
     * Built on the first getInstance call and reused for the life of the process.
     */
    private static ImageDatabase instance;
    /**
     * Each method here pairs openDatabase with closeDatabase in a finally block, including after a
     * swallowed failure.
     */
    private final DatabaseHelper databaseHelper;

    private ImageDatabase() {
        // The helper is built once, from the context AppContext gives at that moment.
        databaseHelper = new DatabaseHelper(new GalleryDatabaseHelper(AppContext.getInstance().getContext()));
    }

    public static ImageDatabase getInstance() {
        // Double-checked: the second null check inside the lock stops two threads that both saw
        // null from each building an instance and a helper.
        if (instance == null) {
            synchronized (ImageDatabase.class) {
                if (instance == null) {
                    instance = new ImageDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Lower-casing first makes paths that differ only in case share an id, so "/x/DCIM/Camera" and
     * "/x/dcim/camera" give the same String.hashCode; ExportManager.scan stores this value for
     * each media row's parent folder.
     */
    public static int bucketId(String folderPath) {
        return folderPath.toLowerCase().hashCode();
    }

    /**
     * Covers every column the entity carries, _data (the path) included, so saveImage and
     * updateImage rewrite collect, delete and exclude times, address and subtitle settings with
     * the entity's current values, not only the scanned fields.
     */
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
        return readImage(cursor, new ImageEntity());
    }

    /**
     * Generic so that a subtype created by an EntityFactory, such as SimilarImageEntity, is filled
     * by the same column mapping; getColumnIndexOrThrow throws when a column is missing, and the
     * callers catch that and keep what they had read.
     */
    private <K extends ImageEntity> K readImage(Cursor cursor, K entity) {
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
        // Trash time mirrors delete_time; updateCollectTime writes the trash time back into
        // delete_time, so the two fields stand for one column.
        entity.setTrashTime(entity.getDeleteTime());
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
            // With CONFLICT_REPLACE SQLite removes the conflicting row before inserting, so the
            // stored row is rebuilt whole from toContentValues rather than merged with what was
            // there.
            databaseHelper.openDatabase().insertWithOnConflict("image", null, toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        } finally {
            // A failed insert is swallowed here, so a caller such as ExportManager.scan gets no
            // sign that the row was not saved.
            databaseHelper.closeDatabase();
        }
    }

    public void deleteImage(ImageEntity entity) {
        try {
            // Removes the rows stored under the entity's path; ExportManager.scan calls this for
            // stored rows whose file no longer exists.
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
            // Matched by oldPath because toContentValues already carries the new path in _data;
            // matching by the entity's path would find no row.
            databaseHelper.openDatabase().update("image", toContentValues(entity), "_data = ?", new String[]{oldPath});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /**
     * Writes only the given columns to the row stored under the entity's current path and leaves
     * every other column as it is; the single-setting updates below all go through here.
     */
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
        // Only the four subtitle columns change, so the scanned fields and the user's times on the
        // row stay untouched.
        updateColumns(entity, values);
    }

    /**
     * Stores where playback of the video stopped.
     */
    public void updateVideoStart(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("video_start_time", entity.getStartTime());
        // Only video_start_time changes; readImage reads it back as an int.
        updateColumns(entity, values);
    }

    /** Stores the photo's label (none when null). */
    public void updateLabel(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("label", entity.getLabel());
        // A null label is stored as NULL, which groupImages then leaves out of the label albums,
        // since it skips empty keys.
        updateColumns(entity, values);
    }

    public void updateOrientation(ImageEntity entity, int orientation) {
        ContentValues values = new ContentValues();
        // The entity's width and height are stored next to the new orientation, so the caller sets
        // them on the entity before calling.
        values.put("orientation", orientation);
        values.put("width", entity.getWidth());
        values.put("height", entity.getHeight());
        updateColumns(entity, values);
    }

    public ImageEntity getImageByPath(String path) {
        Cursor cursor = null;
        try {
            // Null columns selects all of them, which readImage needs because it looks up every
            // column by name.
            cursor = databaseHelper.openDatabase().query("image", null, "_data = ?", new String[]{path}, null, null, null);
            // Only the first matching row is read; null when no row matches or the cursor is null.
            return cursor != null && cursor.moveToFirst() ? readImage(cursor) : null;
        } catch (Exception e) {
            return null;
        } finally {
            CursorUtils.closeCursor(cursor);
            // The cursor is closed before the database, on success and on failure alike.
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
            // Only the recycle bin is left out here; exclude_time is not tested, so media of
            // hidden albums are returned too, and ExportManager.scan, which builds its map from
            // this list, also refreshes them and never deletes recycle-bin rows.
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
            // Same filter as getAllImages, so media of hidden albums are counted and recycle-bin
            // media are not.
            cursor = databaseHelper.openDatabase().rawQuery("SELECT COUNT(*) FROM image WHERE delete_time = 0", null);
            // 0 when the cursor is null or moveToFirst finds no row; a failed query also yields 0
            // through the catch.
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
        // Stored as 1 or 0; readAlbum treats only 1 as descending.
        values.put("image_sort_desc", album.isImageSortDesc() ? 1 : 0);
        try {
            // An update only: an album with no settings row gets nothing stored, so syncAlbums or
            // saveAlbum must have written the row first.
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
            // Works on the database handed in, not on databaseHelper, and leaves opening and
            // closing to its caller.
            database.update("album", values, "type = ?", new String[]{"0"});
        } catch (Exception ignored) {
        }
    }

    /*============================ images ===============================*/

    /**
     * SQL condition for a display type: AppFlags.playMode pictures, repeatMode videos, shuffleMode
     * GIFs; any other type keeps every kind.
     */
    private static String typeFilter(int displayType) {
        // Each branch returns a fragment that begins with " AND " so it can be appended to any
        // condition; for example typeFilter(repeatMode) after "bucket_id = ?" gives "bucket_id = ?
        // AND media_type = 3", using MediaStore's image and video type values.
        if (displayType == AppFlags.playMode) {
            return " AND media_type = 1";
        }
        if (displayType == AppFlags.repeatMode) {
            return " AND media_type = 3";
        }
        if (displayType == AppFlags.shuffleMode) {
            // GIFs are picked by file name; SQLite's LIKE ignores ASCII case, so ".GIF" matches as
            // well.
            return " AND (_data LIKE '%.gif')";
        }
        return "";
    }

    /** Visible media: not in the recycle bin and not in an excluded album. */
    private static final String VISIBLE = "delete_time = 0 AND exclude_time = 0";

    /**
     * The factory makes a fresh entity for each row, and the order string goes into ORDER BY,
     * where callers may append LIMIT and OFFSET; on failure the rows read so far are returned.
     */
    private <K extends ImageEntity> List<K> queryImages(String where, String[] args, String order, EntityFactory<K> factory) {
        List<K> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = databaseHelper.openDatabase().query("image", null, where, args, null, null, order);
            while (cursor != null && cursor.moveToNext()) {
                images.add(readImage(cursor, factory.create()));
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
        return images;
    }

    private List<ImageEntity> queryImages(String where, String[] args) {
        // Newest first by the taken time, which ExportManager stores as the date taken or, failing
        // that, the modified time.
        return queryImages(where, args, "_time DESC", ImageEntity::new);
    }

    /**
     * The condition that selects the media of an album: the built-in albums by their own rule,
     * any other album by its bucket.
     */
    private static String groupCondition(GroupEntity group, List<String> args) {
        // The built-in albums are picked by their album id and add no argument; any arguments go
        // into args in the same order as their ? placeholders, so bucketsCondition can join
        // several groups into one argument list.
        switch (group.getAlbumId()) {
            case GroupEntity.VIDEO_ID:
                return "media_type = 3";
            case GroupEntity.FAVORITE_ID:
                return "collect_time > 0";
            case GroupEntity.LOCATION_ID:
                return "(latitude != 0 OR longitude != 0)";
            default:
                // A story address, set by groupImages on place albums, takes precedence over the
                // bucket, so a place album holds the media taken there and not the media of its
                // cover's folder.
                if (group.getStoryAddress() != null) {
                    args.add(group.getStoryAddress());
                    return "address_locality = ?";
                }
                args.add(String.valueOf(group.getBucketId()));
                return "bucket_id = ?";
        }
    }

    /**
     * Example: two bucket albums with ids 11 and 22 give "(bucket_id = ? OR bucket_id = ?)" with
     * args ["11", "22"]; an empty list gives "0", which SQLite reads as false, so the query
     * returns nothing.
     */
    private static String bucketsCondition(List<GroupEntity> groups, List<String> args) {
        StringBuilder sb = new StringBuilder("(");
        for (GroupEntity group : groups) {
            // A length above 1 means a condition already follows the opening parenthesis, so the
            // next one needs " OR ".
            if (sb.length() > 1) {
                sb.append(" OR ");
            }
            sb.append(groupCondition(group, args));
        }
        return sb.length() == 1 ? "0" : sb.append(")").toString();
    }

    public <K extends ImageEntity> List<K> queryGroupImages(GroupEntity group, int displayType, boolean visibleOnly, EntityFactory<K> factory) {
        List<String> args = new ArrayList<>();
        // Example: a bucket album with display type repeatMode and visibleOnly gives "bucket_id =
        // ? AND media_type = 3 AND delete_time = 0 AND exclude_time = 0"; without visibleOnly,
        // recycle-bin and hidden media are kept.
        String where = groupCondition(group, args) + typeFilter(displayType) + (visibleOnly ? " AND " + VISIBLE : "");
        return queryImages(where, args.toArray(new String[0]), "_time DESC", factory);
    }

    public List<ImageEntity> getGroupImages(GroupEntity group, int displayType) {
        return queryGroupImages(group, displayType, true, ImageEntity::new);
    }

    public List<ImageEntity> getAlbumMedia(GroupEntity group) {
        // AppFlags.pendingAction is passed as the display type; typeFilter narrows the media only
        // when it equals playMode, repeatMode or shuffleMode.
        return getGroupImages(group, AppFlags.pendingAction);
    }

    public List<ImageEntity> getGroupMediaList(GroupEntity group) {
        return getGroupImages(group, AppFlags.pendingAction);
    }

    public List<BaseImageEntity> getGroupBaseImages(GroupEntity group) {
        // Copied into a new list because a List of ImageEntity cannot be assigned to a List of
        // BaseImageEntity.
        return new ArrayList<>(getGroupImages(group, AppFlags.pendingAction));
    }

    public List<BaseImageEntity> getMediaItems(GroupEntity group, int displayType) {
        return new ArrayList<>(getGroupImages(group, displayType));
    }

    public List<ImageEntity> queryImagesOf(List<GroupEntity> groups, int displayType) {
        List<String> args = new ArrayList<>();
        // Unlike queryGroupImages, visibility is always applied here.
        String where = bucketsCondition(groups, args) + typeFilter(displayType) + " AND " + VISIBLE;
        return queryImages(where, args.toArray(new String[0]));
    }

    public List<ImageEntity> getImagesOfGroups(List<GroupEntity> groups) {
        return queryImagesOf(groups, AppFlags.pendingAction);
    }

    public List<ImageEntity> getImagesExcluding(int bucketId, int displayType) {
        // Every visible item outside the one bucket, narrowed by the display type.
        return queryImages("bucket_id != ?" + typeFilter(displayType) + " AND " + VISIBLE, new String[]{String.valueOf(bucketId)});
    }

    public List<ImageEntity> getPhotos() {
        return queryImages("media_type = 1 AND " + VISIBLE, null);
    }

    public List<ImageEntity> getVideos() {
        return queryImages("media_type = 3 AND " + VISIBLE, null);
    }

    /** Page size of the timeline. */
    private static final int PAGE_SIZE = 1000;

    /**
     * A page of the timeline, newest first, starting at offset; hidden-album media left out.
     */
    public List<BaseImageEntity> getImagesFromOffset(int offset) {
        // The page sits in the order string as LIMIT and OFFSET, and a negative offset is clamped
        // to 0; for example offset 2500 returns the items at positions 2500 to 3499, newest first.
        return new ArrayList<>(queryImages(VISIBLE, null, "_time DESC LIMIT " + PAGE_SIZE + " OFFSET " + Math.max(0, offset), ImageEntity::new));
    }

    /**
     * The head of the timeline that getImagesFromOffset leaves out: the newest offset items
     * (none for 0). GalleryMainPage joins the two slices at offset.
     */
    public List<BaseImageEntity> getLatestImages(int offset) {
        // Offset 0 gives LIMIT 0 and so an empty list; with offset 300 this returns the 300 newest
        // items, and getImagesFromOffset(300) starts right after them.
        return new ArrayList<>(queryImages(VISIBLE, null, "_time DESC LIMIT " + Math.max(0, offset), ImageEntity::new));
    }

    public List<SimilarImageEntity> getSimilarImages(int displayType) {
        // ScanActivity asks with repeatMode for the duplicate scan, which compares photos and videos alike; the
        // similar scan asks with playMode (pictures).
        String filter = displayType == AppFlags.repeatMode ? "" : typeFilter(displayType);
        // The filter starts with " AND", so appending it straight after VISIBLE keeps the SQL
        // valid.
        return queryImages(VISIBLE + filter, null, "_time DESC", SimilarImageEntity::new);
    }

    /** Media with coordinates and no place yet (SystemServices asks the Geocoder for them). */
    public List<ImageEntity> getUnlocatedImages() {
        // Coordinates of exactly 0 and 0 count as none, and a null or empty locality counts as not
        // yet located.
        return queryImages(VISIBLE + " AND (latitude != 0 OR longitude != 0) AND (address_locality IS NULL OR address_locality = '')", null);
    }

    public List<ImageEntity> getAddressImages() {
        return queryImages(VISIBLE + " AND address_locality IS NOT NULL AND address_locality != ''", null);
    }

    /**
     * Media taken in the places the address albums stand for (their bucket name is the locality).
     */
    public List<ImageEntity> getImagesByAddress(List<GroupEntity> groups) {
        List<ImageEntity> images = new ArrayList<>();
        for (GroupEntity group : groups) {
            // One query per album, joined in album order and newest first within each album.
            images.addAll(queryImages(VISIBLE + " AND address_locality = ?", new String[]{group.getBucketName()}));
        }
        return images;
    }

    public int queryOrientation(String path) {
        ImageEntity image = getImageByPath(path);
        // 0 when the path has no row.
        return image == null ? 0 : image.getOrientation();
    }

    /**
     * Stores the collect (favourite) and recycle-bin times of the images.
     */
    public void updateCollectTime(List<ImageEntity> images) {
        // The updates share one transaction, so every image of the list is written in one commit.
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("collect_time", image.getCollectTime());
                // The trash time goes into delete_time, the column that VISIBLE and getAllImages
                // test, so a non-zero value moves the item into the recycle bin.
                values.put("delete_time", image.getTrashTime());
                db.update("image", values, "_data = ?", new String[]{image.getPath()});
            }
            // Reached only when every update ran without an exception, so only then is the
            // transaction marked to commit.
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            CursorUtils.endTransaction(db);
            databaseHelper.closeDatabase();
        }
    }

    /*============================ search ===============================*/

    private static String like(String keyword) {
        return "%" + keyword + "%";
    }

    public List<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        List<ImageEntity> images = new ArrayList<>();
        for (SearchKeyEntity key : keys) {
            String k = like(key.getKeyword());
            // One query per key, matched against six text columns, and each query sorted newest
            // first.
            for (ImageEntity image : queryImages(VISIBLE + " AND (bucket_name LIKE ? OR _data LIKE ? OR address LIKE ? OR full_address LIKE ? OR address_locality LIKE ? OR label LIKE ?)",
                    new String[]{k, k, k, k, k, k})) {
                // Media found by an earlier key are not added again; List.contains compares
                // through ImageEntity's equals.
                if (!images.contains(image)) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    public List<GroupEntity> searchAlbums(List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        // Hidden albums are left out, and the test is a case-insensitive substring test on the
        // album's name.
        for (GroupEntity album : getAllAlbums(false)) {
            for (SearchKeyEntity key : keys) {
                if (album.getBucketName() != null && album.getBucketName().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                    result.add(album);
                    // The break adds an album at most once, however many keys match it.
                    break;
                }
            }
        }
        return result;
    }

    public List<GroupEntity> searchLabels(List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        for (GroupEntity label : getLabelAlbums()) {
            for (SearchKeyEntity key : keys) {
                // No null check is needed: label albums come from groupImages, which skips null
                // and empty labels.
                if (label.getBucketName().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                    result.add(label);
                    break;
                }
            }
        }
        return result;
    }

    /*============================ albums ===============================*/

    /**
     * Groups rows of the image table into albums: the group key column gives the album's bucket
     * name, count and cover (the newest item).
     */
    private List<GroupEntity> groupImages(String keyColumn, String where, String[] args) {
        // The LinkedHashMap keeps first-seen order, and queryImages returns newest first, so the
        // first item of each key is its newest: it becomes the album's cover and gives its date,
        // and albums are ordered by their newest item.
        Map<String, GroupEntity> groups = new LinkedHashMap<>();
        for (ImageEntity image : queryImages(where, args)) {
            // Any column name other than the three tested falls through to the locality.
            String key = keyColumn.equals("bucket_id") ? String.valueOf(image.getBucketId())
                    : keyColumn.equals("label") ? image.getLabel()
                    : keyColumn.equals("address_country") ? image.getAddrCountry() : image.getAddrLocality();
            // Media without a value for the key, such as an empty label or locality, belong to no
            // album.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            GroupEntity group = groups.get(key);
            if (group == null) {
                group = new GroupEntity();
                // Even place, country and label albums take their bucket id from their newest
                // item.
                group.setBucketId(image.getBucketId());
                group.setBucketName(keyColumn.equals("bucket_id") ? image.getBucketName() : key);
                group.setPath(image.getPath());
                // A bucket album's path is the folder of its newest item; other albums use the key
                // itself.
                group.setAlbumPath(keyColumn.equals("bucket_id") ? new java.io.File(image.getPath()).getParent() : key);
                group.setCoverPath(image.getPath());
                // shown or hidden from the gallery as its media (ExcludeAlbumActivity's toggle)
                group.setHide(image.getExcludeTime() != 0);
                if (keyColumn.equals("address_locality")) {
                    // a place album: its photos are those taken there (groupCondition), not its cover's folder
                    group.setStoryAddress(key);
                }
                group.setOrientation(image.getOrientation());
                group.setDateTaken(image.getDateTaken());
                group.setLastModify(image.getLastModify());
                groups.put(key, group);
            }
            // Example: two pictures of 3 and 5 bytes and one video of 10 bytes give count 3, size
            // 18, image count 2 and video count 1.
            group.setCount(group.getCount() + 1);
            group.setSize(group.getSize() + image.getSize());
            // Anything that is not an image is counted as a video.
            if (image.isImage()) {
                group.setImageCount(group.getImageCount() + 1);
            } else {
                group.setVideoCount(group.getVideoCount() + 1);
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** The device's albums (one a bucket) holding media of the display type. */
    public List<GroupEntity> queryAlbums(int displayType) {
        // Built from visible media of the display type, so a folder with no such media yields no
        // album.
        List<GroupEntity> albums = groupImages("bucket_id", VISIBLE + typeFilter(displayType), null);
        // AlbumHelper.loadAlbums lists the camera, screenshot and collage folders as its built-in albums.
        albums.removeIf(group -> group.getAlbumPath().equalsIgnoreCase(AlbumHelper.cameraDir)
                || group.getAlbumPath().equalsIgnoreCase(AlbumHelper.screenshotDir)
                || group.getAlbumPath().equalsIgnoreCase(AlbumHelper.collageDir));
        return albums;
    }

    /** The place albums of the address screen (AlbumHelper.getAlbumsForDisplay): one a locality. */
    public List<GroupEntity> queryAllAlbums() {
        return getAddressAlbums();
    }

    /**
     * Every album; with includeExcluded also those the user hid from the gallery.
     */
    public List<GroupEntity> getAllAlbums(boolean includeExcluded) {
        // Without includeExcluded the VISIBLE rule applies; with it only the recycle bin is left
        // out.
        return groupImages("bucket_id", includeExcluded ? "delete_time = 0" : VISIBLE, null);
    }

    public List<GroupEntity> getAddressAlbums() {
        return groupImages("address_locality", VISIBLE, null);
    }

    public List<GroupEntity> getLabelAlbums() {
        return groupImages("label", VISIBLE, null);
    }

    /**
     * One entry a month with media, newest first; the bucket name is the month's label.
     */
    public List<GroupEntity> getTimelineGroups(Context context) {
        // The month label is the map key; media arrive newest first, so each month's first item
        // sets its cover and end time.
        DateLabelFormatter formatter = new DateLabelFormatter(context);
        Map<String, GroupEntity> months = new LinkedHashMap<>();
        for (ImageEntity image : queryImages(VISIBLE, null)) {
            String month = formatter.formatMonth(image.getDateTaken());
            GroupEntity group = months.get(month);
            if (group == null) {
                group = new GroupEntity(GroupEntity.TIME_ID, month);
                group.setCoverPath(image.getPath());
                group.setPath(image.getPath());
                group.setOrientation(image.getOrientation());
                group.setStartTime(image.getDateTaken());
                group.setEndTime(image.getDateTaken());
                months.put(month, group);
            }
            group.setCount(group.getCount() + 1);
            // Example: items on the 20th, 12th and 3rd of one month give end time the 20th and
            // start time the 3rd.
            group.setStartTime(Math.min(group.getStartTime(), image.getDateTaken()));
        }
        return new ArrayList<>(months.values());
    }

    /**
     * Fills count, cover and date of a built-in album from the media it stands for.
     */
    public void loadDefaultAlbum(GroupEntity group, int displayType) {
        // Visible media only, newest first, so index 0 is the newest item.
        List<ImageEntity> images = getGroupImages(group, displayType);
        group.setCount(images.size());
        int imageCount = 0;
        for (ImageEntity image : images) {
            if (image.isImage()) {
                imageCount++;
            }
        }
        group.setImageCount(imageCount);
        group.setVideoCount(images.size() - imageCount);
        // For an empty album the count becomes 0, while the previous cover, path, orientation and
        // date stay as they were.
        if (!images.isEmpty()) {
            group.setCoverPath(images.get(0).getPath());
            group.setPath(images.get(0).getPath());
            group.setOrientation(images.get(0).getOrientation());
            group.setDateTaken(images.get(0).getDateTaken());
        }
    }

    /*============================ album table ===============================*/

    private GroupEntity readAlbum(Cursor cursor) {
        GroupEntity group = new GroupEntity();
        // The row's _id becomes the group id, which getChildren and the group queries use as the
        // parent key.
        group.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        group.setAlbumId(cursor.getInt(cursor.getColumnIndexOrThrow("album_id")));
        group.setAlbumPath(cursor.getString(cursor.getColumnIndexOrThrow("album_path")));
        group.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("album_name")));
        group.setBucketId(cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id")));
        group.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
        group.setImageSortType(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_type")));
        // Only 1 reads as descending; albumValues and saveAlbumById store 1 or 0.
        group.setImageSortDesc(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_desc")) == 1);
        group.setPhotoAlbumSort(cursor.getInt(cursor.getColumnIndexOrThrow("photo_album_sort")));
        group.setVideoAlbumSort(cursor.getInt(cursor.getColumnIndexOrThrow("video_album_sort")));
        group.setDefaultSort(cursor.getInt(cursor.getColumnIndexOrThrow("default_sort")));
        group.setPinTime(cursor.getLong(cursor.getColumnIndexOrThrow("pin_time")));
        group.setAlbumType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        group.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
        group.setGroupType(cursor.getInt(cursor.getColumnIndexOrThrow("group_type")));
        group.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("group_parent")));
        return group;
    }

    private ContentValues albumValues(GroupEntity group) {
        ContentValues values = new ContentValues();
        values.put("album_id", group.getAlbumId());
        // Without a folder path the bucket id stands in as the path, and a missing name is stored
        // as "", so neither column gets a null.
        values.put("album_path", group.getAlbumPath() != null ? group.getAlbumPath() : String.valueOf(group.getBucketId()));
        values.put("album_name", group.getBucketName() != null ? group.getBucketName() : "");
        values.put("bucket_id", group.getBucketId());
        values.put("sort", group.getSort());
        values.put("image_sort_type", group.getImageSortType());
        values.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        values.put("photo_album_sort", group.getPhotoAlbumSort());
        values.put("video_album_sort", group.getVideoAlbumSort());
        values.put("default_sort", group.getDefaultSort());
        values.put("pin_time", group.getPinTime());
        values.put("type", group.getAlbumType());
        values.put("cover_path", group.getCoverPath());
        values.put("group_type", group.getGroupType());
        values.put("group_parent", group.getParentId());
        // Stamped each time values are built, so every saveAlbum and syncAlbums insert records the
        // time of the write.
        values.put("modify_time", System.currentTimeMillis());
        return values;
    }

    private List<GroupEntity> queryAlbumTable(String where, String[] args) {
        List<GroupEntity> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordered by sort ascending, so rows from saveAlbumSort (0 upwards) come before rows
            // reset by resetSort.
            cursor = databaseHelper.openDatabase().query("album", null, where, args, null, null, "sort ASC");
            while (cursor != null && cursor.moveToNext()) {
                albums.add(readAlbum(cursor));
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
        return albums;
    }

    private void updateAlbum(String where, String[] args, ContentValues values) {
        try {
            // A failure is swallowed, and when no row matches nothing changes.
            databaseHelper.openDatabase().update("album", values, where, args);
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /** Stored album settings: every album and album group. */
    public List<GroupEntity> querySavedAlbumSettings() {
        return queryAlbumTable(null, null);
    }

    public List<GroupEntity> getAllGroupEntities() {
        return queryAlbumTable(null, null);
    }

    /** With groups true albums and groups, else albums only. */
    public List<GroupEntity> queryAlbumList(boolean groups) {
        // With groups false, album-group rows are left out.
        return groups ? queryAlbumTable(null, null) : queryAlbumTable("group_type = ?", new String[]{String.valueOf(GroupParent.GROUP_TYPE_ALBUM)});
    }

    /**
     * Visible media that have a locality, the same set that getAddressAlbums groups.
     */
    private static final String HAS_PLACE = VISIBLE + " AND address_locality IS NOT NULL AND address_locality != ''";

    /** The top level of the address screen (AlbumHelper.getAlbumsForDisplay): one group a country. */
    public List<GroupEntity> queryTopGroups() {
        // Only media with a locality count, and media with an empty country are skipped by
        // groupImages.
        return groupImages("address_country", HAS_PLACE, null);
    }

    /** The place albums under the countries: one a locality, its album path the country's name. */
    public List<GroupEntity> queryGroupedAlbums() {
        // The first item seen for each locality, the newest, decides its country; a null country
        // is stored as "".
        Map<String, String> countryOf = new HashMap<>();
        for (ImageEntity image : queryImages(HAS_PLACE, null)) {
            if (!countryOf.containsKey(image.getAddrLocality())) {
                countryOf.put(image.getAddrLocality(), image.getAddrCountry() == null ? "" : image.getAddrCountry());
            }
        }
        List<GroupEntity> places = getAddressAlbums();
        for (GroupEntity place : places) {
            // Both the map and the places come from the same conditions, visible media with a
            // locality, so each place name is expected to find a country.
            place.setAlbumPath(countryOf.get(place.getBucketName()));
        }
        return places;
    }

    /**
     * The folders of the video screen (VideoAlbumPage through AlbumHelper.getAlbumsBySortType): one a bucket
     * holding videos, counting its videos; its actions take the videos of the picked folders.
     */
    public List<GroupEntity> queryOtherAlbums() {
        // The repeatMode filter leaves only buckets that hold videos, and the counts and cover
        // come from those videos alone.
        return groupImages("bucket_id", VISIBLE + typeFilter(AppFlags.repeatMode), null);
    }

    public List<GroupEntity> getChildren(GroupEntity parent) {
        // All direct children, albums and album groups alike.
        return queryAlbumTable("group_parent = ?", new String[]{String.valueOf(parent.getGroupId())});
    }

    public List<GroupEntity> getChildGroups(GroupEntity parent) {
        return queryAlbumTable("group_parent = ? AND group_type = ?", new String[]{String.valueOf(parent.getGroupId()), String.valueOf(GroupParent.GROUP_TYPE_GROUP)});
    }

    public List<GroupEntity> getAlbumsInGroup(GroupEntity parent) {
        return queryAlbumTable("group_parent = ? AND group_type = ?", new String[]{String.valueOf(parent.getGroupId()), String.valueOf(GroupParent.GROUP_TYPE_ALBUM)});
    }

    /** Albums the user created (not the built-in ones). */
    public int getCustomAlbumCount() {
        // The rows are fetched and counted by the list size.
        return queryAlbumTable("group_type = ? AND album_id = 0 AND create_time > 0", new String[]{String.valueOf(GroupParent.GROUP_TYPE_ALBUM)}).size();
    }

    /**
     * Inserts the album or album group, or replaces the row with the same path.
     */
    public void saveAlbum(GroupEntity group) {
        ContentValues values = albumValues(group);
        // create_time is set here only; albumValues leaves it out, so rows first written by
        // syncAlbums do not get one from this code.
        values.put("create_time", System.currentTimeMillis());
        try {
            long id = databaseHelper.openDatabase().insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns -1 on failure, so the id is copied back only after a
            // real insert and only when the group had none, letting the caller use getGroupId at
            // once.
            if (id > 0 && group.getGroupId() == 0) {
                group.setGroupId((int) id);
            }
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /**
     * Adds a row for every album that has none yet, so its settings can be stored.
     */
    public void syncAlbums(List<GroupEntity> albums) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.openDatabase();
            db.beginTransaction();
            for (GroupEntity album : albums) {
                // CONFLICT_IGNORE leaves existing rows and their settings untouched, so only
                // albums without a row are inserted, all in one transaction.
                db.insertWithOnConflict("album", null, albumValues(album), SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            CursorUtils.endTransaction(db);
            databaseHelper.closeDatabase();
        }
    }

    /** The row id of the album's settings row, 0 when it has none. */
    public int getGroupExcludeTime(GroupEntity group) {
        // Matched by album path; String.valueOf turns a null path into the text "null".
        List<GroupEntity> rows = queryAlbumTable("album_path = ?", new String[]{String.valueOf(group.getAlbumPath())});
        return rows.isEmpty() ? 0 : rows.get(0).getGroupId();
    }

    /** Stores the manual order: each album's position in the list becomes its sort value. */
    public void saveAlbumSort(List<GroupEntity> albums) {
        for (int i = 0; i < albums.size(); i++) {
            GroupEntity album = albums.get(i);
            // The entity and its row get the same value; for example the list [A, B, C] stores 0,
            // 1 and 2, each update in its own open and close, with no transaction.
            album.setSort(i);
            ContentValues values = new ContentValues();
            values.put("sort", i);
            // The row is found by its bucket and album id together.
            updateAlbum("bucket_id = ? AND album_id = ?", new String[]{String.valueOf(album.getBucketId()), String.valueOf(album.getAlbumId())}, values);
        }
    }

    /**
     * Every album goes back to the default order; message is the note recorded with the reset.
     */
    public void resetSort(String message) {
        ContentValues values = new ContentValues();
        // The null condition updates every row, and 9999 places them after any manual position
        // from saveAlbumSort.
        values.put("sort", 9999);
        values.put("photo_album_sort", 9999);
        values.put("video_album_sort", 9999);
        updateAlbum(null, null, values);
    }

    public void saveCover(GroupEntity group, String coverPath) {
        // The entity takes the cover even when no row matches.
        group.setCoverPath(coverPath);
        ContentValues values = new ContentValues();
        values.put("cover_path", coverPath);
        updateAlbum("bucket_id = ? AND album_id = ?", new String[]{String.valueOf(group.getBucketId()), String.valueOf(group.getAlbumId())}, values);
    }

    /** Pins the albums to the top (pin true) or unpins them. */
    public void pinGroups(List<GroupEntity> groups, boolean pin) {
        // Pinned albums get the current time and unpinned ones 0.
        long time = pin ? System.currentTimeMillis() : 0;
        for (GroupEntity group : groups) {
            group.setPinTime(time);
            ContentValues values = new ContentValues();
            values.put("pin_time", time);
            updateAlbum("bucket_id = ? AND album_id = ?", new String[]{String.valueOf(group.getBucketId()), String.valueOf(group.getAlbumId())}, values);
        }
    }

    /** The settings row stored under oldPath takes the album's (renamed) folder, name and bucket. */
    public void renameAlbum(String oldPath, GroupEntity group) {
        ContentValues values = new ContentValues();
        values.put("album_path", group.getAlbumPath());
        values.put("album_name", group.getBucketName());
        values.put("bucket_id", group.getBucketId());
        // Found by the old path, since the group already carries the new one.
        updateAlbum("album_path = ?", new String[]{String.valueOf(oldPath)}, values);
    }

    /** Moves the albums into parent; returns how many rows changed. */
    public int saveGroupsUnder(List<GroupEntity> groups, GroupEntity parent) {
        int changed = 0;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.openDatabase();
            for (GroupEntity group : groups) {
                // A null parent stores 0, the top level.
                group.setParentId(parent == null ? 0 : parent.getGroupId());
                ContentValues values = new ContentValues();
                values.put("group_parent", group.getParentId());
                // by its path: an album listed before its settings row was stored still has group id 0
                changed += db.update("album", values, "album_path = ?", new String[]{String.valueOf(group.getAlbumPath())});
            }
        } catch (Exception ignored) {
        } finally {
            // No transaction: rows changed before a failure stay changed, and the returned count
            // covers only those.
            databaseHelper.closeDatabase();
        }
        return changed;
    }

    /**
     * Hides the album's media from the gallery (exclude) or shows it again, by the album's hide
     * flag.
     */
    public void updateHideState(GroupEntity group) {
        ContentValues values = new ContentValues();
        // Applies to every image row of the bucket, so VISIBLE hides or shows the whole folder at
        // once; 0 shows it again.
        values.put("exclude_time", group.isHide() ? System.currentTimeMillis() : 0);
        try {
            // Only image rows change; the album table is not touched here.
            databaseHelper.openDatabase().update("image", values, "bucket_id = ?", new String[]{String.valueOf(group.getBucketId())});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    /*============================ share targets ===============================*/

    public void recordAppUsage(ShareTarget target) {
        try {
            SQLiteDatabase db = databaseHelper.openDatabase();
            // The insert makes a zero row the first time and is ignored afterwards, so the update
            // that follows always finds a row: a first share leaves usage_count at 1.
            db.execSQL("INSERT OR IGNORE INTO app (package_name, usage_count, last_time) VALUES (?, 0, 0)", new Object[]{target.getPackageName()});
            db.execSQL("UPDATE app SET usage_count = usage_count + 1, last_time = ? WHERE package_name = ?", new Object[]{System.currentTimeMillis(), target.getPackageName()});
        } catch (Exception ignored) {
        } finally {
            databaseHelper.closeDatabase();
        }
    }

    public List<ShareTarget> getAppUsages() {
        List<ShareTarget> usages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Most used first; ties keep the order SQLite returns them in.
            cursor = databaseHelper.openDatabase().query("app", null, null, null, null, null, "usage_count DESC");
            while (cursor != null && cursor.moveToNext()) {
                ShareTarget target = new ShareTarget();
                target.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
                target.setUsage(cursor.getInt(cursor.getColumnIndexOrThrow("usage_count")));
                target.setLastUsed(cursor.getLong(cursor.getColumnIndexOrThrow("last_time")));
                usages.add(target);
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.closeCursor(cursor);
            databaseHelper.closeDatabase();
        }
        return usages;
    }
}
