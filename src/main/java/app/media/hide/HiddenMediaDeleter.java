package app.media.hide;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import app.database4.DBOperation;

/**
 * Removes the row of the given {@link MediaItem} (matched by id and path)
 * from {@code hide_media_tbl}.
 */
public class HiddenMediaDeleter implements DBOperation<Boolean> {
    /**
     * Matched on both id and path, so a row whose path has changed since loading is not deleted.
     */
    private MediaItem mediaItem;

    public HiddenMediaDeleter(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        String sql = "DELETE FROM " + "hide_media_tbl";
        // Values are bound as arguments rather than joined into the SQL; TRUE is returned even
        // when no row matched.
        db.execSQL(sql + " WHERE _id = ?  and path = ? ", new String[] {
            String.valueOf(this.mediaItem.getId()),
            this.mediaItem.getPath()
        });
        return Boolean.TRUE;
    }
}
