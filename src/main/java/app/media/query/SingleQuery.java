/*
 * Runs a query outside any transaction and maps only its first row through readRow; an empty SQL
 * string, no rows, a null cursor or any exception all yield null.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;

import app.util.CursorUtils;
import util.Logger;
import util.StringUtils;

public abstract class SingleQuery<T> implements DBOperation<T> {
    @Override
    public T execute(SQLiteDatabase database) {
        T result = null;
        Cursor cursor = null;
        try {
            if (StringUtils.isEmpty(getSql())) {
                return null;
            }
            cursor = database.rawQuery(getSql(), getArgs());
            if (cursor != null && cursor.moveToFirst()) {
                result = readRow(cursor);
            }
            return result;
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers get the same null as for a missing
            // row.
            Logger.d("BaseSingleDBQuery", e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            CursorUtils.closeQuietly(cursor);
        }
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    protected abstract String getSql();

    protected abstract String[] getArgs();

    protected abstract T readRow(Cursor cursor);
}
