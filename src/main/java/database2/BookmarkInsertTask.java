/*
 * Writes one video bookmark into the bookmark table, copying its media id, name, position and
 * bookmark time, and replaces any existing row that conflicts on a unique constraint instead of
 * failing.
 */
package database2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.VideoBookmark;

import app.database4.DBOperation;

public class BookmarkInsertTask implements DBOperation<Boolean> {

    private VideoBookmark bookmark;

    public BookmarkInsertTask(VideoBookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public boolean isTransactional() {
        // A single insert statement is already atomic in SQLite, so no wrapping transaction is
        // requested.
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("m_id", bookmark.getMediaId());
        values.put("name", bookmark.getName());
        values.put("position", bookmark.getPosition());
        values.put("book_time", bookmark.getBookTime());
        database.insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        values.clear();
        return true;
    }
}
