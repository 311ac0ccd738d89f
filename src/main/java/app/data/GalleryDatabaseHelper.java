/*
 * Defines and migrates the SQLite schema for the gallery's image, album and app tables.
 * SQLiteOpenHelper opens the database with write-ahead logging. On a fresh install it builds all
 * three tables with the current full schema; on an older install it runs onUpgrade, which applies,
 * in ascending order, every numbered step whose threshold is above the stored version. Album
 * column names are read once per upgrade into columnNames, so some album columns are added only
 * when missing. Most statements go through execSafely, so one failing ALTER does not stop the
 * later steps. Some steps also rewrite stored album paths and remap sort preferences in
 * AppPreferences.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.gallery.ui.AppPreferences;

import com.prisario.gallery.entity.GroupEntity;

import app.res.StringIds2;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.AlbumHelper;

import util.AppContext;
import app.util.CursorUtils;

public class GalleryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Snapshot of the album table's column names, filled by loadAlbumColumns before the album
     * ALTER steps. It is not refreshed when those steps add columns, and it stays null until
     * onUpgrade runs.
     */
    private List<String> columnNames;

    public GalleryDatabaseHelper(Context context) {
        // Version 17 matches the last step in onUpgrade (oldVersion < 17). SQLiteOpenHelper calls
        // onCreate for a new file, and calls onUpgrade with the stored version when that version
        // is lower.
        super(context, "gallery.db", null, 17);
    }

    private void loadAlbumColumns(SQLiteDatabase database) {
        columnNames = new ArrayList<>();
        // Selecting all columns with no filter gives a cursor whose column names come from the
        // table definition, so they are read even when the table has no rows. The table must
        // already exist, or the query throws.
        Cursor cursor = database.query("album", null, null, null, null, null, null);
        if (cursor != null) {
            int columns = cursor.getColumnCount();
            for (int i = 0; i < columns; i++) {
                columnNames.add(cursor.getColumnName(i));
            }
            cursor.close();
        }
    }

    /**
     * Runs one statement and discards any failure, such as an ALTER for a column that is already
     * present, so the upgrade goes on to the next step.
     */
    private void execSafely(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure is called for each connection before onCreate or onUpgrade, so write-ahead
        // logging is on from the first statement.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The CREATE statements already hold every column the upgrade steps add, so a fresh
        // database opened at version 17 does not go through onUpgrade.
        createImageTable(database);
        createAlbumTable(database);
        createAppTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Databases below version 2 have no album table, and it must exist before loadAlbumColumns
        // queries it. A table created here already has the full current column set.
        if (oldVersion < 2) {
            createAlbumTable(database);
        }

        // The snapshot is taken after the album table exists and before any album ALTER, so the
        // contains checks below see the pre-upgrade columns.
        loadAlbumColumns(database);

        if (oldVersion < 3) {
            // Each step is gated only by oldVersion. Upgrading from version 12, for example, skips
            // every block up to oldVersion < 13, then runs the steps for 13 through 17 in order.
            execSafely(database, "alter table image add column delete_time INTEGER DEFAULT 0");
        }
        // fixAlbumTypes is called only when this step adds the type column, and it receives the
        // database being upgraded.
        if (oldVersion < 3 && !columnNames.contains("type")) {
            execSafely(database, "alter table album add column type INTEGER DEFAULT 0");
            ImageDatabase.getInstance().fixAlbumTypes(database);
        }
        if (oldVersion < 5) {
            execSafely(database, "alter table image add column full_address TEXT DEFAULT 'unknow_address'");
        }
        if (oldVersion < 6) {
            execSafely(database, "alter table image add column exclude_time INTEGER DEFAULT 0");
        }
        if (oldVersion < 7) {
            execSafely(database, "alter table image add column address_country TEXT");
            execSafely(database, "alter table image add column address_admin_area TEXT");
            execSafely(database, "alter table image add column address_sub_admin_area TEXT");
            execSafely(database, "alter table image add column address_locality TEXT");
            execSafely(database, "alter table image add column address_sub_locality TEXT");
            execSafely(database, "alter table image add column address_thoroughfare TEXT");
        }
        if (oldVersion < 8) {
            // These album columns are added only if the snapshot lacks them. This avoids a failed
            // ALTER on an album table that createAlbumTable built with every column.
            if (!columnNames.contains("default_sort")) {
                execSafely(database, "alter table album add column default_sort TEXT");
            }
            if (!columnNames.contains("cover_path")) {
                execSafely(database, "alter table album add column cover_path TEXT");
            }
            // A stored album sort type of 0 is remapped to 4; any other value is left unchanged.
            if (AppPreferences.getInstance().getAlbumSortType() == 0) {
                AppPreferences.getInstance().setAlbumSortType(4);
            }
        }
        if (oldVersion < 9) {
            execSafely(database, "alter table image add column media_id INTEGER DEFAULT 0");
            // Album rows saved under either the English literal or the localized string are
            // repointed to the AlbumHelper directory. sqlEscapeString quotes and escapes both
            // values, so a localized name containing an apostrophe still forms valid SQL. If a row
            // already has the target path, the UNIQUE album_path constraint makes the update fail,
            // and execSafely ignores that failure.
            execSafely(database, "update album set album_path = " + DatabaseUtils.sqlEscapeString(AlbumHelper.screenshotDir) + " where album_path = 'Screenshots' OR album_path = " + DatabaseUtils.sqlEscapeString(AppContext.getInstance().getContext().getString(StringIds2.screenshots)));
            execSafely(database, "update album set album_path = " + DatabaseUtils.sqlEscapeString(AlbumHelper.picturesDir) + " where album_path = 'Collages' OR album_path = " + DatabaseUtils.sqlEscapeString(AppContext.getInstance().getContext().getString(StringIds2.collages)));
            execSafely(database, "update album set album_path = " + DatabaseUtils.sqlEscapeString(AlbumHelper.downloadDir) + " where album_path = 'Download' OR album_path = " + DatabaseUtils.sqlEscapeString(AppContext.getInstance().getContext().getString(StringIds2.download)));

            // Runs after the Collages rows have been moved to picturesDir above, so it reads that
            // row's ordering when creating the collage album.
            updateCollageAlbum(database);
        }
        if (oldVersion < 10) {
            // Sort type 3 is remapped to 7 in both the album and other-album sort preferences;
            // other values are untouched.
            if (AppPreferences.getInstance().getAlbumSortType() == 3) {
                AppPreferences.getInstance().setAlbumSortType(7);
            }
            if (AppPreferences.getInstance().getOtherAlbumSortType() == 3) {
                AppPreferences.getInstance().setOtherAlbumSortType(7);
            }
        }
        if (oldVersion < 11) {
            if (!columnNames.contains("photo_album_sort")) {
                execSafely(database, "alter table album add column photo_album_sort INTEGER DEFAULT 9999");
            }
            if (!columnNames.contains("video_album_sort")) {
                execSafely(database, "alter table album add column video_album_sort INTEGER DEFAULT 9999");
            }
            if (!columnNames.contains("pin_time")) {
                execSafely(database, "alter table album add column pin_time INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 12) {
            // These statements omit the COLUMN keyword, which SQLite treats as optional in ALTER
            // TABLE ADD.
            execSafely(database, "alter table image add subtitle_path TEXT");
            execSafely(database, "alter table image add subtitle_offset integer default 0");
            execSafely(database, "alter table image add subtitle_position integer default 0");
            execSafely(database, "alter table image add subtitle_position_offset integer default 0");
        }

        if (oldVersion < 13) {
            // IF NOT EXISTS makes this step a no-op when the app table is already present.
            createAppTable(database);
        }

        if (oldVersion < 14) {
            // These album steps are not checked against columnNames. On a table that already has
            // the columns, the ALTER fails and execSafely moves on.
            execSafely(database, "alter table album add column image_sort_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column image_sort_desc INTEGER DEFAULT 0");
        }

        if (oldVersion < 15) {
            execSafely(database, "alter table image add label TEXT");
        }
        if (oldVersion < 16) {
            execSafely(database, "alter table album add column album_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column bucket_id  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column create_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column modify_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_type  INTEGER DEFAULT 0");
            execSafely(database, "alter table album add column group_parent INTEGER DEFAULT 0");
        }
        if (oldVersion < 17) {
            execSafely(database, "alter table image add column video_start_time  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_finger  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_gray_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_red_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_green_avg  INTEGER DEFAULT 0");
            execSafely(database, "alter table image add column similar_blue_avg  INTEGER DEFAULT 0");
        }
    }


    private void createImageTable(SQLiteDatabase db) {
        // _data is unique and compared case-insensitively, so two paths that differ only in letter
        // case count as the same image. _time and last_modify have no default and must be supplied
        // on every insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS image (" +
                "  _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "media_id INTEGER DEFAULT 0, " +
                "  _data TEXT UNIQUE NOT NULL COLLATE NOCASE, " +
                "  _size INTEGER DEFAULT 0, " +
                "  _time INTEGER NOT NULL, " +
                "  last_modify INTEGER NOT NULL, " +
                "  longitude REAL DEFAULT 0, " +
                "  latitude REAL DEFAULT 0, " +
                "  address_country TEXT, " +
                "  address_admin_area TEXT, " +
                "  address_sub_admin_area TEXT, " +
                "  address_locality TEXT, " +
                "  address_sub_locality TEXT, " +
                "  address_thoroughfare TEXT, " +
                "  address TEXT, " +
                "  full_address TEXT, " +
                "  media_type INTEGER DEFAULT 1, " +
                "  bucket_id  INTEGER DEFAULT 0, " +
                "  bucket_name TEXT, " +
                "  orientation INTEGER DEFAULT 0, " +
                "  collect_time INTEGER DEFAULT 0, " +
                "  delete_time INTEGER DEFAULT 0, " +
                "  exclude_time INTEGER DEFAULT 0, " +
                "  width INTEGER DEFAULT 0, " +
                "  height INTEGER DEFAULT 0, " +
                "  duration INTEGER DEFAULT 0, " +
                "  video_start_time INTEGER DEFAULT 0, " +
                "  subtitle_path TEXT, " +
                "  subtitle_offset integer default 0, " +
                "  subtitle_position integer default 0, " +
                "  subtitle_position_offset integer default 0, " +
                "  similar_finger integer default 0, " +
                "  similar_gray_avg integer default 0, " +
                "  similar_red_avg integer default 0, " +
                "  similar_green_avg integer default 0, " +
                "  similar_blue_avg integer default 0, " +
                "  label TEXT" +
                ")");
    }

    private void createAlbumTable(SQLiteDatabase db) {
        // album_path is the UNIQUE key that the path rewrites and the insert-or-replace in
        // updateCollageAlbum rely on. album_name has no default and must be given.
        db.execSQL("CREATE TABLE IF NOT EXISTS album (" +
                "  _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "  album_id INTEGER DEFAULT 0, " +
                "  album_path TEXT UNIQUE NOT NULL, " +
                "  album_name TEXT NOT NULL, " +
                "  bucket_id INTEGER DEFAULT 0, " +
                "  sort INTEGER DEFAULT 9999, " +
                "  image_sort_type INTEGER DEFAULT 0, " +
                "  image_sort_desc INTEGER DEFAULT 0, " +
                "  photo_album_sort INTEGER DEFAULT 9999, " +
                "  video_album_sort INTEGER DEFAULT 9999, " +
                "  default_sort INTEGER DEFAULT 9999, " +
                "  pin_time INTEGER DEFAULT 0, " +
                "  type INTEGER DEFAULT 1, " +
                "  cover_path TEXT, " +
                "  create_time INTEGER DEFAULT 0, " +
                "  modify_time INTEGER DEFAULT 0, " +
                "  group_type INTEGER DEFAULT 0, " +
                "  group_parent INTEGER DEFAULT 0" +
                ")");
    }

    private void createAppTable(SQLiteDatabase db) {
        // package_name is unique, so each package has at most one row, and the two counters
        // default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS app (" +
                "  package_name TEXT UNIQUE NOT NULL, " +
                "  usage_count INTEGER DEFAULT 0, " +
                "  last_time INTEGER DEFAULT 0" +
                ")");
    }

    /**
     * Copies the ordering of the pictures-directory album onto a new or replaced collage album
     * row. It then records in AppPreferences whether any images sit in the pictures bucket.
     */
    private void updateCollageAlbum(SQLiteDatabase database) {
        GroupEntity album = new GroupEntity();

        // picturesDir is escaped and quoted as an SQL string literal. album_path is unique, so at
        // most one row matches; if none does, the entity keeps its initial values.
        String query = "SELECT sort, default_sort, type FROM album WHERE album_path = " + DatabaseUtils.sqlEscapeString(AlbumHelper.picturesDir);
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    album.setSort(cursor.getInt(0));
                    album.setDefaultSort(cursor.getInt(1));
                    album.setAlbumType(cursor.getInt(2));
                }
            }
        } catch (Exception ignore) {
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        try {
            Integer sort = album.getSort();
            Integer defaultSort = album.getDefaultSort();
            Integer type = album.getAlbumType();
            // INSERT OR REPLACE deletes any existing row with the same unique album_path before
            // inserting. A previous collage row is therefore replaced, and its columns not listed
            // here go back to their defaults. The values are bound as arguments rather than
            // concatenated into the SQL.
            database.execSQL("insert or replace into album (album_path,album_name, sort, default_sort, type) values (?,?,?,?,?)",
                    new Object[]{AlbumHelper.collageDir, "Collages", sort, defaultSort, type});
        } catch (Exception ignore) {
        }

        // The bucket id matched here is the Java hashCode of the lower-cased pictures directory
        // path, so only images whose bucket_id was stored the same way are counted.
        String sql = "select count(bucket_id) from image where bucket_id = " + AlbumHelper.picturesDir.toLowerCase().hashCode();

        int count = 0;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // COUNT yields a single row, so the loop reads it once; count stays 0 if the
                    // query fails.
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        // Stores true when at least one image row has the pictures bucket id, and false when none
        // does or the query failed.
        AppPreferences.getInstance().setReplaceCollagePathVersion(count > 0);
    }
}
