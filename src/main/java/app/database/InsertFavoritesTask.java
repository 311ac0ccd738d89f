/*
 * Rebuilds the entries of fixed playlist id -9: it deletes that playlist's playlist_map rows,
 * inserts one row per item of type 1, and returns how many inserts succeeded. It is marked
 * transactional so the delete and the inserts are applied as one unit.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.database4.DBOperation;

public class InsertFavoritesTask implements DBOperation<Integer> {

    public InsertFavoritesTask(List<MediaItem> items) {
        this.items = items;
    }

    private List<MediaItem> items;

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Integer execute(SQLiteDatabase database) {
        database.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(-9)});
        ContentValues values = new ContentValues();
        int count = 0;
        for (MediaItem item : items) {
            if (item.getType() == 1) {
                values.put("m_id", item.getId());
                values.put("p_id", -9);
                // CONFLICT_REPLACE overwrites a conflicting row instead of failing; a return of -1
                // marks a failed insert, which is not counted.
                long id = database.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (id != -1) {
                    count ++;
                }
                // Reset before the next matching item reuses the same ContentValues.
                values.clear();
            }
        }
        return count;
    }

}
