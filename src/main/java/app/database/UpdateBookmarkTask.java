/*
 * Overwrites a stored video bookmark's media id, name, position and time, finding the row by its
 * _id, which is passed as a bound argument.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.VideoBookmark;

import app.database4.DBOperation;

public class UpdateBookmarkTask implements DBOperation<Boolean> {

    private VideoBookmark bookmark;

    public UpdateBookmarkTask(VideoBookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("m_id", bookmark.getMediaId());
        values.put("name", bookmark.getName());
        values.put("position", bookmark.getPosition());
        values.put("book_time", bookmark.getBookTime());
        // With CONFLICT_REPLACE, a unique-constraint clash replaces the conflicting row rather
        // than aborting the update.
        database.updateWithOnConflict("bookmark", values, "_id = ?",
                new String[]{String.valueOf(bookmark.getId())}, SQLiteDatabase.CONFLICT_REPLACE);
        values.clear();
        // The result is true whenever the update call returns; the affected row count is not used.
        return true;
    }

}
