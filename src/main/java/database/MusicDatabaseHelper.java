/*
 * Defines and versions the music database at schema version 13. onCreate builds every table and
 * seeds default playlists and equalizer presets, while onUpgrade walks an existing file forward
 * through cumulative version steps. The stored Context supplies string resources for playlist and
 * preset names and is passed to the version-1 migration. Playlists seeded with explicit ids start
 * at 3, and the step for version 3 and older shifts higher type 0 playlist ids, and their
 * playlist_map links, up by two to make room. Write-ahead logging is switched on in onConfigure.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import app.database4.FolderVisibilityUpdater;
import app.resources.ArrayIds;

import migration.DatabaseMigration;

import app.util.CursorUtils;
import util.Logger;

import equalizer.EqualizerPresets;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Needed after construction for getResources in the seed methods and for DatabaseMigration.
     */
    private Context context;

    public MusicDatabaseHelper(Context context) {
        // Each bump of this version needs a new cumulative block in onUpgrade, and any added
        // column belongs in the matching create method too.
        super(context, "videoPlayer_music.db", null, 13);
        this.context = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before the seed inserts that fill them. The two playlist seeds run in
        // this order, so with, say, two names in the array, the first call takes autoincrement ids
        // 1 and 2 with type 0 and the second writes ids 3 and 4 with type 1.
        createMediaTable(db);
        createDownloadTable(db);
        createWatchTable(db);
        createBookmarkTable(db);
        createPlaylistTable(db);
        createPlaylistMapTable(db);
        createAlbumPictureTable(db);
        createHideFolderTable(db);
        createEqualizerTable(db);
        createEqualizerTenTable(db);
        insertDefaultPlaylists(db);
        insertDefaultPlaylistsWithIds(db);
        insertEqualizerPresets(db);
        insertEqualizerTenPresets(db);

    }

    /**
     * Each preset row holds a string resource id at index 0 and five band levels at indexes 1 to
     * 5, and rows are written with preset = 1. The ContentValues object is reused and cleared per
     * row. Because name is unique, a repeated name makes insert return -1 rather than throw.
     */
    private void insertEqualizerPresets(SQLiteDatabase db) {
        int[][] presetData = EqualizerPresets.getFiveBandPresets();
        ContentValues equalizerValues = new ContentValues();
        Resources res = context.getResources();
        for (int[] dates : presetData) {
            equalizerValues.clear();
            equalizerValues.put("name", res.getString(dates[0]));
            equalizerValues.put("b1", dates[1]);
            equalizerValues.put("b2", dates[2]);
            equalizerValues.put("b3", dates[3]);
            equalizerValues.put("b4", dates[4]);
            equalizerValues.put("b5", dates[5]);
            equalizerValues.put("preset", 1);
            db.insert("equalizer", null, equalizerValues);
        }
    }

    /**
     * Same layout as the five-band seed but with ten levels at indexes 1 to 10, written to
     * equalizer_ten.
     */
    private void insertEqualizerTenPresets(SQLiteDatabase db) {
        int[][] presetData = EqualizerPresets.getTenBandPresets();
        ContentValues equalizerValues = new ContentValues();
        Resources res = context.getResources();
        for (int[] dates : presetData) {
            equalizerValues.clear();
            equalizerValues.put("name", res.getString(dates[0]));
            equalizerValues.put("b1", dates[1]);
            equalizerValues.put("b2", dates[2]);
            equalizerValues.put("b3", dates[3]);
            equalizerValues.put("b4", dates[4]);
            equalizerValues.put("b5", dates[5]);
            equalizerValues.put("b6", dates[6]);
            equalizerValues.put("b7", dates[7]);
            equalizerValues.put("b8", dates[8]);
            equalizerValues.put("b9", dates[9]);
            equalizerValues.put("b10", dates[10]);
            equalizerValues.put("preset", 1);
            db.insert("equalizer_ten", null, equalizerValues);
        }
    }

    /**
     * Blocks test oldVersion <= n, so every step from the stored version upward runs in order; a
     * database at version 9 runs the blocks for 9, 10, 11 and 12. SQLiteOpenHelper runs this in
     * one transaction, so an exception from any step leaves the file at its old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 file is handed to DatabaseMigration, ahead of all the column additions.
        if (oldVersion == 1) {
            DatabaseMigration databaseMigration = new DatabaseMigration();
            databaseMigration.migrate(context, this, db);
        }

        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE mediatbl ADD lrc_offset integer default 0");
            db.execSQL("ALTER TABLE mediatbl ADD lrc_position integer default 0");
        }
        if (oldVersion <= 3) {
            // The type column is added first, so existing playlists default to type 0 and are
            // picked up by shiftPlaylistIds. The typed defaults are then inserted at ids 3 upward.
            db.execSQL("ALTER TABLE playlist ADD type integer default 0");
            shiftPlaylistIds(db);
            insertDefaultPlaylistsWithIds(db);
        }

        if (oldVersion <= 4) {
            // For files that went through the version-3 step, id 3 is the first playlist written
            // there by insertDefaultPlaylistsWithIds.
            resetFavoritePlaylist(db);
        }
        if (oldVersion <= 5) {
            createHideFolderTable(db);
            db.execSQL("ALTER TABLE mediatbl ADD state_time integer default 0");
            db.execSQL("ALTER TABLE mediatbl ADD bit_rate integer default -1");
            db.execSQL("ALTER TABLE mediatbl ADD sample_rate integer default -1");
            db.execSQL("ALTER TABLE equalizer ADD preset integer default 0");
            db.execSQL("ALTER TABLE equalizer ADD sort integer default 0");
            int[][] presetData = EqualizerPresets.getFiveBandPresets();
            // Rewrites rows _id 2 to 23 from presetData[1] to presetData[22], so the five-band
            // data must provide at least 23 rows. Values are bound as strings through execSQL
            // arguments.
            for (int i = 2; i <= 23; i++) {
                int[] dates = presetData[i - 1];
                db.execSQL("UPDATE equalizer SET preset = 1, b1 = ?, b2 = ?, b3 = ?, b4 = ?, b5= ? WHERE _id = ?",
                        new String[]{
                                dates[1] + "",
                                dates[2] + "",
                                dates[3] + "",
                                dates[4] + "",
                                dates[5] + "",
                                i + "",});
            }
            // Row 1 is flagged as a preset without touching its band levels.
            db.execSQL("UPDATE equalizer SET preset = 1 WHERE _id = 1");
            // The ten-band table is new at this step, so it is created and seeded here as well as
            // in onCreate.
            createEqualizerTenTable(db);
            insertEqualizerTenPresets(db);
        }
        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE mediatbl ADD lrc_margin integer default 0");
        }
        if (oldVersion <= 7) {
            createBookmarkTable(db);
        }
        if (oldVersion <= 8) {
            db.execSQL("ALTER TABLE mediatbl ADD audio_track_index integer default -100");
        }
        if (oldVersion <= 9) {
            FolderVisibilityUpdater.refreshFolderVisibility(db);
        }
        if (oldVersion <= 10) {
            db.execSQL("ALTER TABLE mediatbl ADD audio_sync_offset float default 0.0");
        }
        if (oldVersion <= 11) {
            db.execSQL("ALTER TABLE mediatbl ADD decode_type long default -1");
        }
        if (oldVersion <= 12) {
            db.execSQL("ALTER TABLE mediatbl ADD media_from int default 0");
            // The download and watch tables are created here for older files, and "create if not
            // exists" leaves any existing table untouched.
            createDownloadTable(db);
            createWatchTable(db);
        }
    }

    /**
     * Moves every type 0 playlist beyond the two lowest ids up by 2 and repoints playlist_map p_id
     * to match. With ids 1 to 4, rows 3 and 4 become 5 and 6, leaving 3 and 4 open for
     * insertDefaultPlaylistsWithIds. Any exception is printed in debug builds and rethrown so the
     * upgrade fails, and the cursor is closed in finally.
     */
    private void shiftPlaylistIds(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Sorted by id so the two lowest ids are the ones left in place.
            cursor = db.query("playlist", new String[]{"_id"}, "type = ?", new String[]{String.valueOf(0)}, null, null, "_id asc");
            List<MediaSet> mediaSets = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaSet mediaSet = new MediaSet();
                    mediaSet.setId(cursor.getInt(0));
                    mediaSets.add(mediaSet);
                } while (cursor.moveToNext());
            }

            ContentValues contentValues = new ContentValues();
            // With two rows or fewer, nothing moves.
            if (mediaSets.size() > 2) {
                // Walking from the highest id down keeps id + 2 from landing on a row not yet
                // moved: with ids 1, 2, 3, 5, row 5 becomes 7 before row 3 becomes 5.
                for (int i = mediaSets.size() - 1; i > 1; i--) {
                    MediaSet mediaSet = mediaSets.get(i);
                    contentValues.put("_id", mediaSet.getId() + 2);
                    db.update("playlist", contentValues, "_id = ?", new String[]{String.valueOf(mediaSet.getId())});
                    contentValues.clear();
                    contentValues.put("p_id", mediaSet.getId() + 2);
                    db.update("playlist_map", contentValues, "p_id = ?", new String[]{String.valueOf(mediaSet.getId())});
                    contentValues.clear();
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
            throw e;
        } finally {
            CursorUtils.closeCursor(cursor);
        }

    }

    /**
     * Renames the row with _id 3 to a fixed English name. A failure is printed in debug builds and
     * swallowed, so the upgrade continues.
     */
    private void resetFavoritePlaylist(SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "My favorite");
            db.update("playlist", contentValues, "_id = ? ", new String[]{String.valueOf(3)});
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fresh installs get every column here, including those that older files gain through ALTER
     * steps in onUpgrade, so both places must change together.
     */
    public void createMediaTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists mediatbl (_id integer primary key autoincrement"
                + ",o_id integer not null default 0 " + ",title text not null ,duration int not null ,size"
                + " long ,path text unique not null ,date long ,album_id integer ,album text"
                + " ,artist text ,genres text default " + "'Unknow' " + ",folder_path" + " text ,play_time integer default 0" + ",album_pic text" + ",year integer"
                + ",ringtone integer default 0" + ",count integer default 0" + ",type integer default 0" + ",lrc text" + ",lrc_offset integer"
                + " default 0" + ",lrc_position integer default 0" + ",lrc_margin" + " integer default 0" + ",show integer default 1"
                + ",state_time integer default 0" + ",track integer default -1" + ",bit_rate integer default -1" + ",sample_rate integer default -1"
                + ",width integer default 0" + ",height integer default 0" + ",start_time integer default 0" + ",audio_sync_offset float default 0.0"
                + ",audio_track_index integer default -100,decode_type long default -1" + " ,media_from integer default 0 " + " )");
    }

    /**
     * url and download_url are each unique, so a row repeating either value already present fails
     * to insert.
     */
    public void createDownloadTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists download (_id integer primary key autoincrement"
                + " ,url text unique not null,download_url text unique not null ,path text " + ",download_size long default 0,total_size long default 0"
                + ",download_date long default 0 " + ",download_state integer default 0 " + ")");
    }


    public void createBookmarkTable(SQLiteDatabase db) {
        String sql = "create table if not exists bookmark (_id integer primary key autoincrement ,m_id integer not null"
                + ",name text,position integer default 0 " + ",book_time long )";
        db.execSQL(sql);
    }

    public void createWatchTable(SQLiteDatabase db) {
        db.execSQL(
                "create table if not exists watchtb (_id integer primary key autoincrement ,url text unique not null,name text not null ,watch_date long default 0 )");
    }

    /**
     * type defaults to 0, which rows from insertDefaultPlaylists keep;
     * insertDefaultPlaylistsWithIds writes 1.
     */
    public void createPlaylistTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists playlist (_id integer primary key autoincrement"
                + " ,name text not null ,sort integer default 0 ,type integer default 0" + " ,setup_time long )");
    }

    /**
     * Inserts one playlist per resource name, with autoincrement ids and the current time as
     * setup_time.
     */
    public void insertDefaultPlaylists(SQLiteDatabase db) {
        String[] mediaSets = context.getResources().getStringArray(ArrayIds.defaultPlaylistNames);
        if (mediaSets != null) {
            ContentValues contentValues = new ContentValues();
            for (String name : mediaSets) {
                contentValues.clear();
                contentValues.put("name", name);
                contentValues.put("setup_time", System.currentTimeMillis());
                db.insert("playlist", null, contentValues);
            }
        }
    }

    /**
     * Inserts the same names with explicit ids counting up from 3 and type 1. An id already taken
     * makes that insert return -1.
     */
    public void insertDefaultPlaylistsWithIds(SQLiteDatabase db) {
        String[] mediaSets = context.getResources().getStringArray(ArrayIds.defaultPlaylistNames);
        if (mediaSets != null) {
            ContentValues contentValues = new ContentValues();
            int id = 3;
            for (String name : mediaSets) {
                contentValues.clear();
                contentValues.put("_id", id);
                contentValues.put("name", name);
                contentValues.put("setup_time", System.currentTimeMillis());
                contentValues.put("type", 1);
                db.insert("playlist", null, contentValues);
                id++;
            }
        }
    }

    /**
     * unique(m_id, p_id) lets a given m_id appear at most once per p_id. p_id holds a playlist
     * _id, which shiftPlaylistIds keeps in step.
     */
    public void createPlaylistMapTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists playlist_map (_id integer primary key autoincrement"
                + " ,m_id integer not null ,p_id integer not null ,sort integer default 0" + ",unique(m_id, p_id))");
    }

    public void createAlbumPictureTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists album_picture (_id integer primary key autoincrement"
                + " ,s_id integer not null ,s_name integer not null ,s_pic text)");
    }

    /**
     * name is unique. preset is 1 for rows written by the seed or the version-5 update and 0 by
     * default otherwise.
     */
    public void createEqualizerTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists equalizer (_id integer primary key autoincrement"
                + " ,name text unique not null ,b1 integer not null"
                + " ,b2 integer not null ,b3 integer not null"
                + " ,b4 integer not null ,b5 integer not null ,preset integer default 0,sort integer default 0)");
    }

    /**
     * Also created by the version-5 upgrade step.
     */
    public void createHideFolderTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists hide_folder (_id integer primary key autoincrement,folder_path text"
                + " unique not null)");
    }

    public void createEqualizerTenTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists equalizer_ten (_id integer primary key autoincrement"
                + " ,name text unique not null ,b1 integer not null"
                + " ,b2 integer not null ,b3 integer not null"
                + " ,b4 integer not null ,b5 integer not null ,b6 integer not null ,"
                + "b7 integer not null ,b8 integer not null ,b9 integer not null ,b10 integer not null ,preset integer default 0,sort integer default 0)");

    }
}
