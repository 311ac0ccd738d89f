/*
 * Turns the rows of a query cursor into MediaItem objects appended to a caller-supplied list;
 * subclasses supply the SQL and arguments that produce the cursor. Column indices are looked up
 * once, then each row is copied field by field. A few values are adjusted on the way: the start
 * time snaps to the end near the end, the show state can be raised from 2 to 3, and the playlist
 * and temp ids are read only when their columns exist.
 */
package app.media;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.query.MediaItemListQuery;

import java.util.List;

public abstract class MediaItemCursorReader extends MediaItemListQuery {
    @Override
    public List<MediaItem> readRows(Cursor cursor, List<MediaItem> list) {
        // This first move both tests for an empty cursor and positions on the first row, so the
        // do-while below copies that row before advancing; an empty cursor returns the list
        // untouched.
        if (cursor.moveToNext()) {
            // Indices are resolved once, outside the loop; getColumnIndex gives -1 for a missing
            // column, and only p_id and temp_id are treated as optional below.
            int columnIndex = cursor.getColumnIndex("_id");
            int columnIndex2 = cursor.getColumnIndex("o_id");
            int columnIndex3 = cursor.getColumnIndex("duration");
            int columnIndex4 = cursor.getColumnIndex("size");
            int columnIndex5 = cursor.getColumnIndex("title");
            int columnIndex6 = cursor.getColumnIndex("path");
            int columnIndex7 = cursor.getColumnIndex("play_time");
            int columnIndex8 = cursor.getColumnIndex("date");
            int columnIndex9 = cursor.getColumnIndex("type");
            int columnIndex10 = cursor.getColumnIndex("state_time");
            int columnIndex11 = cursor.getColumnIndex("start_time");
            int columnIndex12 = cursor.getColumnIndex("show");
            int columnIndex13 = cursor.getColumnIndex("album_id");
            int columnIndex14 = cursor.getColumnIndex("album");
            int columnIndex15 = cursor.getColumnIndex("album_pic");
            int columnIndex16 = cursor.getColumnIndex("artist");
            int columnIndex17 = cursor.getColumnIndex("year");
            int columnIndex18 = cursor.getColumnIndex("genres");
            int columnIndex19 = cursor.getColumnIndex("ringtone");
            int columnIndex20 = cursor.getColumnIndex("lrc");
            int columnIndex21 = cursor.getColumnIndex("lrc_offset");
            int columnIndex22 = cursor.getColumnIndex("lrc_position");
            int columnIndex23 = cursor.getColumnIndex("track");
            int columnIndex24 = cursor.getColumnIndex("p_id");
            int columnIndex25 = cursor.getColumnIndex("temp_id");
            do {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setId(cursor.getInt(columnIndex));
                mediaItem.setOriginalId(cursor.getInt(columnIndex2));
                mediaItem.setType(cursor.getInt(columnIndex9));
                mediaItem.setDuration(cursor.getInt(columnIndex3));
                mediaItem.setSize(cursor.getLong(columnIndex4));
                mediaItem.setTitle(cursor.getString(columnIndex5));
                mediaItem.setPath(cursor.getString(columnIndex6));
                mediaItem.setDate(cursor.getLong(columnIndex8));
                mediaItem.setPlayTime(cursor.getLong(columnIndex7));
                mediaItem.setStateTime(cursor.getInt(columnIndex10));
                int startTime = cursor.getInt(columnIndex11);
                // A start time less than a second before the end snaps to the end
                int max = Math.max(0, mediaItem.getDuration() - startTime);
                if (max > 0 && max < 1000) {
                    startTime = mediaItem.getDuration();
                }
                mediaItem.setStartTime(startTime);
                int showState = cursor.getInt(columnIndex12);
                // A stored state of 2 is stored as 3 when the item's shouldRaiseShowState() holds;
                // every other value passes through unchanged.
                if (mediaItem.shouldRaiseShowState() && showState == 2) {
                    showState = 3;
                }
                mediaItem.setShowState(showState);
                // Only queries that select p_id, such as the MediaSetQuery ones joined against
                // playlist 1, fill the playlist id; otherwise the setter is never called.
                if (columnIndex24 != -1) {
                    mediaItem.setPlaylistId(cursor.getInt(columnIndex24));
                }
                if (columnIndex25 != -1) {
                    mediaItem.setTempId(cursor.getInt(columnIndex25));
                }
                mediaItem.setAlbumId(cursor.getLong(columnIndex13));
                mediaItem.setAlbum(cursor.getString(columnIndex14));
                mediaItem.setAlbumPicture(cursor.getString(columnIndex15));
                mediaItem.setArtist(cursor.getString(columnIndex16));
                mediaItem.setYear(cursor.getInt(columnIndex17));
                // Any nonzero ringtone value counts as true; only 0 gives false.
                boolean isRingtone = true;
                if (cursor.getInt(columnIndex19) == 0) {
                    isRingtone = false;
                }
                mediaItem.setRingtone(isRingtone);
                mediaItem.setGenres(cursor.getString(columnIndex18));
                mediaItem.setLrc(cursor.getString(columnIndex20));
                mediaItem.setLrcOffset(cursor.getInt(columnIndex21));
                mediaItem.setLrcPosition(cursor.getInt(columnIndex22));
                mediaItem.setTrack(cursor.getInt(columnIndex23));
                list.add(mediaItem);
            } while (cursor.moveToNext());
        }
        // Returns the same list it was given, with one item per row appended in cursor order.
        return list;
    }
}
