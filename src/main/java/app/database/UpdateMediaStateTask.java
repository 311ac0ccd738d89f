/*
 * For each item, sets show and stamps state_time with the current time on its mediatbl row, then
 * removes the item from every playlist through playlist_map. It is transactional, so all items
 * change together.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.database4.DBOperation;

public class UpdateMediaStateTask implements DBOperation<Void> {

    public UpdateMediaStateTask(List<MediaItem> items) {
        this.items = items;
    }

    private List<MediaItem> items;

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Void execute(SQLiteDatabase database) {
        for (MediaItem item : items) {
            // The time is read again for each item, so timestamps within one batch can differ
            // slightly.
            database.execSQL("UPDATE mediatbl SET show = " + item.getShow()
                    + ", state_time = " + System.currentTimeMillis() +
                    " WHERE _id = " + item.getId());
            database.execSQL("DELETE FROM playlist_map WHERE m_id = " + item.getId());
        }
        return null;
    }

}
