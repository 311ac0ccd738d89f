/*
 * Moves data from old storage formats into the current stores. Bookmarks come from text files or
 * an older bookmark table, download ids and web settings from SharedPreferences keys, and browsing
 * history from one of two older SQLite databases. Each public method is independent and guarded by
 * its own boolean flag in AppPreferences. A method sets its flag once the data is moved or found
 * absent, and leaves it unset on some failures so the next call tries again.
 */
package app.browser.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import app.browser.util.AppPreferences;

import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.CursorUtils;
import util.Logger;

/**
 * 旧版数据迁移工具。
 *
 * <p>把早期版本存放在独立 SQLite 数据库、文本文件与 SharedPreferences 中的
 * 「浏览记录 / 书签 / 下载记录 / 网页设置」数据导入到新的存储。</p>
 *
 * <p>每个方法都带有 {@code PREF_KEY_RESTORE_*} 标记：标记已设置时直接跳过。</p>
 */
public class LegacyDataMigrator {

    /**
     * VersionUpgrader reads these same keys as literal strings. Renaming one makes that migration
     * run again on devices that already finished it.
     */
    private static final String PREF_KEY_RESTORE_BOOKMARK = "prisario_restore_bookmark";
    private static final String PREF_KEY_RESTORE_DOWNLOAD = "prisario_restore_download";
    private static final String PREF_KEY_RESTORE_USER_HISTORY = "prisario_restore_user_history";
    private static final String PREF_KEY_RESTORE_WEB_SETTING = "prisario_restore_web_setting";

