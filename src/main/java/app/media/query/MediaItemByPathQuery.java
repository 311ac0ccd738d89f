/*
 * Looks up one media row of type 1 by file path and maps its columns to a MediaItem. SingleQuery
 * runs the query and hands only the first row to readRow, so with several matches the rest are
 * ignored.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemByPathQuery extends SingleQuery<MediaItem> {
    private String path;

    public MediaItemByPathQuery(String path) {
        this.path = path;
    }

    @Override
    protected String getSql() {
        // COLLATE NOCASE makes the comparison ignore ASCII letter case, so a stored /Music/A.mp3
        // matches /music/a.mp3; the path is bound as the single argument.
        return "select * from mediatbl where path COLLATE NOCASE  = ? and type = 1";
    }

    @Override
    protected String[] getArgs() {
        return new String[]{path};
    }

    @Override
    protected MediaItem readRow(Cursor cursor) {
        // Unlike MediaItemListQuery, this copies start_time and show unchanged and does not read
        // the audio sync, audio track or decode columns.
        MediaItem item = new MediaItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setOldId(cursor.getInt(cursor.getColumnIndex("o_id")));
        item.setType(cursor.getInt(cursor.getColumnIndex("type")));
        item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        item.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        item.setAlbumPic(cursor.getString(cursor.getColumnIndex("album_pic")));
        item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        item.setPlayTime(cursor.getLong(cursor.getColumnIndex("play_time")));
        item.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        item.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        // Any nonzero ringtone value reads as true.
        item.setRingtone(cursor.getInt(cursor.getColumnIndex("ringtone")) != 0);
        item.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
        item.setLrc(cursor.getString(cursor.getColumnIndex("lrc")));
        item.setLrcOffset(cursor.getInt(cursor.getColumnIndex("lrc_offset")));
        item.setLrcMargin(cursor.getInt(cursor.getColumnIndex("lrc_margin")));
        item.setLrcPosition(cursor.getInt(cursor.getColumnIndex("lrc_position")));
        item.setTrack(cursor.getInt(cursor.getColumnIndex("track")));
        item.setShow(cursor.getInt(cursor.getColumnIndex("show")));
        item.setStateTime(cursor.getInt(cursor.getColumnIndex("state_time")));
        item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        item.setStartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
        item.setMediaFrom(cursor.getInt(cursor.getColumnIndex("media_from")));
        // p_id and temp_id are read only when the cursor has those columns; getColumnIndex gives
        // -1 for an absent column, and then the setter is skipped.
        int pIndex = cursor.getColumnIndex("p_id");
        if (pIndex != -1) {
            item.setPlaylistId(cursor.getInt(pIndex));
        }
        int tmpIndex = cursor.getColumnIndex("temp_id");
        if (tmpIndex != -1) {
            item.setTempId(cursor.getInt(tmpIndex));
        }
        return item;
    }
}
