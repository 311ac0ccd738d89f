/*
 * Query for the watch list, sorted newest first by watch_date and optionally capped at six rows.
 * readRows maps each cursor row to an Item. getArgs returns null because neither SQL string has
 * placeholders.
 */
package app.watchlist;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.media.query.ListQuery;

import app.model.Item;

public class WatchListQuery extends ListQuery<Item> {
    private boolean small;

    public WatchListQuery(boolean small) {
        this.small = small;
    }

    @Override
    protected String[] getArgs() {
        return null;
    }

    @Override
    protected String getSql() {
        if (small) {
            return "select * from watchtb order by watch_date desc limit 6";
        }
        return "select * from watchtb order by watch_date desc";
    }


    @Override
    protected List<Item> readRows(Cursor cursor, List<Item> items) {
        // A fresh list replaces the one passed in, so rows never go into the caller's list.
        items = new ArrayList<Item>();
        // An empty cursor yields an empty list, never null.
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, instead of once per row.
            int indexId = cursor.getColumnIndex("_id");
            int indexUrl = cursor.getColumnIndex("url");
            int indexName = cursor.getColumnIndex("name");
            int indexWatchDate = cursor.getColumnIndex("watch_date");
            do {
                Item item = new Item();
                item.setId(cursor.getInt(indexId));
                item.setUrl(cursor.getString(indexUrl));
                item.setName(cursor.getString(indexName));
                item.setWatchDate(cursor.getLong(indexWatchDate));
                items.add(item);
            } while (cursor.moveToNext());
        }
        return items;
    }


}