    /**
     * 迁移书签：
     * <ul>
     *   <li>第一版特征：App 私有目录下存在 {@code bookmarks} 和 {@code bookurl} 两个文本文件；</li>
     *   <li>第二版特征：{@link BrowserDbHelper} 对应的数据库中存在 {@code bookmark} 表。</li>
     * </ul>
     */
    public static void migrateBookmarks(Context context) {
        if (AppPreferences.getInstance().getBoolean(PREF_KEY_RESTORE_BOOKMARK, false)) {
            return;
        }
        LegacyBookmarkFileReader fileReader = new LegacyBookmarkFileReader(context);
        List<BookmarkItem> bookmarkItemList = fileReader.readLegacyBookmarks();
        // A null result (files missing) and an empty list are treated alike: the text format has
        // nothing to offer, so the older bookmark table is tried.
        if (bookmarkItemList == null || bookmarkItemList.size() == 0) {
            // 尝试从第二版数据库的 bookmark 表中读出书签
            BrowserDbHelper curDbHelper = new BrowserDbHelper(context);
            String curDbName = curDbHelper.getDatabaseName();
            // The file is checked before getReadableDatabase because opening through the helper
            // would create an absent database. With no file there is nothing to move, so the flag
            // is set.
            if (context.getDatabasePath(curDbName).exists()) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = curDbHelper.getReadableDatabase();
                    cursor = db.query("bookmark", null, null, null, null, null, null);
                    Logger.d("DebugLog", "第二版书签存在:" + cursor.getCount());
                    List<BookmarkItem> bookmarkItems = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            BookmarkItem item = new BookmarkItem();
                            item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                            item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                            item.setPosition(cursor.getInt(cursor.getColumnIndex("sort")));
                            bookmarkItems.add(item);
                        } while (cursor.moveToNext());
                    }
                    // An empty table counts as done, so the flag is set without inserting
                    // anything.
                    if (bookmarkItems.size() == 0) {
                        AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_BOOKMARK, true);
                        return;
                    }
                    // Rows are deleted only after insertBookmarks reports success. If it returns
                    // false, or an SQLException is thrown, the flag stays unset and the same rows
                    // are read again next time.
                    if (BrowserDatabase.getInstance().insertBookmarks(bookmarkItems)) {
                        AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_BOOKMARK, true);
                        Logger.d("DebugLog", "删除浏览记录");
                        db.execSQL("delete from bookmark");
                    }

                } catch (SQLException e) {
                } finally {
                    CursorUtils.closeQuietly(cursor, db);
                }
            } else {
                AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_BOOKMARK, true);
            }
            return;
        }

        Logger.d("DBHelper", "第一版书签存在:" + bookmarkItemList.size());
        try {
            // File entries get positions 1 to n in file order, e.g. three bookmarks become 1, 2
            // and 3, since the text format has no sort column.
            int i = 1;
            for (BookmarkItem item : bookmarkItemList) {
                item.setPosition(i);
                i++;
            }
            // The flag is set and the files deleted only when the insert succeeds, so a failed
            // insert keeps the files for another attempt.
            if (BrowserDatabase.getInstance().insertBookmarks(bookmarkItemList)) {
                AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_BOOKMARK, true);
                Logger.d("DBHelper", "删除第一版浏览记录");
                fileReader.deleteLegacyFiles();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * 迁移下载记录：
     * <ol>
     *   <li>读取旧版 {@code DownloadListSize}；</li>
     *   <li>遍历读出每个下载 ID；</li>
     *   <li>通过 {@code BrowserDatabase#saveDownloadIds} 落库。</li>
     * </ol>
     */
    public static void migrateDownloads() {
        if (AppPreferences.getInstance().getBoolean(PREF_KEY_RESTORE_DOWNLOAD, false)) {
            return;
        }

        try {
            // Old ids were stored as DownloadListSize plus DownloadlistValue0 up to count-1. A
            // missing value key reads as -1.
            int count = AppPreferences.getInstance().getInt("DownloadListSize", 0);
            Logger.d("DebugLog", "恢复下载文件Count = " + count);
            if (count > 0) {
                List<Long> longList = new ArrayList(count);
                int index = 0;

                // index runs from 0 to count-1; for a count of 3 it reads values 0, 1 and 2.
                for (int i = count; index < i; ++index) {
                    longList.add(AppPreferences.getInstance().getLong("DownloadlistValue" + index, -1L));
                }
                // With a count of 0 nothing is saved and the flag is set. If saveDownloadIds
                // returns false the method returns early and the flag stays unset, and any
                // exception also leaves it unset.
                if (longList.size() != 0) {
                    if (!BrowserDatabase.getInstance().saveDownloadIds(longList)) {
                        return;
                    }
                }
            }
            AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_DOWNLOAD, true);
        } catch (Exception e) {
        }
    }

    /**
     * 迁移浏览记录：
     * <ol>
     *   <li>优先使用第一版 {@code historyManager} 数据库的 {@code history} 表，否则使用第二版的 {@code user_history} 表；</li>
     *   <li>读出后通过 {@code BrowserDatabase#saveUserHistoryList} 写入；</li>
     *   <li>写入成功后删除旧库或旧表。</li>
     * </ol>
     */
    public static void migrateUserHistory(Context context) {
        if (AppPreferences.getInstance().getBoolean(PREF_KEY_RESTORE_USER_HISTORY, false)) {
            return;
        }
        // 判断是否存在老版本的浏览记录
        String historyTableName = null;
        // 如果第一版数据库存在则用第一版
        SQLiteOpenHelper dbHelper = new HistoryDbHelper(context);
        String oldDbName = dbHelper.getDatabaseName();
        if (context.getDatabasePath(oldDbName).exists()) {
            Logger.d("DebugLog", "第一版浏览记录存在");
            historyTableName = "history";
        } else {
            // 否则再查找是否有第二版的浏览历史
            dbHelper = new BrowserDbHelper(context);
            String curDbName = dbHelper.getDatabaseName();
            if (context.getDatabasePath(curDbName).exists()) {
                Logger.d("DebugLog", "第二版浏览记录存在");
                historyTableName = "user_history";
            }
        }
        // Neither database file exists, so there is no old history and the flag is set.
        if (TextUtils.isEmpty(historyTableName)) {
            AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_USER_HISTORY, true);
            return;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(historyTableName, null, null, null, null, null, null);
            Logger.d("DebugLog", "浏览记录总共:" + cursor.getCount());
            List<UserHistoryItem> historyItems = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    UserHistoryItem item = new UserHistoryItem();
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    item.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
                    // The history table created by HistoryDbHelper has no mark column, so
                    // getColumnIndex returns -1 there and the count keeps its default.
                    int columnIndex = cursor.getColumnIndex("mark");
                    if (columnIndex != -1) {
                        item.setCount(cursor.getInt(columnIndex));
                    }
                    historyItems.add(item);
                } while (cursor.moveToNext());
            }
            if (historyItems.size() == 0) {
                AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_USER_HISTORY, true);
                return;
            }
            if (BrowserDatabase.getInstance().saveUserHistoryList(historyItems)) {
                AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_USER_HISTORY, true);
                // 删除旧版浏览记录
                Logger.d("DebugLog", "删除浏览记录");
                // For the first version the whole historyManager file is removed. For the second
                // only the user_history rows are deleted, because that database also holds the
                // bookmark table read in migrateBookmarks.
                if ("history".equals(historyTableName)) {
                    context.deleteDatabase(dbHelper.getDatabaseName());
                } else {
                    db.execSQL("delete from user_history");
                }
            }

        } catch (SQLException e) {
            // Here an SQLException sets the flag, so history is not retried after such an error. A
            // false result from saveUserHistoryList still leaves the flag unset.
            AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_USER_HISTORY, true);
        } finally {
            CursorUtils.closeQuietly(cursor, db);
        }
    }

    /**
     * 迁移网页设置：
     * <ul>
     *   <li>把老版本存在 SharedPreferences 中的网页设置迁移到新的 {@link ConfigManager}；</li>
     *   <li>把老版本的夜间模式迁移到 {@link PrefsHelper}。</li>
     * </ul>
     */
    public static void migrateWebSettings() {
        if (AppPreferences.getInstance().getBoolean(PREF_KEY_RESTORE_WEB_SETTING, false)) {
            return;
        }

        // The old and new arrays are parallel: index i of needRestorePrefNames is copied to index
        // i of webSettingNewPrefNames. Entries must therefore be added or reordered in both arrays
        // together.
        String[] needRestorePrefNames = new String[]{
                "prisario_web_view_agent",
                "text_size_change",
                "prisario_pic",
                "SearchEngine",
                "ClickScrollType",
                "Flash",
                "prisario_trace",
                "ResetTab",
                "restore_tab_private",
                "Window",
                "prisario_web_support_zoom",
                "Java",
                "PassWord",
                "prisario_flip_top_on_off",
                "Cookies",
                "download"
        };
        String[] needRestoreStylePrefNames = new String[]{
                "prisario_theme",
                "prisario_night"
        };
        String[] webSettingNewPrefNames = new String[]{
                "prisario_web_view_agent",
                "prisario_text_size_change",
                "prisario_load_image_mode",
                "prisario_search_engine",
                "prisario_quick_page_flip_index",
                "prisario_web_flash",
                "prisario_no_trace_mode",
                "prisario_restore_trace_web",
                "prisario_restore_no_trace_web",
                "prisario_window_enable",
                "prisario_web_support_zoom",
                "prisario_js_enable",
                "prisario_save_password",
                "prisario_flip_top_on_off",
                "prisario_cookies_enable",
                "prisario_download_dir"
        };
        String[] webStyleNewPrefNames = new String[]{
                "prisario_style_index",
                "prisario_night_mode"
        };

        // Indices 0 to 5 hold ints, 6 to 14 booleans and 15 a string, and the branches below
        // follow that split.
        for (int i = 0; i < needRestorePrefNames.length; i++) {
            if (i <= 5) {
                int def = 0;
                if (i == 5) {
                    def = 1;
                }
                // The old image flag becomes an int mode: true, which is also the default, gives
                // 0, and false gives 2.
                if (i == 2) {
                    ConfigManager.getInstance().putInt(webSettingNewPrefNames[i],
                            AppPreferences.getInstance().getBoolean(needRestorePrefNames[i], true) ? 0 : 2);
                } else if (i == 5) {
                    // Flash was an int with default 1 and becomes a boolean that is true only when
                    // the old value equals 1.
                    ConfigManager.getInstance().putBoolean(webSettingNewPrefNames[i], AppPreferences.getInstance().getInt(needRestorePrefNames[i], def) == 1);
                } else {
                    // Index 1 is not copied. Indices 0, 3 and 4 are copied as ints with default 0.
                    if (i != 1) {
                        ConfigManager.getInstance().putInt(webSettingNewPrefNames[i], AppPreferences.getInstance().getInt(needRestorePrefNames[i], def));
                    }
                }
            } else if (i <= 14) {
                // Booleans default to false for indices 6 to 9 and to true for 10 to 14, and index
                // 7 is also set to true. So Window at 9 defaults to false and Cookies at 14 to
                // true.
                boolean def = i >= 10;
                if (i == 7) {
                    def = true;
                }
                ConfigManager.getInstance().putBoolean(webSettingNewPrefNames[i], AppPreferences.getInstance().getBoolean(needRestorePrefNames[i], def));
            } else {
                // Only index 15, the download directory, reaches this branch. Without an old
                // value, the Environment.DIRECTORY_DOWNLOADS name is stored.
                ConfigManager.getInstance().putString(webSettingNewPrefNames[i], AppPreferences.getInstance().getString(needRestorePrefNames[i], Environment.DIRECTORY_DOWNLOADS));
            }
        }
        // Of the two style keys only the night flag at index 1 is read, and it goes to PrefsHelper
        // rather than ConfigManager.
        boolean nightMode = AppPreferences.getInstance().getBoolean(needRestoreStylePrefNames[1], false);
        PrefsHelper.getInstance().putBoolean(webStyleNewPrefNames[1], nightMode);
        AppPreferences.getInstance().putBoolean(PREF_KEY_RESTORE_WEB_SETTING, true);
    }

}
