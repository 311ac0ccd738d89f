/*
 * Updates lyric data on one mediatbl row. One constructor carries lyric position and offset, the
 * other carries the lyric text, and execute returns whether a row matched the id.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

public class UpdateLrcTask implements DBOperation<Boolean> {

    private int id;
    private String lrc;
    private int lrcOffset;
    private int lrcPosition;
    private boolean hasLrc;

    /**
     * Passing -1 for either value leaves that column unchanged, because execute skips any value
     * equal to -1.
     */
    public UpdateLrcTask(int id, int lrcOffset, int lrcPosition) {
        this.id = id;
        this.lrcOffset = lrcOffset;
        this.lrcPosition = lrcPosition;
        hasLrc = false;
    }

    /**
     * This form sets position and offset to 0 rather than -1, so saving new lyric text also resets
     * both columns to 0.
     */
    public UpdateLrcTask(int id, String lrc) {
        this.id = id;
        this.lrc = lrc;
        lrcOffset = 0;
        lrcPosition = 0;
        hasLrc = true;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        // Only the text constructor sets hasLrc, so the numeric form never touches the lrc column.
        if (hasLrc) {
            values.put("lrc", lrc);
        }
        if (lrcPosition != -1) {
            values.put("lrc_position", lrcPosition);
        }
        if (lrcOffset != -1) {
            values.put("lrc_offset", lrcOffset);
        }
        return database.update("mediatbl", values, "_id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

}
