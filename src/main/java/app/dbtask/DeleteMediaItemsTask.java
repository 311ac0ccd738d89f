/*
 * Database operation, reported as transactional, that removes a batch of media items. Each item is
 * either deleted from mediatbl or only marked with show = 4 and the current time. In both cases
 * its playlist entries and bookmarks are deleted, and the result is always true.
 */
package app.dbtask;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.database4.DBOperation;
import app.music.util.AudioFileChecker;

public class DeleteMediaItemsTask implements DBOperation<Boolean> {

    private List<MediaItem> items;
    private boolean keepInStorage;

    public DeleteMediaItemsTask(List<MediaItem> items, boolean keepInStorage) {
        this.items = items;
        this.keepInStorage = keepInStorage;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        for (MediaItem mediaItem : items) {
            // The row is deleted outright when keepInStorage is set or the checker accepts the
            // path; the delete also requires the stored path to match.
            if (keepInStorage || AudioFileChecker.check(mediaItem.getPath())) {
                db.execSQL("DELETE FROM mediatbl WHERE _id = ? and path = ? ", new String[]{String.valueOf(mediaItem.getId()), mediaItem.getPath()});
            } else {
                // For items with media_from 1, the marking also resets media_from to 0.
                if (mediaItem.getMediaFrom() == 1) {
                    db.execSQL("UPDATE mediatbl SET show = 4, state_time = " + System.currentTimeMillis() + ", media_from = 0 " +
                            "WHERE _id = " + mediaItem.getId());
                } else {
                    db.execSQL("UPDATE mediatbl SET show = 4, state_time = " + System.currentTimeMillis() + " " +
                            "WHERE _id = " + mediaItem.getId());
                }
            }
            db.execSQL("DELETE FROM playlist_map WHERE m_id = " + mediaItem.getId());
            db.execSQL("DELETE FROM bookmark WHERE m_id = " + mediaItem.getId());
        }
        return true;
    }
}
