/*
 * Opens the hide database at schema version 5 with write-ahead logging. The database holds a
 * single hide_media_tbl whose rows carry both a path and a source_path, each unique.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HideDatabaseHelper extends SQLiteOpenHelper {

    public HideDatabaseHelper(Context context) {
        // Raising this version needs a matching oldVersion block in onUpgrade and the new column
        // in createHideMediaTable.
        super(context, "VideoGreen_hide.db", null, 5);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHideMediaTable(db);
    }

    /**
     * The checks are cumulative rather than exclusive. A database at version 2 runs the blocks for
     * 2, 3 and 4 and gains audio_sync_offset, decode_type and media_from, in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE hide_media_tbl ADD audio_track_index integer default -100");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE hide_media_tbl ADD audio_sync_offset float default 0.0");
        }
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE hide_media_tbl ADD decode_type long default -1");
        }
        if (oldVersion <= 4) {
            db.execSQL("ALTER TABLE hide_media_tbl ADD media_from integer default 0");
        }
    }

    public void createHideMediaTable(SQLiteDatabase db) {
        // The fresh schema already has every column the upgrade steps add, so a new database gets
        // onCreate and needs no onUpgrade. Here _id is a plain integer column, not an
        // autoincrement key.
        db.execSQL(
                "create table if not exists hide_media_tbl (_id integer ,o_id integer not null default 0 "
                        + ",title text not null ,duration int not null ,size long ,path text unique "
                        + "not null ,source_path text unique not null ,date long ,album_id integer ,album "
                        + "text ,artist text ,genres text default " + "'Unknow' " + ",folder_path "
                        + "text ,play_time integer default 0,album_pic text,year integer,ringtone integer default 0"
                        + ",count " + "integer default 0,type integer default 0,lrc text,lrc_offset "
                        + "integer default 0,lrc_position integer default " + "0,lrc_margin integer default 0,track integer default -1"
                        + ",width integer default 0,height integer default 0,start_time integer default 0,show integer default 1"
                        + ",audio_sync_offset float default 0.0,audio_track_index integer default -100"
                        + ",decode_type long default -1,media_from integer default 0 )");
    }
}
