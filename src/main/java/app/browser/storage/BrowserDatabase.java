/*
 * Keeps one shared SQLiteDatabase from BrowserDbHelper and runs reads and writes on the
 * search_history, home_page and custom_skin tables. Each operation calls openDatabase, does its
 * work in a try block that swallows exceptions, and calls release in finally. A reference count
 * opens the database for the first concurrent user and closes it when the last one releases. Every
 * openDatabase must be matched by exactly one release, or the database is never closed or is
 * closed while still in use. The list readers fall back to an empty list when there are no rows or
 * the query fails.
 */
package app.browser.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.entity.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.AppContext;
import app.util.CursorUtils;

/**
 * 数据库，包括搜索记录和首页网址
 */
public class BrowserDatabase {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BrowserDatabase instance;

    private final BrowserDbHelper helper;
    /**
     * Number of openDatabase calls not yet matched by release; the database is opened when it goes
     * from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Handle opened at the first acquire; after the count reaches zero it still points at the
     * closed database until the next first acquire replaces it.
     */
    private SQLiteDatabase database;

    private BrowserDatabase() {
        // Built with the application context held by AppContext.
        helper = new BrowserDbHelper(AppContext.getInstance().getContext());
    }

    public static BrowserDatabase getInstance() {
        // Double-checked locking: the synchronized block and second null test stop two threads
        // that both see null from each creating an instance.
        if (instance == null) {
            synchronized (BrowserDatabase.class) {
                if (instance == null) {
                    instance = new BrowserDatabase();
                }
            }
        }

        return instance;
    }

    /**
     * 打开一次就要关一次，一般在finally中
     * <p>
     * 如果要保证在同一线程中同一Cursor保存数据，须要把关闭数据库延迟到后面
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first holder opens; with two nested calls the first raises the count to 1 and
        // opens, the second raises it to 2 and reuses the same handle.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }

        return database;
    }

    /**
     * 释放资源
     */
    public synchronized void release(Cursor cursor) {
        // At zero the cursor and database are both closed; otherwise only the cursor is closed
        // (for example 2 → 1), so other holders keep a working handle.
        if (openCount.decrementAndGet() == 0) {
            CursorUtils.close(cursor, database);
        } else {
            CursorUtils.close(cursor, null);
        }
    }

