package database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one writable connection of an open helper: each openDatabase is matched by a
 * closeDatabase, and the connection closes when the last user is done.
 */
public class DatabaseHelper {
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private int openCount;

    public DatabaseHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = openHelper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }
    }
}
