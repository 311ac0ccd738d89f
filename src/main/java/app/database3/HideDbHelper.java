/*
 * Defines the older ".db" media database at schema version 2, whose hide table stores the media
 * kind in fileInfoType rather than media_type and carries extra columns such as title, mimeType
 * and artist. On creation it builds that table and copies in the images from LegacyImageSource. It
 * extends SQLiteOpenHelper directly, so its upgrade statements run through execSQL and any SQL
 * error there propagates. GalleryDbHelper opens it only to read its rows.
 */
package app.database3;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import legacy.LegacyImageSource;
import app.util.CursorUtils;

public class HideDbHelper extends SQLiteOpenHelper {

    public HideDbHelper(Context context) {
        // The name ".db" is resolved by whatever context wraps this helper; GalleryDbHelper
        // supplies DefaultDatabaseContext.
        super(context, ".db", null, 2);
    }

    private void createHideTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS hide ( "
                + " _id INTEGER DEFAULT 0, "
                + " bucketId  INTEGER DEFAULT 0, "
                + " bucketName TEXT, "
                + " title TEXT, "
                + " displayName TEXT, "
                + " mimeType TEXT, "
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
                + " fileInfoType INTEGER DEFAULT 1, "
                + " orientation INTEGER DEFAULT 0, "
                + " duration INTEGER DEFAULT 0, "
                + " resolution TEXT, "
                + " bookmark TEXT, "
                + " isPrivate TEXT, "
                + " dateAdded INTEGER DEFAULT 0, "
                + " albumId INTEGER DEFAULT 0, "
                + " album TEXT, "
                + " artist TEXT, "
                + " genres TEXT, "
                + " folderPath TEXT, "
                + " encryptTime INTEGER DEFAULT 0, "
                + " trashTime INTEGER DEFAULT 0, "
                + " recentPlayTime INTEGER DEFAULT 0, "
                + " rememberTime INTEGER DEFAULT 0, "
                + " isEncryptFile INTEGER DEFAULT 0, "
                + " tempEncryptAlbum TEXT"
                + ")");
    }

    private void importLegacyImages(SQLiteDatabase database) {
        List<ImageEntity> images = LegacyImageSource.loadImages();
        if (!images.isEmpty()) {
            try {
                database.beginTransaction();
                for (ImageEntity entity : images) {
                    ContentValues cv = HideDbManager.getInstance().toContentValues(entity);
                    // This put replaces any fileInfoType from toContentValues: 0 for an image, 1
                    // otherwise, the value GalleryDbHelper later maps to media_type 3.
                    cv.put("fileInfoType", entity.isImage() ? 0 : 1);
                    // A row whose data path is already present makes insert return -1 and is
                    // skipped.
                    database.insert("hide", null, cv);
                }
                // An exception skips this mark, so endTransaction discards the whole import.
                database.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                CursorUtils.endTransaction(database);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHideTable(db);
        importLegacyImages(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a stored version of 1 reaches the column additions below; version 2 already has
        // them from createHideTable.
        if (oldVersion >= 2) {
            return;
        }
        // Unlike executeSql, a column that already exists makes execSQL throw here and stops the
        // remaining additions.
        db.execSQL("alter table hide add column country TEXT");
        db.execSQL("alter table hide add column admin_area TEXT");
        db.execSQL("alter table hide add column sub_admin_area TEXT");
        db.execSQL("alter table hide add column locality TEXT");
        db.execSQL("alter table hide add column sub_locality TEXT");
        db.execSQL("alter table hide add column thoroughfare TEXT");
    }
}
