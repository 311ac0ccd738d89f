/*
 * Counterpart of the music database manager for the hidden-media database, whose file lives under
 * the directory returned by PrivacyStorage.getHideDirectory. DatabasePathContext carries that
 * directory, and HideDatabaseHelper opens the database through it. The singleton keeps its own
 * connection and reference count, separate from DBManager's. execute pairs getDatabase with close
 * in a finally block, optionally inside a transaction, and swallows errors, so a failed operation
 * yields a DBResult holding null.
 */
package app.database4;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import database.DatabasePathContext;
import database.HideDatabaseHelper;
import util.AppContext;
import app.util.CursorUtils;
import util.Logger;
import util.PrivacyStorage;

public class HideDBManager {

    private static volatile HideDBManager instance;

    private DatabasePathContext dbHelper;
    private HideDatabaseHelper secureHelper;
    private SQLiteDatabase database;

    /**
     * Counts the callers holding the connection; the database closes only when the count drops
     * back to zero.
     */
    private AtomicInteger refCount = new AtomicInteger();

    public static HideDBManager getInstance() {
        if (instance == null) {
            synchronized (HideDBManager.class) {
                if (instance == null) {
                    instance = new HideDBManager();
                }
            }
        }
        return instance;
    }

    private HideDBManager() {
        dbHelper = new DatabasePathContext(AppContext.getInstance().getContext(), PrivacyStorage.getHideDirectory());
        secureHelper = new HideDatabaseHelper(dbHelper);
    }

    public synchronized void close() {
        if (refCount.decrementAndGet() == 0) {
            try {
                if (null != database) {
                    database.close();
                }
            } catch (Exception e) {
                Logger.error("HideDBManager", e);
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
            Logger.error("HideDBManager", e);
        } finally {
            if (operation.isTransactional()) {
                CursorUtils.endTransaction(database);
            }
            close();
        }
        result.setValue(value);
        return result;
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Only the first holder opens the database; if a writable one cannot be opened, a
        // read-only one is used and the error is logged.
        if (refCount.incrementAndGet() == 1) {
            try {
                database = secureHelper.getWritableDatabase();
            } catch (Exception e) {
                database = secureHelper.getReadableDatabase();
                Logger.error("HideDBManager", e);
            }
        }
        return database;
    }

}
