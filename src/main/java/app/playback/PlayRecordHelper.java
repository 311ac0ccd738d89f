/*
 * Saves the playback state of a MediaItem. recordPlayPosition writes the position into the item at
 * once and into the start_time column in the background; recordRecentPlay copies the item's play
 * time into play_time. Items that are null or have an id of zero or less are skipped. lastProgress
 * is separate in-memory state that onProgress overwrites and nothing here saves.
 */
package app.playback;

import android.content.ContentValues;

import com.prisario.mediaplayer.entity.MediaItem;

import app.database4.AsyncExecutor;
import app.database4.DBManager;

/**
 * Keeps the play history in mediatbl: where an item was left (start_time, read back as its
 * resume position) and when it was last played (play_time).
 */
public class PlayRecordHelper {
    private int lastProgress;

    public void onProgress(int progress) {
        this.lastProgress = progress;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void recordPlayPosition(final MediaItem item, final int positionMs) {
        if (item == null || item.getId() <= 0) {
            return;
        }
        // Set on the item right away, so readers see the new position before the background write
        // lands.
        item.setStartTime(positionMs);
        final int id = item.getId();
        AsyncExecutor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("start_time", positionMs);
            DBManager.getInstance().getDatabase().update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)});
            // The database is closed after each single update.
            DBManager.getInstance().close();
        });
    }

    public void recordRecentPlay(final MediaItem item) {
        if (item == null || item.getId() <= 0) {
            return;
        }
        final int id = item.getId();
        // Read on the caller's thread, before the background task runs.
        final long time = item.getPlayTime();
        AsyncExecutor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("play_time", time);
            DBManager.getInstance().getDatabase().update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)});
            DBManager.getInstance().close();
        });
    }
}
