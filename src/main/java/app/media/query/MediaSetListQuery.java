/*
 * Base for queries that group media into sets: each row becomes a MediaSet stamped with the source
 * type and id given at construction, and subclasses copy their own extra columns through
 * readExtra.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public abstract class MediaSetListQuery extends ListQuery<MediaSet> {
    protected int sourceType;
    protected int sourceId;

    public MediaSetListQuery(int sourceType, int sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    @Override
    protected String[] getArgs() {
        // No arguments are bound, so subclass SQL must carry no ? placeholders.
        return null;
    }

    @Override
    public List<MediaSet> readRows(Cursor cursor, List<MediaSet> list) {
        if (cursor.moveToFirst()) {
            do {
                MediaSet mediaSet = new MediaSet();
                mediaSet.setSourceType(this.sourceType);
                mediaSet.setSourceId(this.sourceId);
                // Columns are read by position, so subclass SQL must select name, count, id and
                // path as its first four columns in that order.
                mediaSet.setName(cursor.getString(0));
                mediaSet.setCount(cursor.getInt(1));
                mediaSet.setId(cursor.getLong(2));
                mediaSet.setPath(cursor.getString(3));
                readExtra(cursor, mediaSet);
                list.add(mediaSet);
            } while (cursor.moveToNext());
        }
        return list;
    }

    protected abstract void readExtra(Cursor cursor, MediaSet set);
}
