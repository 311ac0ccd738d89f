/*
 * Loads the rows of hide_media_tbl whose type column equals one media type and turns each row into
 * a MediaItem flagged as hidden. The type is fixed when the query is built and getSql inlines it
 * into the statement. readRows then walks the cursor, appends one item per row to the list it is
 * handed and returns that same list.
 */
package app.drarevia;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.query.ListQuery;

import java.util.List;

public class HiddenMediaQuery extends ListQuery<MediaItem> {
    /**
     * Media type matched against the type column; set once in the constructor and read only by
     * getSql.
     */
    private int mediaType;

    public HiddenMediaQuery(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    protected String[] getArgs() {
        // Returns null because the statement has no ? placeholders; the type is already part of
        // the SQL text.
        return null;
    }

    @Override
    protected String getSql() {
        // The int is concatenated straight into the WHERE clause, so for type 1 the statement
        // reads select * from hide_media_tbl where type = 1.
        return "select * from hide_media_tbl where type = " + mediaType;
    }

    @Override
    protected List<MediaItem> readRows(Cursor query, List<MediaItem> list) {
        // An empty cursor makes moveToFirst false, so nothing is added and the list comes back as
        // it was passed in.
        if (query.moveToFirst()) {
            // Every column index is resolved once before the loop, because the positions are the
            // same for every row of the cursor.
            int columnIndex = query.getColumnIndex("_id");
            int columnIndex2 = query.getColumnIndex("o_id");
            int columnIndex3 = query.getColumnIndex("duration");
            int columnIndex4 = query.getColumnIndex("size");
            int columnIndex5 = query.getColumnIndex("title");
            int columnIndex6 = query.getColumnIndex("path");
            int columnIndex7 = query.getColumnIndex("play_time");
            int columnIndex8 = query.getColumnIndex("date");
            int columnIndex9 = query.getColumnIndex("type");
            int columnIndex10 = query.getColumnIndex("start_time");
            int columnindex11 = query.getColumnIndex("width");
            int columnIndex12 = query.getColumnIndex("height");
            int columnIndex13 = query.getColumnIndex("media_from");
            int columnIndex14 = query.getColumnIndex("show");
            int columnIndex15 = query.getColumnIndex("audio_sync_offset");
            int columnIndex16 = query.getColumnIndex("audio_track_index");
            int columnIndex17 = query.getColumnIndex("decode_type");
            int columnIndex18 = query.getColumnIndex("source_path");
            int columnIndex19 = query.getColumnIndex("album_id");
            int columnIndex20 = query.getColumnIndex("album");
            int columnIndex21 = query.getColumnIndex("album_pic");
            int columnIndex22 = query.getColumnIndex("artist");
            int columnIndex23 = query.getColumnIndex("year");
            int columnIndex24 = query.getColumnIndex("genres");
            int columnIndex25 = query.getColumnIndex("ringtone");
            int columnIndex26 = query.getColumnIndex("lrc");
            int columnIndex27 = query.getColumnIndex("lrc_offset");
            int columnIndex28 = query.getColumnIndex("lrc_position");
            int columnIndex29 = query.getColumnIndex("lrc_margin");
            int columnIndex30 = query.getColumnIndex("track");
            // Builds one new MediaItem per row and appends it; the cursor advances until
            // moveToNext returns false after the last row.
            do {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setId(query.getInt(columnIndex));
                mediaItem.setOriginalId(query.getInt(columnIndex2));
                mediaItem.setType(query.getInt(columnIndex9));
                mediaItem.setDuration(query.getInt(columnIndex3));
                mediaItem.setSize(query.getLong(columnIndex4));
                mediaItem.setTitle(query.getString(columnIndex5));
                mediaItem.setPath(query.getString(columnIndex6));
                mediaItem.setDate(query.getLong(columnIndex8));
                mediaItem.setPlayTime(query.getLong(columnIndex7));
                mediaItem.setWidth(query.getInt(columnindex11));
                mediaItem.setHeight(query.getInt(columnIndex12));
                mediaItem.setAudioSyncOffset(query.getFloat(columnIndex15));
                mediaItem.setAudioTrackIndex(query.getInt(columnIndex16));
                mediaItem.setDecodeType(query.getLong(columnIndex17));
                mediaItem.setShow(query.getInt(columnIndex14));
                mediaItem.setStartTime(query.getInt(columnIndex10));
                mediaItem.setMediaFrom(query.getInt(columnIndex13));
                mediaItem.setAlbumId(query.getLong(columnIndex19));
                mediaItem.setAlbum(query.getString(columnIndex20));
                mediaItem.setAlbumPic(query.getString(columnIndex21));
                mediaItem.setArtist(query.getString(columnIndex22));
                mediaItem.setYear(query.getInt(columnIndex23));
                // The ringtone column holds an int that becomes a boolean: 0 is false and any
                // other value, such as 1, is true.
                mediaItem.setRingtone(query.getInt(columnIndex25) != 0);
                mediaItem.setGenres(query.getString(columnIndex24));
                mediaItem.setLrc(query.getString(columnIndex26));
                mediaItem.setLrcOffset(query.getInt(columnIndex27));
                mediaItem.setLrcPosition(query.getInt(columnIndex28));
                mediaItem.setLrcMargin(query.getInt(columnIndex29));
                mediaItem.setTrack(query.getInt(columnIndex30));
                // Each item is marked hidden, since only rows from the hidden-media table reach
                // here, and each starts unselected.
                mediaItem.setHidden(true);
                mediaItem.setSelected(false);
                mediaItem.setSourcePath(query.getString(columnIndex18));
                list.add(mediaItem);
            } while (query.moveToNext());
        }
        // Returns the same list object that was passed in, with the new items after any it already
        // held.
        return list;
    }
}
