/*
 * Database operation that clears one media set, choosing what to clear from the set's id. It runs
 * outside a transaction and always reports true.
 */
package app.dbtask;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;

import app.database4.DBOperation;

public class ClearMediaSetTask implements DBOperation<Boolean> {

    private MediaSet mediaSet;

    public ClearMediaSetTask(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        // Set id -2: zero play_time on every mediatbl row of the set's type that still has a
        // nonzero value.
        if (mediaSet.getId() == -2) {
            ContentValues values = new ContentValues();
            values.put("play_time", 0);
            String[] whereArgs = {String.valueOf(mediaSet.getType())};
            db.update("mediatbl", values, "play_time != 0 and type = ?", whereArgs);
        } else if (mediaSet.getId() == -11) {
            ContentValues values = new ContentValues();
            values.put("count", 0);
            String[] whereArgs = {String.valueOf(mediaSet.getType())};
            db.update("mediatbl", values, "count != 0 and type = ?", whereArgs);
        } else if (mediaSet.getId() > 0 || mediaSet.getId() == -9 || mediaSet.getId() == -12) {
            db.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(mediaSet.getId())});
        }
        return true;
    }
}
