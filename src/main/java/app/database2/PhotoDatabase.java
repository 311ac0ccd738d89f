/*
 * Stores gallery image records in a SQLite table named photo and reads them back as image lists or
 * as folder groups. A single lazily created instance wraps a DatabaseHelper. Each method that
 * touches the table opens the database through it and calls closeDatabase in a finally block, so
 * every open is paired with a close even when a query throws. Writes go through toContentValues
 * and reads go through cursorToImage, which map the same seven columns in opposite directions.
 * Failures are logged and swallowed, so readers return whatever they collected before the error
 * and writers return without signalling anything.
 */
package app.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.res.StringIds2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import config.GridSpacingUtils;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tools.LayoutDirection;
import util.ListUtils;

import util.AppContext;
import app.util.CursorUtils;
import util.Logger;

public class PhotoDatabase {

    private static final String TAG = "d";
    private static PhotoDatabase instance;
    private final DatabaseHelper dbManager;

    /**
     * Private, so instances come only from getInstance; the helper is built from the context
     * AppContext holds at the first call.
     */
    private PhotoDatabase() {
        DbConfig config = new DbConfig(AppContext.getInstance().getContext());
        dbManager = new DatabaseHelper(config);
    }

    /**
     * Maps an entity to the column values of one photo row. The error flag is stored as the
     * integer 1 or 0, and cursorToImage turns it back into a boolean by comparing it with 1.
     */
    private ContentValues toContentValues(ImageEntity imageEntity) {
        ContentValues cv = new ContentValues();

        cv.put("_id", imageEntity.getId());
        cv.put("_data", imageEntity.getPath());
        cv.put("date_taken", imageEntity.getDateTaken());
        cv.put("last_modify", imageEntity.getLastModify());
        cv.put("bucket_id", imageEntity.getBucketId());
        cv.put("bucket_name", imageEntity.getBucketName());
        cv.put("is_error", imageEntity.isError() ? 1 : 0);

        return cv;
    }

