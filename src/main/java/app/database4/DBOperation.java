/*
 * A unit of database work run by the managers, optionally inside a transaction.
 */
package app.database4;

import android.database.sqlite.SQLiteDatabase;

public interface DBOperation<T> {
    T execute(SQLiteDatabase database);

    boolean isTransactional();
}
