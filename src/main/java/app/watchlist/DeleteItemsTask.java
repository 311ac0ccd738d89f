/*
 * Deletes watch-list rows from watchtb by URL, one delete per item, and asks for a transaction
 * only when more than one item is given.
 */
package app.watchlist;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.database4.DBOperation;

import app.model.Item;

import util.ListUtils;

public class DeleteItemsTask implements DBOperation<Boolean> {
    private List<Item> items;

    public DeleteItemsTask(List<Item> items) {
        this.items = items;
    }

    @Override
    public boolean isTransactional() {
        return ListUtils.size(this.items) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        for (Item item : items) {
            // Rows are matched on url alone, so every row that shares an item's URL is removed.
            db.delete("watchtb", "url = ?", new String[]{item.getUrl()});
        }
        return true;
    }

}