    /**
     * Creates the single instance on the first call. The null check is repeated inside the lock so
     * two threads that both pass the outer check do not each construct one.
     */
    public static PhotoDatabase getInstance() {
        if (instance == null) {
            synchronized (PhotoDatabase.class) {
                if (instance == null) {
                    instance = new PhotoDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an entity from the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, and every caller catches and logs it. A
     * stored is_error of 1 becomes true; any other value becomes false.
     */
    private static ImageEntity cursorToImage(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("date_taken"));
        long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("last_modify"));
        int bucketId = cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id"));
        String bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_name"));
        int isError = cursor.getInt(cursor.getColumnIndexOrThrow("is_error"));

        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setId(id);
        imageEntity.setPath(path);
        imageEntity.setDateTaken(dateTaken);
        imageEntity.setLastModify(dateModified);
        imageEntity.setBucketId(bucketId);
        imageEntity.setBucketName(bucketName);
        imageEntity.setError(isError == 1);

        return imageEntity;
    }

    /**
     * Deletes every row inside a transaction. endTransaction in finally commits only if
     * setTransactionSuccessful was reached; otherwise the delete is rolled back. The db null check
     * covers a failure in openDatabase itself.
     */
    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbManager.openDatabase();
            db.beginTransaction();
            db.delete("photo", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbManager.closeDatabase();
        }
    }

    /**
     * Deletes the rows whose _data column equals each entity's path, all in one transaction, so if
     * any delete throws, none of them are kept. A path with no matching row deletes nothing, and
     * an empty list commits an empty transaction.
     */
    public void deleteByPaths(List<ImageEntity> paths) {
        SQLiteDatabase db = null;
        try {
            db = dbManager.openDatabase();
            db.beginTransaction();
            for (ImageEntity path : paths) {
                db.delete("photo", "_data = ?", new String[]{path.getPath()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbManager.closeDatabase();
        }
    }

    /**
     * Inserts one row without a transaction. With CONFLICT_REPLACE, a row that collides on a
     * uniqueness constraint replaces the existing row instead of failing.
     */
    public void insertImage(ImageEntity imageEntity) {
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            db.insertWithOnConflict("photo", null, toContentValues(imageEntity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * Batch form of insertImage. All rows go into one transaction, so the batch is applied whole
     * or not at all. When ListUtils.isEmpty reports the list empty, the method returns without
     * opening the database.
     */
    public void insertImages(List<ImageEntity> images) {
        if (!ListUtils.isEmpty(images)) {
            SQLiteDatabase db = null;
            try {
                db = dbManager.openDatabase();
                db.beginTransaction();
                for (ImageEntity image : images) {
                    db.insertWithOnConflict("photo", null, toContentValues(image), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.d(TAG, e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                dbManager.closeDatabase();
            }
        }
    }

    /**
     * Rows are read ordered by bucket_id and then newest date_taken first, so each bucket forms
     * one contiguous run, and a group closes whenever the bucket id changes. Because the first
     * kept row of a run is the newest, the group's path is that bucket's most recent image. The
     * count is incremented once for each kept row in the run.
     */
    public List<GroupEntity> getGroups() {
        List<GroupEntity> groups = new ArrayList<>();
        List<GroupEntity> cameraGroups = new ArrayList<>();
        List<GroupEntity> screenshotGroups = new ArrayList<>();
        List<GroupEntity> downloadGroups = new ArrayList<>();

        Cursor cursor = null;
        GroupEntity currentGroup = null;

        try {
            SQLiteDatabase db = dbManager.openDatabase();
            String sql = "SELECT * FROM photo ORDER BY [bucket_id] DESC , [date_taken] DESC";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = cursorToImage(cursor);

                    // Error rows are skipped before the run check, so a bucket whose rows are all
                    // flagged produces no group at all.
                    if (image.isError()) {
                        continue;
                    }

                    if (currentGroup == null) {
                        currentGroup = new GroupEntity();
                        currentGroup.setBucketId(image.getBucketId());
                        currentGroup.setBucketName(image.getBucketName());
                        currentGroup.setPath(image.getPath());
                        currentGroup.setCount(currentGroup.getCount() + 1);
                    } else if (currentGroup.getBucketId() == image.getBucketId()) {
                        currentGroup.setCount(currentGroup.getCount() + 1);
                    } else {
                        // On a bucket change, the finished group goes into the camera, screenshots
                        // or download list by case-insensitive name, or into the general list, and
                        // a new group starts from this row. For example, kept rows with bucket ids
                        // 9, 9, 5 close a group of count 2 for bucket 9 when the row for 5
                        // arrives.
                        if (currentGroup.getBucketName().equalsIgnoreCase("camera")) {
                            cameraGroups.add(currentGroup);
                        } else if (currentGroup.getBucketName().equalsIgnoreCase("screenshots")) {
                            screenshotGroups.add(currentGroup);
                        } else if (currentGroup.getBucketName().equalsIgnoreCase("download")) {
                            downloadGroups.add(currentGroup);
                        } else {
                            groups.add(currentGroup);
                        }
                        currentGroup = new GroupEntity();
                        currentGroup.setBucketId(image.getBucketId());
                        currentGroup.setBucketName(image.getBucketName());
                        currentGroup.setPath(image.getPath());
                        currentGroup.setCount(currentGroup.getCount() + 1);
                    }
                }

                // The loop closes a group only when the next bucket begins, so the last run is
                // routed here. currentGroup is null only when no non-error row was read.
                if (currentGroup != null) {
                    if (currentGroup.getBucketName().equalsIgnoreCase("camera")) {
                        cameraGroups.add(currentGroup);
                    } else if (currentGroup.getBucketName().equalsIgnoreCase("screenshots")) {
                        screenshotGroups.add(currentGroup);
                    } else if (currentGroup.getBucketName().equalsIgnoreCase("download")) {
                        downloadGroups.add(currentGroup);
                    } else {
                        groups.add(currentGroup);
                    }
                }
            }

        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            CursorUtils.closeQuietly(cursor);
            dbManager.closeDatabase();
        }

        // Only the general groups are sorted, by bucket name ignoring case; the comparator maps
        // compareToIgnoreCase to -1, 0 or 1. Collections.sort is stable, so groups with equal
        // names keep their bucket_id descending order.
        Collections.sort(groups, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity lhs, GroupEntity rhs) {
                String leftName = lhs.getBucketName();
                String rightName = rhs.getBucketName();
                if (leftName.compareToIgnoreCase(rightName) < 0) {
                    return -1;
                } else if (leftName.compareToIgnoreCase(rightName) == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // Entries are inserted at index 0 in reverse of their final order. Trace with one camera
        // group and general groups B and A: sorting gives [A, B]; without the permission, the
        // other entry and then the Photos entry (when that app is installed) give [Photos, other,
        // A, B]; the download, screenshots and camera lists are then prepended; and all images
        // goes first, ending as [all images, camera, Photos, other, A, B].
        if (!GridSpacingUtils.hasPermission(AppContext.getInstance().getContext(), 1)) {
            GroupEntity otherGroup = new GroupEntity();
            // Bucket id 11 is not a folder read from the table; MultiFitPanel's group click opens
            // another source for it.
            otherGroup.setBucketId(11);
            otherGroup.setBucketName(AppContext.getInstance().getContext().getString(StringIds2.group_other));
            groups.add(0, otherGroup);

            if (LayoutDirection.isAppInstalled(AppContext.getInstance().getContext(), "com.google.android.apps.photos")) {
                GroupEntity googlePhotosGroup = new GroupEntity();
                // Bucket id -1 likewise marks an entry whose click opens the Google Photos app
                // rather than a folder.
                googlePhotosGroup.setBucketId(-1);
                googlePhotosGroup.setBucketName(AppContext.getInstance().getContext().getString(StringIds2.google_photos));
                groups.add(0, googlePhotosGroup);
            }
        }

        groups.addAll(0, downloadGroups);
        groups.addAll(0, screenshotGroups);
        groups.addAll(0, cameraGroups);

        GroupEntity allImagesGroup = new GroupEntity();
        // Bucket id 14 marks the synthetic group that shows every image; no count or path is set
        // on it here.
        allImagesGroup.setBucketId(14);
        allImagesGroup.setBucketName(AppContext.getInstance().getContext().getString(StringIds2.group_all_images));
        groups.add(0, allImagesGroup);

        return groups;
    }

    /**
     * Returns every row, newest first. With skipError false, rows flagged as errors are included,
     * unlike getGroups and getImagesByGroup, which always drop them.
     */
    public List<ImageEntity> getImages(boolean skipError) {
        List<ImageEntity> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            String sql = "SELECT * FROM photo ORDER BY [date_taken] DESC";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = cursorToImage(cursor);
                    if (skipError && image.isError()) {
                        continue;
                    }
                    images.add(image);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            CursorUtils.closeQuietly(cursor);
            dbManager.closeDatabase();
        }
        return images;
    }

    /**
     * Reads one bucket's rows, newest first, matching on bucket_id only, so the group's name and
     * path play no part. Error rows are always dropped.
     */
    public List<ImageEntity> getImagesByGroup(GroupEntity entity) {
        List<ImageEntity> images = new ArrayList<>();
        String[] args = {String.valueOf(entity.getBucketId())};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            String sql = "SELECT * FROM photo WHERE bucket_id = ? ORDER BY [date_taken] DESC";
            cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity image = cursorToImage(cursor);
                    if (image.isError()) {
                        continue;
                    }
                    images.add(image);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            CursorUtils.closeQuietly(cursor);
            dbManager.closeDatabase();
        }

        return images;
    }
}
