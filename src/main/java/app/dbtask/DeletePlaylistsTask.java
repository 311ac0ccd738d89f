/*
 * Database operation, reported as transactional, that deletes a list of playlists together with
 * their playlist_map entries. It also resets each playlist's saved sort preference and always
 * returns true.
 */
package app.dbtask;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import app.database4.DBOperation;
import app.music.util.MusicPreferences;

public class DeletePlaylistsTask implements DBOperation<Boolean> {

    private List<MediaSet> playlists;

    public DeletePlaylistsTask(List<MediaSet> playlists) {
        this.playlists = playlists;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        for (MediaSet playlist : playlists) {
            int id = playlist.getId();
            // Ids of zero or below, 1 and 3 are skipped, so those playlists and their mappings
            // stay untouched.
            if (id > 0 && id != 1 && id != 3) {
                String[] whereArgs = {String.valueOf(id)};
                db.delete("playlist", "_id = ?", whereArgs);
                db.delete("playlist_map", "p_id = ?", whereArgs);
                MusicPreferences.getInstance().resetSortPreference(id);
            }
        }
        return true;
    }
}
