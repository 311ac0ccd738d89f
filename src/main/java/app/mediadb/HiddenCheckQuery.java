/*
 * Writes every stored field of one MediaItem into its existing row of hide_media_tbl, matched by
 * _id. It returns Boolean.TRUE whatever the update affected. It runs on a database passed in by
 * the caller and asks not to be wrapped in a transaction.
 */
package app.mediadb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import app.database4.DBOperation;

public class HiddenCheckQuery implements DBOperation<Boolean> {
    private MediaItem mediaItem;

    public HiddenCheckQuery(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override // app.database4.DBOperation
    public Boolean execute(SQLiteDatabase sQLiteDatabase) {
        MediaItem mediaItem = this.mediaItem;
        ContentValues contentValues = new ContentValues();
        // Column names and getter names often differ (o_id takes getBitrate, title takes
        // getCategory and so on); the pairs here alone decide which value lands in which column.
        contentValues.put("o_id", Integer.valueOf(mediaItem.getBitrate()));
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
        // folder_path is the parent directory of path; File.getParent gives null when the path has
        // no separator.
        contentValues.put("folder_path", new File(mediaItem.getFilePath()).getParent());
        contentValues.put("year", Integer.valueOf(mediaItem.getSampleRate()));
        // The boolean isSelected is stored as 1 or 0.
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
        // Only a row whose _id equals getSourceType() as text is changed; an UPDATE that matches
        // no row inserts nothing, and the affected count is not checked.
        sQLiteDatabase.updateWithOnConflict("hide_media_tbl", contentValues, "_id = ?", new String[]{String.valueOf(mediaItem.getSourceType())}, SQLiteDatabase.CONFLICT_REPLACE);
        return Boolean.TRUE;
    }

    @Override // app.database4.DBOperation
    public boolean isTransactional() {
        return false;
    }
}