    /**
     * 保存搜索记录 同一网址，搜索首次有效
     *
     * @param historyItem 搜索记录
     */
    public void saveSearchHistory(SearchHistoryItem historyItem) {
        // 网址为空，抛弃
        if (TextUtils.isEmpty(historyItem.getUrl()))
            return;

        // Insert first; url is UNIQUE, so inserting a url that is already stored fails and insert
        // returns -1.
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues objects = new ContentValues();
            objects.put("title", historyItem.getKeyword());
            objects.put("url", historyItem.getUrl());
            objects.put("time", historyItem.getTime());
            objects.put("num", historyItem.getCount());
            // 插入
            long i = db.insert("search_history", null, objects);
            // On -1 the existing row keeps its first title, num is raised by one and time is
            // refreshed to this search.
            if (i == -1) {
                // 更新
                db.execSQL("UPDATE search_history set num = num + 1, time = ? where [url] = ?",
                        new String[]{String.valueOf(historyItem.getTime()), historyItem.getUrl()});
            }
        } catch (Exception e) {
        } finally {
            // Balances openDatabase even when the insert or update threw.
            release(null);
        }
    }

    /**
     * 获取搜索记录
     *
     * @return 返回非null
     */
    public List<String> getSearchHistoryUrls() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Newest searches come first; equal times are ordered by higher num.
            cursor = db.rawQuery("select [url] from search_history order by [time] desc,[num] desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                List<String> mList = new ArrayList<>(cursor.getCount());
                do {
                    String url = cursor.getString(0);
                    if (!TextUtils.isEmpty(url)) {
                        mList.add(url);
                        // Stops at 100 urls; empty urls are skipped and do not count toward the
                        // limit.
                        if (mList.size() >= 100) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());

                return mList;
            }
        } catch (Exception e) {
        } finally {
            release(cursor);
        }
        // Reached when the query returns no rows or throws.
        return new ArrayList<>(0);
    }

    /**
     * 获取首页网址
     *
     * @return 返回非null
     */
    public List<HomePageItem> getHomePages() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Most-used pages first; pages with equal count are ordered by ascending sort value.
            cursor = db.rawQuery("select [_id], [title], [url], [count], [sort], [image_url] from home_page" +
                    " order by [count] desc, [sort] asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                List<HomePageItem> mList = new ArrayList<>(cursor.getCount());
                do {
                    HomePageItem item = new HomePageItem();
                    item.setId(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setUrl(cursor.getString(2));
                    item.setCount(cursor.getInt(3));
                    item.setSort(cursor.getLong(4));
                    item.setImageUrl(cursor.getString(5));
                    mList.add(item);
                } while (cursor.moveToNext());

                return mList;
            }
        } catch (Exception e) {
        } finally {
            release(cursor);
        }
        // Reached when the table is empty or the query throws.
        return new ArrayList<>(0);
    }

    /**
     * 清除搜索记录
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = openDatabase();
        try {
            // A null where clause removes every row.
            db.delete("search_history", null, null);
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

    /**
     * 删除搜索记录
     *
     * @param url 网址
     */
    public void deleteSearchHistory(String url) {
        if (TextUtils.isEmpty(url))
            return;

        SQLiteDatabase db = openDatabase();
        try {
            db.delete("search_history", "url = ?", new String[]{url});
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

    /**
     * 获取首页网址数量
     *
     * @return 首页网址数量，从0开始
     */
    public int getHomePageCount() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM home_page", null);
            // COUNT(*) always yields one row, so 0 here means an empty table; 0 is also returned
            // on failure.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            release(cursor);
        }
        return 0;
    }

    /**
     * 插入一个首页网址
     */
    public boolean insertHomePage(HomePageItem item) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            ContentValues objects = new ContentValues();
            objects.put("title", item.getTitle());
            objects.put("url", item.getUrl());
            objects.put("count", item.getCount());
            // The current time as sort places a new page after older pages that have the same
            // count.
            objects.put("sort", System.currentTimeMillis());
            objects.put("image_url", item.getImageUrl());
            // -1 means the insert failed, for example because the url is already present under the
            // UNIQUE constraint; the method then returns false.
            if (-1 != db.insert("home_page", null, objects)) {
                // With AUTOINCREMENT the row just inserted has the largest _id, so max(_id) writes
                // the new id back into item.
                cursor = db.rawQuery("select max(_id) from home_page", null);
                if (cursor != null && cursor.moveToFirst()) {
                    item.setId(cursor.getInt(0));
                }
                return true;
            }
        } catch (Exception e) {
        } finally {
            release(cursor);
        }
        return false;
    }

    /**
     * 修改首页网址
     *
     * @return > 0表示成功
     */
    public int updateHomePage(HomePageItem item) {
        // openDatabase sits inside try, and release always runs in finally; count and sort are not
        // changed here.
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues objects = new ContentValues();
            objects.put("title", item.getTitle());
            objects.put("url", item.getUrl());
            objects.put("image_url", item.getImageUrl());
            // Number of rows changed, which is 0 when no row has this id; -1 means an exception.
            return db.update("home_page", objects, "_id = ?", new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
            return -1;
        } finally {
            release(null);
        }
    }

    /**
     * 删除首页网址
     */
    public void deleteHomePage(HomePageItem item) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("home_page", "_id = ?", new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

    /**
     * 修改排序规则
     *
     * @param items 首页网址列表
     */
    public void updateHomePageOrder(List<HomePageItem> items) {
        SQLiteDatabase db = openDatabase();
        try {
            // One transaction, so all sort and count changes are committed together or none are.
            db.beginTransaction();

            ContentValues values = new ContentValues();
            for (HomePageItem item : items) {
                // Items that report isEmpty have no stored row to update.
                if (item.isEmpty())
                    continue;
                // One ContentValues is reused across items, so it is cleared to drop the previous
                // item's values.
                values.clear();
                values.put("sort", item.getSort());
                values.put("count", item.getCount());
                db.update("home_page", values, "_id = ?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // endTransaction without setTransactionSuccessful rolls back; the inTransaction check
            // covers a beginTransaction that threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            release(null);
        }
    }

    /**
     * 更新首页网址的网址截图
     *
     * @param url 网址
     * @param imageUrl 图片url
     * @return 更新的行数，失败返回-1
     */
    public int updateHomePageImage(String url, String imageUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues objects = new ContentValues();
            // A null image is stored as an empty string; every row with this url is updated.
            objects.put("image_url", imageUrl == null ? "" : imageUrl);
            return db.update("home_page", objects, "url = ?", new String[]{url});
        } catch (Exception e) {
        } finally {
            release(null);
        }
        // Reached only when the update threw.
        return -1;
    }

    public void addCustomSkin(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // path is UNIQUE, so adding an existing path replaces that row rather than adding a
            // second one.
            db.execSQL("insert or replace into custom_skin ([path]) values (?)",
                    new String[]{path});
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

    public List<String> getCustomSkins() {
        List<String> mList = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Rows are read by looking up the path column; a row is skipped if that column is not
            // found.
            cursor = db.rawQuery("select * from custom_skin", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndex = cursor.getColumnIndex("path");
                        if (columnIndex != -1) {
                            mList.add(cursor.getString(columnIndex));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            release(cursor);
        }
        return mList;
    }

    public void deleteCustomSkin(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("custom_skin", "path = ?", new String[]{path});
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

    public void clearCustomSkins() {
        SQLiteDatabase db = openDatabase();
        try {
            // Deletes all stored skin paths.
            db.delete("custom_skin", null, null);
        } catch (Exception e) {
        } finally {
            release(null);
        }
    }

}
