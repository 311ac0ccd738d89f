/*
 * Stores and reads media item records in an SQLite database through one shared databaseHelper. A
 * hide table holds one row per item, matched by its data path for updates and deletes, and an
 * album table holds per-album settings keyed by album_name. Reads turn cursor rows into
 * ImageEntity objects with fillImageEntity, and writes turn entities into ContentValues with
 * toContentValues or toUpdateContentValues. A row's trashTime marks its state: 0 means live and a
 * positive millisecond time means in trash, and the list queries filter on that. Each method that
 * opens the database closes it through databaseHelper before returning, catches exceptions, and
 * reports failure as an empty list, false, zero or no change.
 */
package app.database3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import database.DatabaseHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.DateLabelFormatter;
import util.AppContext;
import app.util.CursorUtils;
import util.Logger;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HideDbManager {
    /**
     * Single shared instance, created lazily by getInstance; the private constructor keeps other
     * classes from making more.
     */
    private static HideDbManager instance;
    /**
     * Built once per instance from the application context. Every query and write below goes
     * through its openDatabase and closeDatabase pair, except getAllImages(SQLiteDatabase), which
     * works on a database its caller hands in.
     */
    private final DatabaseHelper databaseHelper = new DatabaseHelper(new GalleryDatabaseHelper(new ExternalDatabaseContext(AppContext.getInstance().getContext())));

    /**
     * Copies one hide row into the entity by column name, so the same code reads cursors from any
     * of the SELECT * queries below.
     */
    private void fillImageEntity(Cursor cursor, ImageEntity entity) {
        // Any failure ends filling at that point, and the entity keeps the fields already set; the
        // caller still adds it to its list. Failures include a required column being absent
        // (getColumnIndex gives -1 and the getter then throws) or a null data path reaching new
        // File.
        try {
            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            // Read as a long and narrowed to int, so a stored value beyond int range wraps.
            entity.setBucketId((int) cursor.getLong(cursor.getColumnIndex("bucketId")));
            entity.setBucketName(cursor.getString(cursor.getColumnIndex("bucketName")));
            entity.setDateTaken(cursor.getLong(cursor.getColumnIndex("dateTaken")));
            entity.setData(cursor.getString(cursor.getColumnIndex("data")));
            entity.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            entity.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            entity.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            entity.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            // File.lastModified returns 0 when the file is missing, so a row whose file is gone
            // still loads, with lastModified 0.
            entity.setLastModified(new File(entity.getData()).lastModified());
            // Columns checked for an index of at least 0 are optional: when the cursor lacks one,
            // the field keeps its default instead of aborting the fill.
            int mediaTypeIndex = cursor.getColumnIndex("media_type");
            if (mediaTypeIndex >= 0) {
                entity.setMediaType(cursor.getInt(mediaTypeIndex));
            } else {
                // Rows without media_type store the kind in fileInfoType, where 1 means video
                int fileInfoTypeIndex = cursor.getColumnIndex("fileInfoType");
                if (fileInfoTypeIndex >= 0) {
                    // Maps onto the codes toContentValues writes: fileInfoType 1 gives 3, and any
                    // other value, such as 0 or 2, gives 1.
                    entity.setMediaType(cursor.getInt(fileInfoTypeIndex) == 1 ? 3 : 1);
                }
            }
            entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            entity.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            entity.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            entity.setAdminArea(cursor.getString(cursor.getColumnIndex("admin_area")));
            entity.setSubAdminArea(cursor.getString(cursor.getColumnIndex("sub_admin_area")));
            entity.setLocality(cursor.getString(cursor.getColumnIndex("locality")));
            entity.setSubLocality(cursor.getString(cursor.getColumnIndex("sub_locality")));
            entity.setThoroughfare(cursor.getString(cursor.getColumnIndex("thoroughfare")));
            entity.setFullAddress(cursor.getString(cursor.getColumnIndex("fullAddress")));
            entity.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));
            entity.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            int videoStartTimeIndex = cursor.getColumnIndex("video_start_time");
            if (videoStartTimeIndex >= 0) {
                entity.setVideoStartTime(cursor.getInt(videoStartTimeIndex));
            }
            int collectTimeIndex = cursor.getColumnIndex("collect_time");
            if (collectTimeIndex >= 0) {
                entity.setCollectTime(cursor.getLong(collectTimeIndex));
            }
            entity.setEncryptTime(cursor.getLong(cursor.getColumnIndex("encryptTime")));
            entity.setTrashTime(cursor.getLong(cursor.getColumnIndex("trashTime")));
            int originalDataIndex = cursor.getColumnIndex("original_data");
            if (originalDataIndex >= 0) {
                entity.setOriginalData(cursor.getString(originalDataIndex));
            }
            entity.setTempEncryptAlbum(cursor.getString(cursor.getColumnIndex("tempEncryptAlbum")));
            // The subtitle columns have their own try, so a missing one skips only the subtitle
            // fields after it, and filling carries on with label.
            try {
                entity.setSubtitlePath(cursor.getString(cursor.getColumnIndex("subtitle_path")));
                entity.setSubtitleOffset(cursor.getInt(cursor.getColumnIndex("subtitle_offset")));
                entity.setSubtitlePosition(cursor.getInt(cursor.getColumnIndex("subtitle_position")));
                entity.setSubtitlePositionOffset(cursor.getInt(cursor.getColumnIndex("subtitle_position_offset")));
            } catch (Exception e) {
            }
            int labelIndex = cursor.getColumnIndex("label");
            if (labelIndex >= 0) {
                entity.setLabel(cursor.getString(labelIndex));
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Returns an SQL fragment that getTrashImagesByType places after trashTime > 0, so each
     * non-empty result starts with AND. The flags are compared in the order playMode, repeatMode,
     * shuffleMode, and the first match wins; any other value adds no filter. The fragments are
     * fixed text, so formatting them into the query adds no caller data to the SQL.
     */
    private String getMediaTypeSelection(int mediaType) {
        if (mediaType == AppFlags.playMode) {
            return " AND media_type = 1 ";
        }
        if (mediaType == AppFlags.repeatMode) {
            return " AND media_type = 3 ";
        }
        // Selects by the file name ending of data rather than by media_type.
        return mediaType == AppFlags.shuffleMode ? " AND (data like '%.gif' OR data like '%.GIF')" : "";
    }

    private HideDbManager() {
    }

    /**
     * The unlocked null test skips locking once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static HideDbManager getInstance() {
        if (instance == null) {
            synchronized (HideDbManager.class) {
                if (instance == null) {
                    instance = new HideDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes one album settings row, taking sort from the entity. With CONFLICT_REPLACE, a row
     * that clashes with an existing one on a constraint replaces it. image_sort_desc is stored as
     * 1 or 0, and getAllAlbums reads it back by comparing with 1.
     */
    public void insertAlbum(GroupEntity entity) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("album_name", entity.getBucketName());
            cv.put("create_time", Long.valueOf(entity.getDateTaken()));
            cv.put("cover_path", entity.getCoverPath());
            cv.put("image_sort_type", Integer.valueOf(entity.getImageSortType()));
            cv.put("image_sort_desc", Integer.valueOf(entity.isImageSortDesc() ? 1 : 0));
            cv.put("sort", Integer.valueOf(entity.getSort()));
            db.insertWithOnConflict("album", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Writes all albums in one transaction and stores each album's list position as sort. The list
     * order therefore becomes 0, 1, 2 and so on, whatever the entities' own sort values are,
     * unlike insertAlbum.
     */
    public void insertAlbums(List<GroupEntity> albums) {
        SQLiteDatabase db = null;
        try {
            db = this.databaseHelper.openDatabase();
            // setTransactionSuccessful is reached only if the loop finishes without an exception.
            db.beginTransaction();
            for (int i = 0; i < albums.size(); i++) {
                GroupEntity album = albums.get(i);
                ContentValues cv = new ContentValues();
                cv.put("album_name", album.getBucketName());
                cv.put("create_time", Long.valueOf(album.getDateTaken()));
                cv.put("cover_path", album.getCoverPath());
                cv.put("image_sort_type", Integer.valueOf(album.getImageSortType()));
                cv.put("image_sort_desc", Integer.valueOf(album.isImageSortDesc() ? 1 : 0));
                cv.put("sort", Integer.valueOf(i));
                db.insertWithOnConflict("album", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable th) {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
            throw th;
        }
        CursorUtils.closeDatabase(db);
        this.databaseHelper.closeDatabase();
    }

    /**
     * Changes only video_start_time in the row matched by data. String.valueOf turns a null path
     * into the text null, which matches only a row that stores that text.
     */
    public void updateVideoStartTime(ImageEntity entity) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("video_start_time", Integer.valueOf(entity.getVideoStartTime()));
            db.update("hide", cv, "[data] = ?", new String[]{String.valueOf(entity.getData())});
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Rewrites only the four subtitle columns of the row matched by data, the same ones
     * fillImageEntity reads inside its own try.
     */
    public void updateSubtitle(ImageEntity entity) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("subtitle_path", entity.getSubtitlePath());
            cv.put("subtitle_offset", Integer.valueOf(entity.getSubtitleOffset()));
            cv.put("subtitle_position", Integer.valueOf(entity.getSubtitlePosition()));
            cv.put("subtitle_position_offset", Integer.valueOf(entity.getSubtitlePositionOffset()));
            db.update("hide", cv, "[data] = ?", new String[]{String.valueOf(entity.getData())});
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Moves items into or out of trash. true stamps trashTime with the current millisecond time,
     * read again for each row, so stamps in one batch can differ slightly; false sets 0. For
     * example, an item stamped 1700 appears in getTrashImagesByType, and calling again with false
     * returns it to the trashTime = 0 lists.
     */
    public void updateTrashTime(List<ImageEntity> images, boolean trash) {
        SQLiteDatabase db = null;
        try {
            db = this.databaseHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                db.execSQL("UPDATE hide set trashTime = ? where data = ?", new String[]{String.valueOf(trash ? System.currentTimeMillis() : 0), image.getData()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Removes, in one transaction, the hide rows whose data equals each image's path; files on
     * disk are not touched here.
     */
    public void deleteImages(List<ImageEntity> images) {
        SQLiteDatabase db = null;
        try {
            db = this.databaseHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                db.delete("hide", "data = ?", new String[]{image.getData()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Builds the full row for inserts, including data and _id. media_type is 1 when isImage() and
     * 3 otherwise, the codes getMediaTypeSelection filters on. lastModified and the date label are
     * not stored, because fillImageEntity reads lastModified from the file and the label is
     * computed on read.
     */
    public ContentValues toContentValues(ImageEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("_id", Long.valueOf(entity.getId()));
        cv.put("bucketId", Integer.valueOf(entity.getBucketId()));
        cv.put("bucketName", entity.getBucketName());
        cv.put("dateTaken", Long.valueOf(entity.getDateTaken()));
        cv.put("data", entity.getData());
        cv.put("width", Integer.valueOf(entity.getWidth()));
        cv.put("height", Integer.valueOf(entity.getHeight()));
        cv.put("latitude", Double.valueOf(entity.getLatitude()));
        cv.put("longitude", Double.valueOf(entity.getLongitude()));
        cv.put("size", Long.valueOf(entity.getSize()));
        cv.put("location", entity.getLocation());
        cv.put("country", entity.getCountry());
        cv.put("admin_area", entity.getAdminArea());
        cv.put("sub_admin_area", entity.getSubAdminArea());
        cv.put("locality", entity.getLocality());
        cv.put("sub_locality", entity.getSubLocality());
        cv.put("thoroughfare", entity.getThoroughfare());
        cv.put("fullAddress", entity.getFullAddress());
        cv.put("media_type", Integer.valueOf(entity.isImage() ? 1 : 3));
        cv.put("orientation", Integer.valueOf(entity.getOrientation()));
        cv.put("duration", Long.valueOf(entity.getDuration()));
        cv.put("video_start_time", Integer.valueOf(entity.getVideoStartTime()));
        cv.put("collect_time", Long.valueOf(entity.getCollectTime()));
        cv.put("encryptTime", Long.valueOf(entity.getEncryptTime()));
        cv.put("trashTime", Long.valueOf(entity.getTrashTime()));
        cv.put("original_data", entity.getOriginalData());
        cv.put("tempEncryptAlbum", entity.getTempEncryptAlbum());
        cv.put("subtitle_path", entity.getSubtitlePath());
        cv.put("subtitle_offset", Integer.valueOf(entity.getSubtitleOffset()));
        cv.put("subtitle_position", Integer.valueOf(entity.getSubtitlePosition()));
        cv.put("subtitle_position_offset", Integer.valueOf(entity.getSubtitlePositionOffset()));
        cv.put("label", entity.getLabel());
        return cv;
    }

    /**
     * Same columns as toContentValues without data, because saveImage uses this for an update
     * whose WHERE matches on data. The path stays as stored, while _id and every other column are
     * overwritten.
     */
    public ContentValues toUpdateContentValues(ImageEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("_id", Long.valueOf(entity.getId()));
        cv.put("bucketId", Integer.valueOf(entity.getBucketId()));
        cv.put("bucketName", entity.getBucketName());
        cv.put("dateTaken", Long.valueOf(entity.getDateTaken()));
        cv.put("width", Integer.valueOf(entity.getWidth()));
        cv.put("height", Integer.valueOf(entity.getHeight()));
        cv.put("latitude", Double.valueOf(entity.getLatitude()));
        cv.put("longitude", Double.valueOf(entity.getLongitude()));
        cv.put("size", Long.valueOf(entity.getSize()));
        cv.put("location", entity.getLocation());
        cv.put("country", entity.getCountry());
        cv.put("admin_area", entity.getAdminArea());
        cv.put("sub_admin_area", entity.getSubAdminArea());
        cv.put("locality", entity.getLocality());
        cv.put("sub_locality", entity.getSubLocality());
        cv.put("thoroughfare", entity.getThoroughfare());
        cv.put("fullAddress", entity.getFullAddress());
        cv.put("media_type", Integer.valueOf(entity.isImage() ? 1 : 3));
        cv.put("orientation", Integer.valueOf(entity.getOrientation()));
        cv.put("duration", Long.valueOf(entity.getDuration()));
        cv.put("video_start_time", Integer.valueOf(entity.getVideoStartTime()));
        cv.put("collect_time", Long.valueOf(entity.getCollectTime()));
        cv.put("encryptTime", Long.valueOf(entity.getEncryptTime()));
        cv.put("trashTime", Long.valueOf(entity.getTrashTime()));
        cv.put("original_data", entity.getOriginalData());
        cv.put("tempEncryptAlbum", entity.getTempEncryptAlbum());
        cv.put("subtitle_path", entity.getSubtitlePath());
        cv.put("subtitle_offset", Integer.valueOf(entity.getSubtitleOffset()));
        cv.put("subtitle_position", Integer.valueOf(entity.getSubtitlePosition()));
        cv.put("subtitle_position_offset", Integer.valueOf(entity.getSubtitlePositionOffset()));
        cv.put("label", entity.getLabel());
        return cv;
    }

    /**
     * Single delete without a transaction; a path with no row deletes nothing and raises no error.
     */
    public void deleteByPath(String path) {
        try {
            this.databaseHelper.openDatabase().delete("hide", "data = ?", new String[]{path});
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /** The images of the private album named bucketName (MediaSelectPage renames it). */
    public List<ImageEntity> getImagesByBucket(String bucketName) {
        return getAlbumImages(bucketName);
    }

    /**
     * path is compared with tempEncryptAlbum, so callers pass an album name here; date labels are
     * skipped.
     */
    public List<ImageEntity> getAlbumImages(String path) {
        return getAlbumImagesWithDateLabels(path, false);
    }

    /**
     * Lists the live items of one album, newest encryptTime first, with data descending breaking
     * ties so the order is the same between calls. If a failure happens partway through, the rows
     * read so far are still returned.
     */
    public List<ImageEntity> getAlbumImagesWithDateLabels(String path, boolean withDateLabels) {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        DateLabelFormatter dateFormatter = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery("SELECT * from hide WHERE tempEncryptAlbum = ? AND trashTime = 0 ORDER BY encryptTime DESC, data DESC", new String[]{path});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    if (withDateLabels) {
                        // One DateLabelFormatter is built on the first row and reused for the
                        // rest; an empty result builds none.
                        if (dateFormatter == null) {
                            dateFormatter = new DateLabelFormatter(AppContext.getInstance().getContext());
                        }
                        // The label comes from dateTaken, although the list is ordered by
                        // encryptTime.
                        entity.setDateLabel(dateFormatter.formatDate(entity.getDateTaken()));
                    }
                    images.add(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Unlike the other lists, this one keeps trashed rows and items outside any album, and orders
     * by encryptTime only.
     */
    public List<ImageEntity> getAllImages() {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery("SELECT * from hide ORDER BY encryptTime DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    images.add(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Reads every hide row, in no set order, from a database the caller already holds. It ends by
     * passing that database to CursorUtils.endTransaction rather than closing it through
     * databaseHelper.
     */
    public List<ImageEntity> getAllImages(SQLiteDatabase db) {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from hide", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    images.add(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            CursorUtils.endTransaction(db);
        }
        return images;
    }

    /**
     * Builds one summary per album from the live hide rows rather than from the album table, so an
     * album with no live items does not appear.
     */
    public List<GroupEntity> getAlbumSummaries() {
        List<GroupEntity> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // SQLite fills a bare column in a max() query from the row that holds the maximum.
            // data is therefore the path of the album's most recently encrypted live item, and the
            // HAVING test holds for that row; count(_id) counts the album's live items. For items
            // encrypted at 100, 300 and 200, data comes from the 300 row and the count is 3.
            cursor = this.databaseHelper.openDatabase().rawQuery("SELECT tempEncryptAlbum, data, count(_id) from hide WHERE trashTime = 0  GROUP BY tempEncryptAlbum HAVING encryptTime = max(encryptTime) ORDER BY encryptTime DESC, data DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity groupEntity = new GroupEntity();
                    String tempAlbum = cursor.getString(0);
                    // Items with no album fall into a group whose name is null or empty, and that
                    // group is dropped here.
                    if (!TextUtils.isEmpty(tempAlbum)) {
                        groupEntity.setBucketName(tempAlbum);
                        groupEntity.setPath(cursor.getString(1));
                        groupEntity.setAlbumPath(groupEntity.getPath());
                        groupEntity.setCount(cursor.getInt(2));
                        // sort is fixed at -1 for every summary instead of being read from the
                        // album table.
                        groupEntity.setSort(-1);
                        items.add(groupEntity);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return items;
    }

    /**
     * Lists every live item, newest encryptTime first, optionally leaving out those that belong to
     * an album.
     */
    public List<ImageEntity> getImagesExcludingAlbums(boolean excludeAlbumImages) {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery("SELECT * from hide WHERE trashTime = 0 ORDER BY encryptTime DESC, data DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    // Reduces to: keep every row when the flag is false, otherwise only rows whose
                    // tempEncryptAlbum is null or empty.
                    if (!excludeAlbumImages || (excludeAlbumImages && TextUtils.isEmpty(entity.getTempEncryptAlbum()))) {
                        images.add(entity);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Lists the live items whose tempEncryptAlbum equals any of the given album names, newest
     * encryptTime first.
     */
    public List<ImageEntity> getImagesInAlbums(List<GroupEntity> albums) {
        List<ImageEntity> images = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        String[] albumNames = new String[albums.size()];
        int i = 0;
        // Adds one placeholder per album; two albums give (tempEncryptAlbum = ? OR
        // tempEncryptAlbum = ?) with the two names as arguments in the same order.
        while (i < albums.size()) {
            if (i == 0) {
                stringBuilder.append("(tempEncryptAlbum = ?");
            } else {
                stringBuilder.append(" OR tempEncryptAlbum = ?");
            }
            // A null bucket name becomes the text null here and so matches only rows storing that
            // text.
            albumNames[i] = String.valueOf(albums.get(i).getBucketName());
            i++;
        }
        stringBuilder.append(")");
        // Only the placeholder clause is formatted into the SQL, and album names travel as bound
        // arguments. An empty album list leaves the clause as (), the query fails inside the try,
        // and an empty list comes back.
        String sql = String.format("SELECT * from hide WHERE %s AND trashTime = 0 ORDER BY encryptTime DESC", new Object[]{stringBuilder.toString()});
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery(sql, albumNames);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    images.add(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return images;
    }

    /**
     * Lists trash using whatever filter getMediaTypeSelection returns for AppFlags.pendingAction.
     */
    public List<ImageEntity> getTrashImages() {
        return getTrashImagesByType(AppFlags.pendingAction);
    }

    /**
     * Lists items with a positive trashTime, most recently trashed first, narrowed by the fragment
     * from getMediaTypeSelection.
     */
    public List<ImageEntity> getTrashImagesByType(int mediaType) {
        List<ImageEntity> images = new ArrayList<>();
        String sql = String.format("SELECT * from hide WHERE trashTime > 0 %s ORDER BY trashTime DESC", new Object[]{getMediaTypeSelection(mediaType)});
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    fillImageEntity(cursor, entity);
                    images.add(entity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return images;
    }

    /**
     * With CONFLICT_REPLACE, a constraint clash removes the old row and this one takes its place
     * with all of its columns.
     */
    public void insertImage(ImageEntity entity) {
        try {
            this.databaseHelper.openDatabase().insertWithOnConflict("hide", null, toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Plain inserts in one transaction. A row rejected by a constraint makes insert return -1 and
     * is skipped without stopping the batch, so three images with one rejected return 2. An
     * exception sets the count to 0 and skips setTransactionSuccessful.
     */
    public int insertImages(List<ImageEntity> images) {
        SQLiteDatabase db = null;
        int insertedCount = 0;
        try {
            db = this.databaseHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                if (db.insert("hide", null, toContentValues(image)) != -1) {
                    insertedCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            insertedCount = 0;
        } catch (Throwable th) {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
            throw th;
        }
        CursorUtils.closeDatabase(db);
        this.databaseHelper.closeDatabase();
        return insertedCount;
    }

    /**
     * Adds an album row with only its name and the current time. Omitted settings columns take the
     * table's defaults, and a constraint clash replaces the existing row.
     */
    public void createAlbum(String path) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("album_name", path);
            cv.put("create_time", Long.valueOf(System.currentTimeMillis()));
            db.insertWithOnConflict("album", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Batch form of createAlbum, but with plain insert: a row that breaks a constraint returns -1
     * and is skipped, leaving the existing album as it is. Each album gets its own
     * currentTimeMillis reading.
     */
    public void createAlbums(List<GroupEntity> albums) {
        SQLiteDatabase db = null;
        try {
            db = this.databaseHelper.openDatabase();
            db.beginTransaction();
            for (GroupEntity album : albums) {
                ContentValues cv = new ContentValues();
                cv.put("album_name", album.getBucketName());
                cv.put("create_time", Long.valueOf(System.currentTimeMillis()));
                db.insert("album", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } catch (Throwable th) {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
            throw th;
        }
        CursorUtils.closeDatabase(db);
        this.databaseHelper.closeDatabase();
    }

    /**
     * Reads every album settings row in the database's own order, including albums with no items.
     * image_sort_desc is true only when the stored value is exactly 1.
     */
    public ArrayList<GroupEntity> getAllAlbums() {
        ArrayList<GroupEntity> groupEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.databaseHelper.openDatabase().rawQuery("SELECT * FROM album ", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupEntity groupEntity = new GroupEntity();
                    groupEntity.setBucketName(cursor.getString(cursor.getColumnIndex("album_name")));
                    groupEntity.setDateTaken(cursor.getLong(cursor.getColumnIndex("create_time")));
                    groupEntity.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_path")));
                    groupEntity.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                    groupEntity.setImageSortType(cursor.getInt(cursor.getColumnIndex("image_sort_type")));
                    groupEntity.setImageSortDesc(cursor.getInt(cursor.getColumnIndex("image_sort_desc")) == 1);
                    groupEntities.add(groupEntity);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
            this.databaseHelper.closeDatabase();
        }
        return groupEntities;
    }

    /**
     * Renames only the album settings row; hide rows keep their tempEncryptAlbum text, which
     * moveImagesToAlbum changes per item.
     */
    public void renameAlbum(GroupEntity group, String newName) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("album_name", newName);
            db.update("album", cv, "[album_name] = ?", new String[]{group.getBucketName()});
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * When the fallback update matches no row by data, nothing changes. Unlike most methods here,
     * exceptions are passed to Logger when it is enabled.
     */
    public void saveImage(ImageEntity entity) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues contentValues = toContentValues(entity);
            // Insert fails for an existing row, which is then updated instead
            if (db.insert("hide", null, contentValues) == -1) {
                db.update("hide", toUpdateContentValues(entity), "[data] = ?", new String[]{entity.getData()});
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.print("HideDBManager", e.getMessage());
            }
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    /**
     * Sets tempEncryptAlbum on each item's row in one transaction and returns true when at least
     * one row changed. Paths with no row count for nothing, so moving two images where only one
     * path is stored returns true. An exception resets the count, so the result is false.
     */
    public boolean moveImagesToAlbum(List<ImageEntity> images, String toAlbumName) {
        int updatedCount = 0;
        SQLiteDatabase db = null;
        try {
            db = this.databaseHelper.openDatabase();
            db.beginTransaction();
            for (ImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("tempEncryptAlbum", toAlbumName);
                if (db.update("hide", values, "[data] = ?", new String[]{String.valueOf(image.getData())}) > 0) {
                    updatedCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updatedCount = 0;
        } catch (Throwable th) {
            CursorUtils.closeDatabase(db);
            this.databaseHelper.closeDatabase();
            throw th;
        }
        CursorUtils.closeDatabase(db);
        this.databaseHelper.closeDatabase();
        return updatedCount > 0;
    }

    /**
     * Stores the given orientation together with whatever width and height the entity currently
     * holds, all in the row matched by data.
     */
    public void updateOrientation(ImageEntity entity, int orientation) {
        try {
            SQLiteDatabase db = this.databaseHelper.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("orientation", Integer.valueOf(orientation));
            cv.put("width", Integer.valueOf(entity.getWidth()));
            cv.put("height", Integer.valueOf(entity.getHeight()));
            db.update("hide", cv, "[data] = ?", new String[]{String.valueOf(entity.getData())});
        } catch (Exception e) {
        } finally {
            this.databaseHelper.closeDatabase();
        }
    }

    // Names AlbumHelper reads the vault by.
    public List<ImageEntity> queryAllImages() {
        // Same result as getAllImages(), so trashed rows are included.
        return getAllImages();
    }

    /**
     * Summaries come from hide rows through getAlbumSummaries, not from the album table.
     */
    public List<GroupEntity> queryHiddenAlbums() {
        return getAlbumSummaries();
    }

    /**
     * Reads the album settings table through getAllAlbums, so albums with no items are included.
     */
    public List<GroupEntity> queryAlbumSettings() {
        return getAllAlbums();
    }
}
