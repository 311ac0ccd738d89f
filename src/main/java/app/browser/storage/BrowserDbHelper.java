/*
 * Creates and upgrades browser.db. On first creation it builds the three tables, imports search
 * history from a legacy database, and then fills home_page either from HomePageManager's legacy
 * list or from a built-in default list. onUpgrade applies its steps cumulatively by old version.
 * Seeding uses insert-or-ignore against the UNIQUE url column, so urls that are already present
 * are skipped.
 */
package app.browser.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prisario.browser.entity.HomePageItem;


import java.util.List;

import app.util.CursorUtils;
import util.Logger;

/**
 * 数据库帮助类
 */
public class BrowserDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; each step there
     * is keyed on oldVersion.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "browser.db";
    /**
     * Kept to locate and delete the legacy search database during migration.
     */
    private Context context;

    public BrowserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSearchHistoryTable(db);
        createHomePageTable(db);
        createCustomSkinTable(db);
        // Runs after the tables exist because it inserts into search_history.
        migrateSearchHistory(db);
        // copyHomePageItems returns false only when HomePageManager has no legacy list; then
        // defaults are seeded. After a copy the legacy pages are cleared.
        if (!copyHomePageItems(db)) {
            insertDefaultHomePages(db);
        } else {
            HomePageManager.clearLegacyHomePages();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 database gets the skin table, Instagram and the news
        // pages, while a version 3 database gets only the news pages.
        if (oldVersion <= 1) {
            createCustomSkinTable(db);
        }

        if (oldVersion <= 2) {
            insertInstagramHomePage(db);
        }

        if (oldVersion <= 3) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                String[][] newPages = {
                    {"CNN", "https://edition.cnn.com"},
                    {"BBC", "https://www.bbc.com"},
                    {"Fox News", "https://www.foxnews.com"}
                };
                long timestamp = System.currentTimeMillis();
                for (int i = 0; i < newPages.length; i++) {
                    values.clear();
                    values.put("title", newPages[i][0]);
                    values.put("url", newPages[i][1]);
                    // Consecutive values from one timestamp keep the three pages in their listed
                    // order.
                    values.put("sort", Long.valueOf(timestamp + i));
                    // CONFLICT_IGNORE skips any url already stored.
                    db.insertWithOnConflict("home_page", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 迁移旧搜索记录
     *
     * @param newDB 新版搜索记录的数据库
     */
    private void migrateSearchHistory(SQLiteDatabase newDB) {
        LegacySearchDbHelper legacyHelper = new LegacySearchDbHelper(context);
        // Without a legacy file on disk, the migration ends before the legacy helper opens
        // anything.
        if (!context.getDatabasePath(legacyHelper.getDatabaseName()).exists()) {
            if (Logger.debug)
                Log.e("DBHelper", "旧版搜索记录不存在");
            return;
        }
        if (Logger.debug)
            Log.e("DBHelper", "旧版搜索记录存在");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = legacyHelper.getReadableDatabase();
            // Every column is read as a string and bound back as a string argument.
            cursor = db.rawQuery("select title, url, time, num from searchHistory", null);
            if (Logger.debug)
                Log.e("DBHelper", "旧版搜索记录总共：" + cursor.getCount());

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Order is title, url, time, num, matching the insert column list.
                    String[] objects = new String[4];
                    objects[0] = cursor.getString(0);
                    objects[1] = cursor.getString(1);
                    objects[2] = cursor.getString(2);
                    objects[3] = cursor.getString(3);
                    // 插入
                    newDB.execSQL("insert or ignore into search_history ([title], [url], [time], [num])" +
                            " values (?, ?, ?, ?)", objects);
                } while (cursor.moveToNext());
            }

            // 删除旧数据库
            if (Logger.debug)
                Log.e("DBHelper", "删除旧版搜索记录");
            // Reached only when every row was copied without a SQLException; otherwise the legacy
            // file stays.
            context.deleteDatabase(legacyHelper.getDatabaseName());
        } catch (SQLException e) {
        } finally {
            // Closes the legacy cursor and the legacy database, not newDB.
            CursorUtils.close(cursor, db);
        }
    }

    /**
     * 创建搜索记录表
     *
     * @param db 数据库
     */
    private void createSearchHistoryTable(SQLiteDatabase db) {
        // A url can appear only once, which saveSearchHistory relies on to detect a repeated
        // search; num starts at 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT," +
                "url TEXT UNIQUE NOT NULL, " +
                "time INTEGER default (strftime('now', 'localtime'))," +
                "num INTEGER default 1)");
    }

    /**
     * 创建首页网址表
     *
     * @param db 数据库
     */
    private void createHomePageTable(SQLiteDatabase db) {
        // The UNIQUE url lets insertHomePage fail on duplicates and lets seeding ignore them.
        db.execSQL("CREATE TABLE IF NOT EXISTS home_page(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT," +
                "url TEXT UNIQUE NOT NULL, " +
                "count INTEGER default 0," +
                "sort LONG default 0," +
                "image_url TEXT)");
    }

    private void createCustomSkinTable(SQLiteDatabase db) {
        // A path can appear only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_skin(_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL)");
    }

    /**
     * 复制旧版表首页网址到新版数据库
     */
    private boolean copyHomePageItems(SQLiteDatabase newDB) {
        // null means there is no legacy home page data.
        List<HomePageItem> oldItems = HomePageManager.loadHomePages();
        if (oldItems == null) {
            return false;
        }

        // Sort values count up from the current time, e.g. t, t+1, t+2, so legacy order is kept.
        long i = System.currentTimeMillis();
        for (HomePageItem item : oldItems) {
            String[] objects = new String[4];
            objects[0] = item.getTitle();
            objects[1] = item.getUrl();
            objects[2] = String.valueOf(item.getCount());
            objects[3] = String.valueOf(i++);
            // 插入
            newDB.execSQL("insert or ignore into home_page ([title], [url], [count], [sort]) values (?, ?, ?, ?)", objects);
        }
        return true;
    }

    private void insertDefaultHomePages(SQLiteDatabase newDB) {
        long i = System.currentTimeMillis();
        String[][] defaultPages = {
                {"Google", "https://www.google.com"},
                {"Amazon", "https://www.amazon.com"},
                {"WhatsApp", "https://www.whatsapp.com"},
                {"Facebook", "https://www.facebook.com"},
                {"X", "https://x.com"},
                {"YouTube", "https://www.youtube.com"},
                {"Gmail", "https://www.google.com/gmail"},
                {"Instagram", "https://www.instagram.com"},
                {"Yahoo", "https://www.yahoo.com/"},
                {"CNN", "https://edition.cnn.com"},
                {"BBC", "https://www.bbc.com"},
                {"Fox News", "https://www.foxnews.com"}
        };

        for (String[] page : defaultPages) {
            // Title and url are bound; the sort number is built into the SQL text and rises by one
            // per page.
            newDB.execSQL("insert or ignore into home_page ([title], [url], [sort]) values (?, ?, " + i++ + ")", page);
        }
    }

    private void insertInstagramHomePage(SQLiteDatabase db) {
        // Same sort scheme as the default list, starting from the time of the upgrade.
        long i = System.currentTimeMillis();
        String[][] newPages = {
                {"Instagram", "https://www.instagram.com"}
        };

        for (String[] page : newPages) {
            db.execSQL("insert or ignore into home_page ([title], [url], [sort]) values (?, ?, " + i++ + ")", page);
        }
    }
}
