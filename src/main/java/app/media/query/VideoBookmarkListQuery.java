/*
 * Lists every bookmark stored for one media item, reading the bookmark rows whose m_id equals the
 * id given at construction into VideoBookmark objects.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.VideoBookmark;

import java.util.List;

public class VideoBookmarkListQuery extends ListQuery<VideoBookmark> {
    private int mediaId;

    public VideoBookmarkListQuery(int mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    protected String getSql() {
        // The media id is written into the SQL text as a decimal number, which is why getArgs
        // binds nothing.
        return "select * from bookmark where m_id = " + mediaId;
    }

    @Override
    protected String[] getArgs() {
        return null;
    }

    @Override
    protected List<VideoBookmark> readRows(Cursor cursor, List<VideoBookmark> list) {
        // moveToFirst is false on an empty result, leaving the list as passed in; otherwise column
        // indexes are resolved once and each row is appended in cursor order.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("_id");
            int mediaIdIndex = cursor.getColumnIndex("m_id");
            int markNameIndex = cursor.getColumnIndex("name");
            int positionIndex = cursor.getColumnIndex("position");
            int bookTimeIndex = cursor.getColumnIndex("book_time");
            do {
                VideoBookmark bookmark = new VideoBookmark();
                bookmark.setId(cursor.getInt(idIndex));
                bookmark.setMediaId(cursor.getInt(mediaIdIndex));
                bookmark.setName(cursor.getString(markNameIndex));
                bookmark.setPosition(cursor.getInt(positionIndex));
                // book_time is read as a long while position is read as an int.
                bookmark.setBookTime(cursor.getLong(bookTimeIndex));
                list.add(bookmark);
            } while (cursor.moveToNext());
        }
        return list;
    }
}
