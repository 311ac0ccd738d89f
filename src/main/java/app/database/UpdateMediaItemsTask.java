/*
 * Writes each given media item's fields back onto its mediatbl row by _id, with one update per
 * item. Audio items (type 0) also get album, artist and other tag columns, and all other types get
 * folder path and frame size. It returns true once every update has been issued.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import app.database4.DBOperation;
import util.FileUtils;
import util.ListUtils;

public class UpdateMediaItemsTask implements DBOperation<Boolean> {

    public UpdateMediaItemsTask(List<MediaItem> items) {
        this.items = items;
    }

    private List<MediaItem> items;

    @Override
    public boolean isTransactional() {
        // A transaction is used only when more than one item is given; a single item is updated on
        // its own.
        return ListUtils.getSize(items) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        // One ContentValues is reused for every item and cleared after each update, so the
        // audio-only or video-only columns of one item never carry over into the next.
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            values.put("o_id", item.getOriginalId());
            values.put("title", item.getTitle());
            values.put("size", item.getSize());
            values.put("path", item.getPath());
            values.put("duration", item.getDuration());
            values.put("type", item.getType());
            values.put("date", item.getDate());
            values.put("show", item.getShow());
            values.put("audio_sync_offset", item.getAudioSyncOffset());
            values.put("audio_track_index", item.getAudioTrackIndex());
            values.put("decode_type", item.getDecodeType());
            // type 0 is audio
            if (item.getType() == 0) {
                values.put("album_id", item.getAlbumId());
                values.put("album", item.getAlbum());
                values.put("artist", item.getArtist());
                values.put("genres", item.getGenres());
                values.put("year", item.getYear());
                values.put("track", item.getTrack());
                // Stored as 1 or 0 because the column holds an integer flag rather than a boolean.
                values.put("ringtone", item.isRingtone() ? 1 : 0);
                values.put("state_time", item.getStateTime());
            } else {
                // Derived from the file path with FileUtils; UpdateShowTask later matches rows on
                // this folder_path column.
                values.put("folder_path", FileUtils.getParentPath(item.getPath()));
                values.put("width", item.getWidth());
                values.put("height", item.getHeight());
            }
            // CONFLICT_REPLACE resolves unique-constraint clashes by replacing the other row; the
            // affected row count is not checked.
            database.updateWithOnConflict("mediatbl", values, "_id = " + item.getId(), null, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();
        }
        return true;
    }

}
