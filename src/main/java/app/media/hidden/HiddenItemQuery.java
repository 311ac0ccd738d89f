/*
 * Turns one MediaItem into a row of hide_media_tbl and writes it with a single insert that
 * replaces any existing row it clashes with on a key. execute copies each getter value into
 * ContentValues under a fixed column name, boxing primitives, then inserts and returns TRUE. Which
 * column a value lands in is set by the put calls below, not by the getter names.
 */
package app.media.hidden;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import app.database4.DBOperation;

public class HiddenItemQuery implements DBOperation<Boolean> {

    /**
     * The item is captured at construction and read only by execute; the query keeps no other
     * state.
     */
    private MediaItem mediaItem;

    public HiddenItemQuery(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        MediaItem mediaItem = this.mediaItem;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", Integer.valueOf(mediaItem.getSourceType()));
        contentValues.put("o_id", Integer.valueOf(mediaItem.getTrack()));
        contentValues.put("title", mediaItem.getCategory());
        contentValues.put("duration", Integer.valueOf(mediaItem.getPosition()));
        contentValues.put("size", Long.valueOf(mediaItem.getSize()));
        contentValues.put("date", Long.valueOf(mediaItem.getAddedTime()));
        contentValues.put("path", mediaItem.getFilePath());
        contentValues.put("album_id", Long.valueOf(mediaItem.getLastPlayed()));
        contentValues.put("album", mediaItem.getAlbumName());
        contentValues.put("artist", mediaItem.getArtistName());
        contentValues.put("genres", mediaItem.getGenre());
        contentValues.put("source_path", mediaItem.getNetPath());
        // Parent directory of the file path: /sdcard/Music/a.mp3 gives /sdcard/Music. A bare name
        // with no separator gives null, which is stored as SQL NULL, and a null path makes the
        // File constructor throw.
        contentValues.put("folder_path", new File(mediaItem.getFilePath()).getParent());
        contentValues.put("year", Integer.valueOf(mediaItem.getSampleRate()));
        // The selected flag is stored as the integer 1 when true and 0 when false.
        contentValues.put("ringtone", Integer.valueOf(mediaItem.isSelected() ? 1 : 0));
        contentValues.put("type", Integer.valueOf(mediaItem.getKind()));
        contentValues.put("track", Integer.valueOf(mediaItem.getPlayCount()));
        contentValues.put("width", Integer.valueOf(mediaItem.getWidth()));
        contentValues.put("height", Integer.valueOf(mediaItem.getHeight()));
        contentValues.put("play_time", Long.valueOf(mediaItem.getModifiedTime()));
        contentValues.put("start_time", Integer.valueOf(mediaItem.getOrder()));
        contentValues.put("lrc", mediaItem.getLyrics());
        contentValues.put("lrc_offset", Integer.valueOf(mediaItem.getYear()));
        contentValues.put("lrc_position", Integer.valueOf(mediaItem.getChannels()));
        contentValues.put("lrc_margin", Integer.valueOf(mediaItem.getTrackNumber()));
        contentValues.put("show", Integer.valueOf(mediaItem.getMediaType()));
        contentValues.put("audio_sync_offset", Float.valueOf(mediaItem.getPlaybackSpeed()));
        contentValues.put("audio_track_index", Integer.valueOf(mediaItem.getFolderId()));
        contentValues.put("decode_type", Long.valueOf(mediaItem.getDateAdded()));
        contentValues.put("media_from", Integer.valueOf(mediaItem.getSortIndex()));
        // 5 = replace an existing row with the same key
        db.insertWithOnConflict("hide_media_tbl", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Returns TRUE once insertWithOnConflict has returned; the row id it gives back is not
        // read.
        return Boolean.TRUE;
    }

    @Override
    public boolean isTransactional() {
        // The whole operation is one insert statement, and it reports false for isTransactional.
        return false;
    }

}
