/*
 * Inserts watch-list items into watchtb, one row per item holding url, name and watch_date, and
 * asks for a transaction only when more than one item is given.
 */
package app.watchlist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.database4.DBOperation;

import app.model.Item;

import util.ListUtils;

public class InsertItemsTask implements DBOperation<Boolean> {
    private List<Item> items;

    public InsertItemsTask(List<Item> items) {
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return ListUtils.size(this.items) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        // One ContentValues is reused for every row.
        ContentValues values = new ContentValues();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            values.put("url", item.getUrl());
            values.put("name", item.getName());
            values.put("watch_date", item.getWatchDate());
            db.insertWithOnConflict("watchtb", null, values, SQLiteDatabase.CONFLICT_FAIL);
            // Clearing after each insert means no column value carries over to the next item.
            values.clear();
        }
        return true;
    }

}
