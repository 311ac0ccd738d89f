/*
 * Base for queries that return many media items: subclasses provide SQL and arguments, ListQuery
 * runs them, and readRows turns each row into a MediaItem. Column indexes are resolved once and
 * reused for every row. Besides copying columns it adjusts two values on the way in: a start time
 * within the last second snaps to the full duration, and a show value of 2 on a video becomes 3.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public abstract class MediaItemListQuery extends ListQuery<MediaItem> {
    @Override
    public List<MediaItem> readRows(Cursor cursor, List<MediaItem> list) {
        // A fresh cursor sits before the first row, so this moveToNext lands on row one; with no
        // rows the list is returned unchanged.
        if (cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndex("_id");
            int oidIndex = cursor.getColumnIndex("o_id");
            int durationIndex = cursor.getColumnIndex("duration");
            int sizeIndex = cursor.getColumnIndex("size");
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("path");
            int playIndex = cursor.getColumnIndex("play_time");
            int dateIndex = cursor.getColumnIndex("date");
            int typeIndex = cursor.getColumnIndex("type");
            int stateTimeIndex = cursor.getColumnIndex("state_time");
            int startTimeIndex = cursor.getColumnIndex("start_time");
            int widthIndex = cursor.getColumnIndex("width");
            int heightIndex = cursor.getColumnIndex("height");
            int sourceIndex = cursor.getColumnIndex("media_from");
            int showIndex = cursor.getColumnIndex("show");
            int asynIndex = cursor.getColumnIndex("audio_sync_offset");
            int audioTrackIndex = cursor.getColumnIndex("audio_track_index");
            int decodeTypeIndex = cursor.getColumnIndex("decode_type");
            int albumIdIndex = cursor.getColumnIndex("album_id");
            int albumIndex = cursor.getColumnIndex("album");
            int albumPicIndex = cursor.getColumnIndex("album_pic");
            int artist = cursor.getColumnIndex("artist");
            int year = cursor.getColumnIndex("year");
            int genres = cursor.getColumnIndex("genres");
            int rington = cursor.getColumnIndex("ringtone");
            int lrc = cursor.getColumnIndex("lrc");
            int lrcOffset = cursor.getColumnIndex("lrc_offset");
            int lrcPositon = cursor.getColumnIndex("lrc_position");
            int lrcMargin = cursor.getColumnIndex("lrc_margin");
            int track = cursor.getColumnIndex("track");
            // p_id and temp_id are optional: when the query does not select them getColumnIndex
            // gives -1 and the matching setters below are skipped.
            int playlistIdIndex = cursor.getColumnIndex("p_id");
            int tempIdIndex = cursor.getColumnIndex("temp_id");
            do {
                MediaItem item = new MediaItem();
                item.setId(cursor.getInt(idIndex));
                item.setOldId(cursor.getInt(oidIndex));
                item.setType(cursor.getInt(typeIndex));
                item.setDuration(cursor.getInt(durationIndex));
                item.setSize(cursor.getLong(sizeIndex));
                item.setTitle(cursor.getString(titleIndex));
                item.setPath(cursor.getString(pathIndex));
                item.setDate(cursor.getLong(dateIndex));
                item.setPlayTime(cursor.getLong(playIndex));
                item.setStateTime(cursor.getInt(stateTimeIndex));
                item.setMediaFrom(cursor.getInt(sourceIndex));
                int st = cursor.getInt(startTimeIndex);
                // A resume point within the last second counts as the end.
                int d = Math.max(0, item.getDuration() - st);
                // Example: duration 200000 and start 199500 give d = 500, so the start becomes
                // 200000; start 150000 gives d = 50000 and is kept; a start at or past the
                // duration gives d = 0 and is kept as read.
                item.setStartTime(d > 0 && d < 1000 ? item.getDuration() : st);
                item.setWidth(cursor.getInt(widthIndex));
                item.setHeight(cursor.getInt(heightIndex));
                item.setAudioSyncOffset(cursor.getFloat(asynIndex));
                item.setAudioTrackIndex(cursor.getInt(audioTrackIndex));
                item.setDecodeType(cursor.getLong(decodeTypeIndex));
                int show = cursor.getInt(showIndex);
                // Only video items have a stored show value of 2 changed to 3; other items keep 2.
                if (item.isVideo() && show == 2) {
                    show = 3;
                }
                item.setShow(show);
                if (playlistIdIndex != -1) {
                    item.setPlaylistId(cursor.getInt(playlistIdIndex));
                }
                if (tempIdIndex != -1) {
                    item.setTempId(cursor.getInt(tempIdIndex));
                }
                item.setAlbumId(cursor.getLong(albumIdIndex));
                item.setAlbum(cursor.getString(albumIndex));
                item.setAlbumPic(cursor.getString(albumPicIndex));
                item.setArtist(cursor.getString(artist));
                item.setYear(cursor.getInt(year));
                // Any nonzero ringtone value reads as true.
                item.setRingtone(cursor.getInt(rington) != 0);
                item.setGenres(cursor.getString(genres));
                item.setLrc(cursor.getString(lrc));
                item.setLrcOffset(cursor.getInt(lrcOffset));
                item.setLrcPosition(cursor.getInt(lrcPositon));
                item.setLrcMargin(cursor.getInt(lrcMargin));
                item.setTrack(cursor.getInt(track));
                // Items are appended after anything already in the caller's list.
                list.add(item);
            } while (cursor.moveToNext());
        }
        return list;
    }
}
