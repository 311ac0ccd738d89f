/*
 * Creates the browser's SQLite schema in "browser_data.db" when the database is first opened;
 * SQLiteOpenHelper calls onCreate once, and IF NOT EXISTS keeps a repeated run harmless. Each page
 * table keys rows by a unique URL column, so a second plain insert of the same URL is rejected
 * unless the caller replaces or updates the row.
 */
package app.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tables of BrowserDatabase: bookmarks and folders, browsing history, most visited pages,
 * per-site location decisions and system download ids.
 */
public class BrowserDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "browser_data.db";
    private static final int DB_VERSION = 1;

    public BrowserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Bookmarks and folders share this table; parent_id defaults to -1 when no parent is
        // given.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "sort INTEGER default 0, " +
                "image_url TEXT, " +
                "parent_id INTEGER default -1, " +
                "type INTEGER default 0, " +
                "folder_level INTEGER default 0, " +
                "create_time INTEGER default 0, " +
                "last_open_time INTEGER default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "time INTEGER default 0, " +
                "mark INTEGER default 0, " +
                "image_url TEXT)");
        // open_count is the visit counter kept for each web_url.
        db.execSQL("CREATE TABLE IF NOT EXISTS most_visited(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "web_url TEXT UNIQUE NOT NULL, " +
                "web_title TEXT, " +
                "open_count INTEGER default 0)");
        // getRequestMode reads the mode as the third column.
        db.execSQL("CREATE TABLE IF NOT EXISTS request_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "mode INTEGER default 0)");
        // Normal and private downloads keep their system download ids in separate tables; UNIQUE
        // stops an id being recorded twice in one table.
        db.execSQL("CREATE TABLE IF NOT EXISTS download(_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_private(_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER UNIQUE)");
    }

    /**
     * With DB_VERSION 1 there is no upgrade step, and an existing database keeps its tables as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
