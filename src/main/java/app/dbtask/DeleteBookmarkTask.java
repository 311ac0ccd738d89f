/*
 * Database operation that deletes one bookmark row by its id, outside a transaction.
 */
package app.dbtask;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.VideoBookmark;

import app.database4.DBOperation;

public class DeleteBookmarkTask implements DBOperation<Boolean> {

    private VideoBookmark bookmark;

    public DeleteBookmarkTask(VideoBookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        // execSQL gives no row count, so true is returned even when no bookmark had this id.
        db.execSQL("DELETE FROM bookmark WHERE _id = ? ", new String[]{String.valueOf(bookmark.getId())});
        return true;
    }
}
