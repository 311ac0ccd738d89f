package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import util.Logger;

/**
 * Closes cursors and databases without throwing.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.e("CursorUtils", e);
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    public static void closeQuietly(Cursor cursor) {
        close(cursor);
    }

    /**
     * Ends a write's transaction (committed if marked successful). The connection stays open: its callers hand it back
     * to the shared helper, which closes it when its last user is done.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        endTransaction(db);
    }

    /** Closes the cursor and then the database; either may be null. */
    public static void close(Cursor cursor, SQLiteDatabase db) {
        close(cursor);
        closeDatabase(db);
    }

    public static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        close(cursor, db);
    }

    public static void closeFinally(Cursor cursor, SQLiteDatabase db) {
        close(cursor, db);
    }

    public static void endTransaction(SQLiteDatabase db) {
        if (db != null && db.inTransaction()) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Logger.e("CursorUtils", e);
            }
        }
    }
}
