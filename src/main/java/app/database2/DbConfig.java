/*
 * Opens the editor's SQLite database at version 1 and creates its one photo table on first use; an
 * upgrade drops that table and recreates it empty, so stored rows are lost.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The editor's copy of the gallery image list: table "photo", one row per image path.
 */
public class DbConfig extends SQLiteOpenHelper {
    private static final String NAME = "photo_editor.db";
    private static final int VERSION = 1;

    public DbConfig(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _data is UNIQUE, so a plain insert of a path already stored is rejected; is_error is 0
        // when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS photo (_id INTEGER, _data TEXT UNIQUE, date_taken INTEGER, "
                + "last_modify INTEGER, bucket_id INTEGER, bucket_name TEXT, is_error INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS photo");
        onCreate(db);
    }
}
