/*
 * Stores a list of media entries in the media table, one row per item, mapping each entity
 * property to a column. A row that clashes with an existing one on a unique key replaces it rather
 * than aborting the batch. A transaction is requested only when more than one item is written, so
 * a batch is committed all at once while a single item runs on its own.
 */
package database2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.util.List;

import util.ListUtils;

import app.database4.DBOperation;

public class MediaInsertTask implements DBOperation<Boolean> {

    /**
     * execute iterates this list directly, so it must be non-null by the time the task runs.
     */
    private List<MediaItem> mediaItems;

    public MediaInsertTask(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    @Override
    public boolean isTransactional() {
        return ListUtils.size(mediaItems) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        // One ContentValues is reused for every row and cleared after each insert.
        ContentValues values = new ContentValues();
        for (MediaItem mediaItem : mediaItems) {
            values.put("o_id", mediaItem.getOriginalId());
            values.put("title", mediaItem.getTitle());
            values.put("duration", mediaItem.getDuration());
            values.put("size", mediaItem.getSize());
            values.put("date", mediaItem.getDate());
            values.put("path", mediaItem.getPath());
            values.put("album_id", mediaItem.getAlbumId());
            values.put("album", mediaItem.getAlbum());
            values.put("artist", mediaItem.getArtist());
            values.put("genres", mediaItem.getGenres());
            // The folder is the parent directory of the file path, e.g. "/storage/Music/a.mp3"
            // gives "/storage/Music"; a path with no separator gives a null parent.
            values.put("folder_path", new File(mediaItem.getPath()).getParent());
            values.put("year", mediaItem.getYear());
            // SQLite has no boolean type, so the flag is stored as 1 or 0.
            values.put("ringtone", mediaItem.isRingtone() ? 1 : 0);
            values.put("type", mediaItem.getType());
            values.put("track", mediaItem.getTrack());
            values.put("width", mediaItem.getWidth());
            values.put("height", mediaItem.getHeight());
            values.put("play_time", mediaItem.getPlayTime());
            values.put("start_time", mediaItem.getStartTime());
            values.put("show", mediaItem.getShow());
            values.put("audio_sync_offset", mediaItem.getAudioSyncOffset());
            values.put("audio_track_index", mediaItem.getAudioTrackIndex());
            values.put("decode_type", mediaItem.getDecodeType());
            values.put("media_from", mediaItem.getMediaFrom());
            // CONFLICT_REPLACE deletes the clashing row and inserts this one, so re-scanning the
            // same media updates it rather than raising a constraint error.
            database.insertWithOnConflict("mediatbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();
        }
        return true;
    }
}
