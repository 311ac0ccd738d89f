/*
 * Saves a media item's lyric position and margin to its mediatbl row by _id and reports whether
 * any row changed.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

public class UpdateLrcMarginTask implements DBOperation<Boolean> {

    private int id;
    private String lrc;
    private int lrcMargin;
    private int lrcPosition;
    private boolean hasLrc;

    public UpdateLrcMarginTask(int id, int lrcMargin, int lrcPosition) {
        this.id = id;
        this.lrcMargin = lrcMargin;
        this.lrcPosition = lrcPosition;
        // With hasLrc false, execute leaves the lrc column out and writes only the two numeric
        // columns.
        hasLrc = false;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        if (hasLrc) {
            values.put("lrc", lrc);
        }
        values.put("lrc_position", lrcPosition);
        values.put("lrc_margin", lrcMargin);
        // The id is bound as a string argument; false means no row had that _id.
        return database.update("mediatbl", values, "_id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

}
