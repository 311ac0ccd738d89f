/*
 * Runs a query and collects its rows into a new ArrayList through the subclass's readRows, outside
 * any transaction.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;
import util.Logger;
import util.StringUtils;

public abstract class ListQuery<T> implements DBOperation<List<T>> {

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public List<T> execute(SQLiteDatabase database) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // An empty SQL string skips the database and returns the empty list.
            if (StringUtils.isEmpty(getSql())) {
                return list;
            }
            cursor = database.rawQuery(getSql(), getArgs());
            return readRows(cursor, list);
        } catch (Exception e) {
            // The failure is logged and the list is returned holding whatever rows were added
            // before the error.
            Logger.d("myout", e);
        } finally {
            // Runs on every path, including the early returns.
            CursorUtils.closeQuietly(cursor);
        }
        return list;
    }

    protected abstract String getSql();

    protected abstract String[] getArgs();

    protected abstract List<T> readRows(Cursor cursor, List<T> list);
}
