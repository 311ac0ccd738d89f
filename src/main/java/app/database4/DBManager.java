/*
 * Shares one SQLite connection to the music database, opened lazily through a helper and closed
 * when the last user releases it. getDatabase and close form a reference count: the first
 * getDatabase opens the connection, and the close that brings the count back to zero closes it.
 * execute wraps a DBOperation in that pair, adds a transaction when the operation asks for one,
 * and hands back its value in a DBResult.
 */
package app.database4;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

import database.MusicDatabaseHelper;
import util.AppContext;
import app.util.CursorUtils;
import util.Logger;

public class DBManager {

    private static volatile DBManager instance;

    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Number of outstanding getDatabase calls; each must be matched by exactly one close.
     */
    private AtomicInteger refCount = new AtomicInteger();

    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    private DBManager() {
        dbHelper = new MusicDatabaseHelper(AppContext.getInstance().getContext());
    }

    public synchronized void close() {
        if (refCount.decrementAndGet() == 0) {
            try {
                if (null != database) {
                    database.close();
                }
            } catch (Exception e) {
                Logger.error("DBManager", e);
            }
        }
    }

    public <T> DBResult<T> execute(DBOperation<T> operation) {
        DBResult<T> result = new DBResult<>();
        SQLiteDatabase database = null;
        T value = null;
        try {
            database = getDatabase();
            if (operation.isTransactional()) {
                database.beginTransaction();
            }
            value = operation.execute(database);
            if (operation.isTransactional()) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error("DBManager", e);
        } finally {
            if (operation.isTransactional()) {
                CursorUtils.endTransaction(database);
            }
            // Runs even on failure, releasing the reference taken by getDatabase.
            close();
        }
        result.setValue(value);
        return result;
    }

    public synchronized SQLiteDatabase getDatabase() {
        // With two overlapping calls, the first raises the count to 1 and opens the connection;
        // the second gets 2 and reuses it.
        if (refCount.incrementAndGet() == 1) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                database = dbHelper.getReadableDatabase();
                Logger.error("DBManager", e);
            }
        }
        return database;
    }

}
