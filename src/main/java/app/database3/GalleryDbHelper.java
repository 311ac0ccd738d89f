/*
 * Owns the ".db" media database at schema version 7, with a hide table of media rows and an album
 * table of album settings. On creation it builds the hide table, fills it from LegacyImageSource
 * and then from an older database in the hide folder read through HideDbHelper, and only
 * afterwards creates the album table. onUpgrade applies, in order, each step above the stored
 * version, using executeSql so a repeated or inapplicable column change does not stop later steps.
 */
package app.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.gallery.ui.StoragePaths;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;

import legacy.LegacyImageSource;
import util.AppContext;
import app.util.CursorUtils;

public class GalleryDbHelper extends DatabaseHelper {
    public GalleryDbHelper(Context context) {
        super(context, ".db", null, 7);
    }

    private void createHideTable(SQLiteDatabase database) {
        // Unlike the table in GalleryDatabaseHelper, this layout has no label or video_start_time
        // column.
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
                + " collect_time INTEGER DEFAULT 0, "
                + " encryptTime INTEGER DEFAULT 0, "
                + " trashTime INTEGER DEFAULT 0, "
                + " original_data TEXT, "
                + " tempEncryptAlbum TEXT, "
                + " subtitle_path TEXT, "
                + " subtitle_offset integer default 0, "
                + " subtitle_position integer default 0, "
                + " subtitle_position_offset integer default 0"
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
        List<ImageEntity> images = LegacyImageSource.loadImages();
        if (!images.isEmpty()) {
            try {
                database.beginTransaction();
                for (ImageEntity entity : images) {
                    // A plain insert returns -1 for a row whose data path is already present, so
                    // such a duplicate is skipped without ending the loop.
                    database.insert("hide", null, HideDbManager.getInstance().toContentValues(entity));
                }
                // Any exception leaves the transaction unmarked, so endTransaction rolls back
                // every row from this import.
                database.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                CursorUtils.endTransaction(database);
            }
        }
    }

    private void importFromExternalDb(SQLiteDatabase database) {
        // The check looks for the hide folder path with ".db" appended; when nothing is there the
        // step ends and no helper is opened.
        String dbPath = StoragePaths.getHideDirPath() + ".db";
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            return;
        }
        // Opening through HideDbHelper may create or upgrade that database to its version 2 layout
        // before its rows are read.
        SQLiteDatabase db = new HideDbHelper(new DefaultDatabaseContext(AppContext.getInstance().getContext())).getWritableDatabase();
        List<ImageEntity> images = HideDbManager.getInstance().getAllImages(db);
        db.close();
        if (!images.isEmpty()) {
            try {
                database.beginTransaction();
                for (ImageEntity entity : images) {
                    // CONFLICT_REPLACE lets a row from the older database overwrite a legacy row
                    // with the same unique data path, so the older database's copy wins.
                    database.insertWithOnConflict("hide", null, HideDbManager.getInstance().toContentValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                CursorUtils.endTransaction(database);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createHideTable(database);
        importLegacyImages(database);
        importFromExternalDb(database);
        // Exceptions inside either import are swallowed, so the album table is still created when
        // an import fails.
        createAlbumTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            executeSql(database, "alter table hide add column media_type INTEGER DEFAULT 1 ");
            // Rows that HideDbHelper marked with fileInfoType 1, meaning entity.isImage() was
            // false, get media_type 3; if fileInfoType is absent, executeSql swallows the no such
            // column error.
            executeSql(database, "UPDATE hide SET media_type = 3 WHERE fileInfoType = 1 ");
        }
        if (oldVersion < 3) {
            executeSql(database, "alter table hide add column collect_time INTEGER DEFAULT 0 ");
        }
        if (oldVersion < 4) {
            executeSql(database, "alter table hide add column original_data Text ");
        }
        if (oldVersion < 5) {
            // CREATE TABLE IF NOT EXISTS leaves an album table that already exists untouched.
            createAlbumTable(database);
        }
        if (oldVersion < 6) {
            executeSql(database, "alter table hide add subtitle_path TEXT");
            executeSql(database, "alter table hide add subtitle_offset integer default 0");
            executeSql(database, "alter table hide add subtitle_position integer default 0");
            executeSql(database, "alter table hide add subtitle_position_offset integer default 0");
        }
        // For example, a stored version of 5 runs only the version 6 and 7 steps: the four
        // subtitle columns, then the two album sort columns.
        if (oldVersion < 7) {
            executeSql(database, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            executeSql(database, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }
    }
}
