/*
 * SQLite helper for a database named searchHistoryManager at schema version 1, whose onCreate
 * builds a searchHistory table with id, url, title, time and num columns and whose onUpgrade makes
 * no changes.
 */
package app.browser.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LegacySearchDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "searchHistoryManager";
    private static final int DATABASE_VERSION = 1;


    public LegacySearchDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE searchHistory (id INTEGER PRIMARY KEY,url TEXT,title TEXT,time INT,num BIGINT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
