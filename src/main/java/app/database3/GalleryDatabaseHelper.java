/*
 * Owns the "gallery.db" database at schema version 3, holding a hide table of media rows and an
 * album table. On first creation it builds both tables, then copies every row from the ".db"
 * database kept by GalleryDbHelper, opened through DataDirContext, into the new hide table. Later
 * opens at an older version add the label and video_start_time columns through executeSql, which
 * ignores a column that already exists.
 */
package app.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import util.AppContext;

public class GalleryDatabaseHelper extends DatabaseHelper {
    public GalleryDatabaseHelper(Context context) {
        super(context, "gallery.db", null, 3);
    }

    private void createHideTable(SQLiteDatabase database) {
        // This layout already carries label and video_start_time, so a freshly created database
        // never needs the upgrade steps.
        database.execSQL("CREATE TABLE IF NOT EXISTS hide ( "
                + " _id INTEGER DEFAULT 0, "
                + " bucketId  INTEGER DEFAULT 0, "
                + " bucketName TEXT, "
                + " dateTaken INTEGER NOT NULL, "
                + " data TEXT UNIQUE NOT NULL, "
                + " width INTEGER DEFAULT 0, "
                + " height INTEGER DEFAULT 0, "
                + " longitude REAL DEFAULT 0, "
                + " latitude REAL DEFAULT 0, "
                + " size INTEGER DEFAULT 0, "
                + " location TEXT, "
                + " country TEXT, "
                + " admin_area TEXT, "
                + " sub_admin_area TEXT, "
                + " locality TEXT, "
                + " sub_locality TEXT, "
                + " thoroughfare TEXT, "
                + " fullAddress TEXT, "
                + " media_type INTEGER DEFAULT 1, "
                + " orientation INTEGER DEFAULT 0, "
                + " duration INTEGER DEFAULT 0, "
                + " video_start_time INTEGER DEFAULT 0, "
                + " collect_time INTEGER DEFAULT 0, "
                + " encryptTime INTEGER DEFAULT 0, "
                + " trashTime INTEGER DEFAULT 0, "
                + " original_data TEXT, "
                + " tempEncryptAlbum TEXT, "
                + " subtitle_path TEXT, "
                + " subtitle_offset integer default 0, "
                + " subtitle_position integer default 0, "
                + " subtitle_position_offset integer default 0, "
                + " label TEXT "
                + ")");
    }

    private void createAlbumTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS album ( "
                + " album_name TEXT UNIQUE NOT NULL, "
                + " create_time INTEGER DEFAULT 0, "
                + " cover_path TEXT , "
                + " sort INTEGER DEFAULT 9999, "
                + " image_sort_type INTEGER DEFAULT 0, "
                + " image_sort_desc INTEGER DEFAULT 0"
                + ")");
    }

    private void importLegacyImages(SQLiteDatabase database) {
        // Opening GalleryDbHelper this way may itself run that helper's onCreate or onUpgrade
        // before its rows are read.
        SQLiteDatabase db = new GalleryDbHelper(new DataDirContext(AppContext.getInstance().getContext())).getWritableDatabase();
        List<ImageEntity> images;
        try {
            images = HideDbManager.getInstance().getAllImages(db);
        } finally {
            // The source database is closed even if reading throws, and before any write to the
            // target.
            db.close();
        }
        if (!images.isEmpty()) {
            try {
                database.beginTransaction();
                for (ImageEntity entity : images) {
                    // CONFLICT_REPLACE means a second row with the same unique data path
                    // overwrites the first instead of failing.
                    database.insertWithOnConflict("hide", null, HideDbManager.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
                }
                // If any insert throws, this mark is skipped and the exception swallowed, so
                // endTransaction rolls back every row copied so far; the table stays empty but
                // onCreate still completes.
                database.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createHideTable(database);
        createAlbumTable(database);
        importLegacyImages(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // For example, a stored version of 1 runs both steps; a stored version of 2 runs only the
        // video_start_time step.
        if (oldVersion < 2) {
            executeSql(database, "alter table hide add label TEXT");
        }
        if (oldVersion < 3) {
            executeSql(database, "alter table hide add column video_start_time  INTEGER DEFAULT 0");
        }
    }
}
