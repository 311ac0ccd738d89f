/*
 * Static entry points for the watch list. Each call builds a query or write task, runs it through
 * the shared DBManager, and turns a null value into an empty list or false.
 */
package app.watchlist;

import java.util.ArrayList;
import java.util.List;

import app.database4.DBManager;
import app.database4.DBResult;

import app.model.Item;

public class WatchDao {

    /**
     * When small is true, the list holds only the six most recent entries; either way it is sorted
     * newest first.
     */
    public static List<Item> queryItems(boolean small) {
        DBResult<List<Item>> result = DBManager.getInstance().execute(new WatchListQuery(small));
        return result.getValue() != null ? result.getValue() : new ArrayList<Item>();
    }

    public static boolean insertItems(List<Item> items) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new InsertItemsTask(items));
        return result.getValue() != null ? result.getValue() : false;
    }

    public static boolean deleteItems(List<Item> items) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new DeleteItemsTask(items));
        return result.getValue() != null ? result.getValue() : false;
    }

    public static boolean renameItem(Item item, String newName) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateNameTask(item, newName));
        return result.getValue() != null ? result.getValue() : false;
    }

}
