/*
 * Database operation, reported as transactional, that takes the given items out of one set, like
 * ClearMediaSetTask but per item. Set id -2 or -11 zeroes play_time or count on each item's
 * mediatbl row. Playlist ids delete each item's playlist_map row, and other ids change nothing.
 */
package app.dbtask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.database4.DBOperation;
import app.util.CursorUtils;

public class UpdateMediaTask implements DBOperation<Boolean> {

    private int setId;
    private List<MediaItem> items;

    public UpdateMediaTask(int setId, List<MediaItem> items) {
        this.setId = setId;
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        Cursor cursor = null;
        if (setId == -2) {
            ContentValues values = new ContentValues();
            values.put("play_time", 0);
            for (MediaItem mediaItem : items) {
                db.update("mediatbl", values, "_id = " + mediaItem.getId(), null);
            }
        } else if (setId == -11) {
            ContentValues values = new ContentValues();
            values.put("count", 0);
            for (MediaItem mediaItem : items) {
                db.update("mediatbl", values, "_id = " + mediaItem.getId(), null);
            }
        } else if (setId > 0 || setId == -9 || setId == -12) {
            try {
                cursor = db.rawQuery("select _id, m_id from playlist_map where p_id = " + setId, null);
                if (cursor != null) {
                    // m_id -> playlist_map._id
                    SparseIntArray array = new SparseIntArray(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The array is keyed by m_id, so if a media id appears twice in the
                        // playlist, only the later row's _id is kept and only that row is deleted.
                        array.put(cursor.getInt(1), cursor.getInt(0));
                    }
                    for (MediaItem mediaItem : items) {
                        // For example, item 7 mapped to row 42 deletes row 42. An item with no
                        // mapping row gets 0 from the array, so the delete targets _id = 0.
                        db.delete("playlist_map", "_id = ?", new String[]{String.valueOf(array.get(mediaItem.getId()))});
                    }
                }
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return true;
    }
}
