/*
 * Sets a new name on the watchtb rows whose url matches the given item, as a single update outside
 * any transaction.
 */
package app.watchlist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

import app.model.Item;

public class UpdateNameTask implements DBOperation<Boolean> {
    private Item watchItem;
    private String newName;

    public UpdateNameTask(Item watchItem, String newName) {
        this.watchItem = watchItem;
        this.newName = newName;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // Only the name column is written, and the Item object's own name field is left unchanged.
        // With CONFLICT_REPLACE, a uniqueness conflict is resolved by SQLite's REPLACE rule
        // instead of aborting.
        db.updateWithOnConflict("watchtb", values, "url = ?", new String[]{watchItem.getUrl()}, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }
}
