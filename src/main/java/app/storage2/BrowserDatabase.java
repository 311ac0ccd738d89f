/*
 * Stores and reads browser bookmarks, folders, history, download ids, per-URL request modes, visit
 * counts and ad-block classes in one SQLite database reached through a lazily created singleton.
 * Database access is bracketed by openDatabase and releaseCursor pairs. These count active users
 * so the shared handle opens on the first call and closes only when the count falls back to zero,
 * which lets nested and recursive calls reuse one open handle. Bookmark changes are mirrored into
 * BookmarkManager after the database step, and the list-based writes run inside a transaction that
 * is ended in a finally block. Read methods turn failures into empty lists, 0 or null instead of
 * throwing.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import event.PageVisitedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import visit.VisitRecord;
import app.bookmark4.BookmarkManager;
import util.AppContext;
import app.util.CursorUtils;
import org.greenrobot.eventbus.EventBus;
import browser.webview.InsertResult;
import browser.webview.UrlBuilder;

public class   BrowserDatabase {

    /**
     * volatile so that a thread that sees a non-null instance outside the lock in getInstance also
     * sees a fully constructed object.
     */
    private static volatile BrowserDatabase instance;

    /**
     * Number of callers currently between openDatabase and releaseCursor; it decides when the
     * shared handle is opened and closed. It is unrelated to the per-URL open_count that
     * recordVisit stores.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    private final BrowserDbHelper dbHelper;

    /**
     * Shared handle, reassigned on each 0-to-1 change of openCount and closed on the 1-to-0
     * change, so it is only valid while the caller holds a count. Methods keep it in a local of
     * the same name.
     */
    private SQLiteDatabase database;

    /**
     * Private so instances come only from getInstance; the helper is built from the
     * application-wide context.
     */
    private BrowserDatabase() {
        dbHelper = new BrowserDbHelper(AppContext.getInstance().getContext());
    }

    /**
     * Double-checked locking: the unlocked null test avoids synchronizing once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static BrowserDatabase getInstance() {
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
     * Maps a bookmark to the columns used for inserts. _id and image_url are left out, so SQLite
     * assigns the id and the image stays unset until updateBookmarkImage writes it.
     */
    private ContentValues toContentValues(BookmarkItem item) {
        ContentValues result = new ContentValues();
        result.put("title", item.getTitle());
        result.put("url", item.getUrl());
        result.put("sort", item.getSort());
        result.put("type", item.getType());
        result.put("create_time", item.getCreateTime());
        result.put("last_open_time", item.getLastOpenTime());
        result.put("parent_id", item.getParentId());
        result.put("folder_level", item.getFolderLevel());
        return result;
    }

    // Opens the shared database on first use; every call is balanced by releaseCursor.
    public synchronized SQLiteDatabase openDatabase() {
        // Counting and opening share the instance lock with releaseCursor, so a close at count 0
        // cannot interleave with a reopen at count 1. Example: getChildBookmarks called inside
        // deleteBookmarkTree sees count 2, and its release drops the count to 1, leaving the
        // handle open for the outer method.
        int count = openCount.incrementAndGet();
        if (count == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    // Closes the cursor, and also the database once the last user has released it.
    public synchronized void releaseCursor(Cursor cursor) {
        // Write-only callers pass null here just to give back their count; CursorUtils then
        // receives a null cursor.
        int count = openCount.decrementAndGet();
        if (count == 0) {
            // Last user gone: the cursor and the shared handle are closed together.
            CursorUtils.close(cursor, database);
        } else {
            // Other users still hold the handle, so only the cursor is closed.
            CursorUtils.close(cursor, null);
        }
    }

    /**
     * Returns every bookmark and folder, highest sort first. A null or empty cursor and any
     * exception all yield an empty list, never null; create_time is not read here.
     */
    public List<BookmarkItem> getAllBookmarks() {
        List<BookmarkItem> resultList;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark order by sort desc";
        Cursor cursor = null;
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, null);
            // A false moveToFirst means zero rows and goes to the else branch; the do-while then
            // reads the first row before advancing.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    // Column indices follow the order of the select list, so adding or reordering
                    // a column there means shifting every index here.
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Same mapping as getAllBookmarks but filtered by type, and it also reads create_time at index
     * 9.
     */
    public List<BookmarkItem> getBookmarksByType(int itemType) {
        List<BookmarkItem> resultList;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time], [create_time] from bookmark where [type] = ? order by sort desc";
        Cursor cursor = null;
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(itemType)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    b.setCreateTime(cursor.getLong(9));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Fills resultList with item followed by its folder ancestors. Only type 1 items whose
     * parentId is not -1 are handled; anything else returns with resultList unchanged.
     */
    public void addWithAncestors(List<BookmarkItem> resultList, BookmarkItem item) {
        if (item == null || item.getType() != 1 || item.getParentId() == -1){
            return;
        }
        Cursor cursor = null;
        SQLiteDatabase database = openDatabase();
        try {
            // One pass over all folders in sort-desc order: when a row's id equals the parent
            // being sought, it is appended and the search moves on to that row's own parent. The
            // cursor is never rewound, so an ancestor is matched only if its row comes after its
            // child's row in this order. Example: item with parent 5, rows 5 (parent 9) then 9
            // (parent -1), gives [item, 5, 9].
            String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 order by sort desc";
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int parentId = item.getParentId();
                do {
                    if (cursor.getInt(0) == parentId) {
                        BookmarkItem b = new BookmarkItem();
                        b.setId(cursor.getInt(0));
                        b.setTitle(cursor.getString(1));
                        b.setUrl(cursor.getString(2));
                        b.setSort(cursor.getInt(3));
                        b.setImageUrl(cursor.getString(4));
                        b.setParentId(cursor.getInt(5));
                        b.setType(cursor.getInt(6));
                        b.setFolderLevel(cursor.getInt(7));
                        b.setLastOpenTime(cursor.getLong(8));
                        resultList.add(b);
                        parentId = b.getParentId();
                    }
                    // -1 marks the top of the chain, so the scan stops once a root folder has been
                    // appended.
                    if (parentId == -1) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // The item goes in front of the ancestors appended above; if anything threw first, it
            // is not added at all.
            resultList.add(0, item);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * Returns the rows whose _id equals id, empty when none match or on error; getBookmarksById
     * delegates here.
     */
    public List<BookmarkItem> getBookmarkById(int id) {
        List<BookmarkItem> resultList;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [_id] = ?";
        Cursor cursor = null;
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Returns all rows with exactly this url, so duplicate entries for one address come back
     * together; empty on no match or error.
     */
    public List<BookmarkItem> getBookmarksByUrl(String url) {
        List<BookmarkItem> resultList;
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [url] = ?";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{url});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Direct children of parentId of any type, highest sort first. deleteBookmarkTree and both
     * folder-add methods call this while already holding the handle, which the open count allows.
     */
    public List<BookmarkItem> getChildBookmarks(int parentId) {
        List<BookmarkItem> resultList;
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(parentId)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Direct children filtered by type as well, reading create_time like getBookmarksByType.
     */
    public List<BookmarkItem> getChildBookmarksByType(int parentId, int type) {
        List<BookmarkItem> resultList;
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time], [create_time] from bookmark where [parent_id] = ? and [type] = ? order by sort desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(parentId), String.valueOf(type)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    b.setCreateTime(cursor.getLong(9));
                    resultList.add(b);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Depth-first walk under folder id that collects every type 0 row at any depth; each collected
     * item has only its type and url set. Any other type is treated as a folder and recursed into,
     * with each level taking its own open count. Returns the total size of bookmarkItemList, which
     * includes anything the caller put there first. An exception at one level only ends that
     * level's scan.
     */
    public int collectBookmarkUrls(List<BookmarkItem> bookmarkItemList, int id) {

        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setType(cursor.getInt(6));
                    if (b.getType() == 0) {
                        b.setUrl(cursor.getString(2));
                        bookmarkItemList.add(b);
                    } else {
                        collectBookmarkUrls(bookmarkItemList, cursor.getInt(0));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(cursor);
        }
        return bookmarkItemList.size();
    }

    /**
     * Appends every type 1 folder under parentId in depth-first pre-order: each folder is added,
     * then its own subfolders, before its next sibling. A folder whose id appears in excluded is
     * skipped together with its whole subtree, because its recursive call is skipped too.
     */
    public List<BookmarkItem> collectChildBookmarksExcluding(List<BookmarkItem> bookmarkItemList, int parentId, final List<BookmarkItem> excluded) {
        List<BookmarkItem> resultList;
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 and [parent_id] = ? order by sort desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(parentId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    boolean found = false;
                    if (excluded != null && excluded.size() > 0) {
                        for (BookmarkItem item : excluded) {
                            if (item.getId() == cursor.getInt(0)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        // In a do-while, continue jumps to the moveToNext test, so the next row is
                        // still read.
                        continue;
                    }
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    b.setFolderLevel(cursor.getInt(7));
                    b.setLastOpenTime(cursor.getLong(8));
                    bookmarkItemList.add(b);
                    collectChildBookmarksExcluding(bookmarkItemList, cursor.getInt(0), excluded);
                } while (cursor.moveToNext());
                // The caller's list is returned when parentId had folder children. Otherwise, or
                // on error, a new empty list is returned while bookmarkItemList keeps what it
                // held. Recursive calls ignore the returned value and rely on the shared list.
                resultList = bookmarkItemList;
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    public List<Long> getDownloadIds() {
        return queryDownloadIds(false);
    }

    /**
     * Chooses between two fixed table names by flag and returns every stored download id, empty on
     * no rows or error.
     */
    public List<Long> queryDownloadIds(boolean isPrivate) {
        List<Long> resultList;
        String tableName = isPrivate ? "download_private" : "download";
        Cursor cursor = null;
        String sql = "select [_id], [download_id] from " + tableName;
        final SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                // The column index is looked up by name once, before the loop, instead of relying
                // on select position.
                int idColumnIndex = cursor.getColumnIndex("download_id");
                do {
                    resultList.add(cursor.getLong(idColumnIndex));
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Returns the stored mode for url, or 0 when there is no row or the query fails. The returns
     * inside try still run the finally release.
     */
    public int getRequestMode(String url) {
        Cursor cursor = null;
        String tableName = "request_location";
        final SQLiteDatabase database = openDatabase();
        try {
            cursor = database.query(tableName, null, "url = ?", new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The query selects all columns, so index 2 is the table's third column;
                // saveRequestLocation writes this table's url and mode.
                return cursor.getInt(2);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * Returns history entries, newest time first. The mark column is the bookmark flag kept by
     * saveUserHistory and updateVisitedMark.
     */
    public List<UserHistoryItem> getUserHistory() {
        List<UserHistoryItem> resultList;
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [time], [mark], [image_url] from user_history order by [time] desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                resultList = new ArrayList<>(count);
                do {
                    UserHistoryItem u = new UserHistoryItem();
                    u.setId(cursor.getInt(0));
                    u.setTitle(cursor.getString(1));
                    u.setUrl(cursor.getString(2));
                    u.setTime(cursor.getLong(3));
                    u.setMark(cursor.getInt(4));
                    u.setImageUrl(cursor.getString(5));
                    resultList.add(u);
                } while (cursor.moveToNext());
            } else {
                resultList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            resultList = new ArrayList<>(0);
        } finally {
            releaseCursor(cursor);
        }
        return resultList;
    }

    /**
     * Sets image_url on every bookmark row with this url and returns the number of rows changed,
     * or -1 on failure. A null image is stored as an empty string, while BookmarkManager receives
     * the original value.
     */
    public int updateBookmarkImage(String url, String imageUrl) {
        int affected;
        final SQLiteDatabase database = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("image_url", imageUrl != null ? imageUrl : "");
            affected = database.update("bookmark", values, "url = ?", new String[]{url});
            BookmarkManager.getInstance().updateImageUrl(url, imageUrl);
        } catch (Exception e) {
            affected = -1;
        } finally {
            // No cursor was opened; passing null only gives back the open count.
            releaseCursor(null);
        }
        return affected;
    }

    /**
     * Writes title, url, parent, folder level and last-open time by _id; sort, type and
     * create_time are not touched, so sort changes go through updateBookmarkSort. It differs from
     * updateBookmarkOnly only in the BookmarkManager callback. Failures are swallowed.
     */
    public void updateBookmark(BookmarkItem item) {
        try {
            // Opening sits inside the try here. Because openDatabase increments before it opens, a
            // failure while opening still reaches the release in finally and the count stays
            // balanced.
            final SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("url", item.getUrl());
            values.put("parent_id", item.getParentId());
            values.put("folder_level", item.getFolderLevel());
            values.put("last_open_time", item.getLastOpenTime());
            database.update("bookmark", values, "_id = ?", new String[]{String.valueOf(item.getId())});
            BookmarkManager.getInstance().onBookmarkUpdated(item);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Rewrites folder_level for the folder subtree under item. Each child folder gets item's level
     * plus one and is saved with updateBookmark, and then its own children are handled
     * recursively. Example: item at level 2 puts its child folders at 3 and their child folders at
     * 4. Type 0 children are not selected, so their stored level is left as is.
     */
    public boolean updateChildrenLevel(BookmarkItem item) {
        Cursor cursor = null;
        String sql = "select [_id], [title], [url], [sort], [image_url], [parent_id], [type], [folder_level], [last_open_time] from bookmark where [type] = 1 and [parent_id] = ? order by sort desc";
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(item.getId())});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BookmarkItem b = new BookmarkItem();
                    b.setId(cursor.getInt(0));
                    b.setTitle(cursor.getString(1));
                    b.setUrl(cursor.getString(2));
                    b.setSort(cursor.getInt(3));
                    b.setImageUrl(cursor.getString(4));
                    b.setParentId(cursor.getInt(5));
                    b.setType(cursor.getInt(6));
                    // The level is derived from item rather than read from column 7, which is why
                    // that column is not used.
                    b.setFolderLevel(item.getFolderLevel() + 1);
                    b.setLastOpenTime(cursor.getLong(8));
                    updateBookmark(b);
                    updateChildrenLevel(b);
                } while (cursor.moveToNext());
            } else {
                // Returns false when item has no child folders and true once at least one was
                // rewritten; the results of the recursive calls are not checked.
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            releaseCursor(cursor);
        }
        return true;
    }

    /**
     * Writes each item's sort in one transaction, so either all new values commit or none do.
     * BookmarkManager is told after setTransactionSuccessful but before endTransaction commits in
     * finally.
     */
    public void updateBookmarkSort(List<BookmarkItem> resultList) {
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (BookmarkItem item : resultList) {
                String sql = "update bookmark set [sort]= ? where [_id] = ?";
                database.execSQL(sql, new String[] {String.valueOf(item.getSort()), String.valueOf(item.getId())});
            }
            database.setTransactionSuccessful();
            BookmarkManager.getInstance().onSortChanged(resultList);
        } catch (Exception e) {
            // do nothing
        } finally {
            // inTransaction is false if beginTransaction itself threw, so endTransaction runs only
            // when a transaction is open; ending without the success mark rolls the updates back.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Same columns as updateBookmark, but BookmarkManager gets onBookmarkEdited instead;
     * renameFolder routes here.
     */
    public void updateBookmarkOnly(BookmarkItem item) {
        try {
            final SQLiteDatabase database = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", item.getTitle());
            values.put("url", item.getUrl());
            values.put("parent_id", item.getParentId());
            values.put("folder_level", item.getFolderLevel());
            values.put("last_open_time", item.getLastOpenTime());
            database.update("bookmark", values, "_id = ?", new String[]{String.valueOf(item.getId())});
            BookmarkManager.getInstance().onBookmarkEdited(item);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Same as updateBookmarkImage, applied to history rows and without any BookmarkManager update.
     */
    public int updateHistoryImage(String url, String imageUrl) {
        final SQLiteDatabase database = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("image_url", imageUrl != null ? imageUrl : "");
            return database.update("user_history", values, "url = ?", new String[]{url});
        } catch (Exception e) {
            return -1;
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Sets the bookmark mark on history rows for url: callers pass 1 after adding a bookmark and 0
     * after removing one. It uses the caller's handle and neither opens nor releases, so it must
     * be called while the caller holds an open count, as every caller here does. Empty urls and
     * failures are ignored.
     */
    public void updateVisitedMark(SQLiteDatabase database, String url, int mark) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("mark", mark);
            database.update("user_history", values, "url = ?", new String[]{url});
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Removes every saved request mode, so getRequestMode then returns 0 for all urls.
     */
    public void clearRequestLocations() {
        final SQLiteDatabase database = openDatabase();
        try {
            database.delete("request_location", null, null);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    public void clearUserHistory() {
        final SQLiteDatabase database = openDatabase();
        try {
            database.delete("user_history", null, null);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes one row by _id and clears the history mark for its url; a negative id returns early
     * without touching the database. Children of a folder are not removed here; deleteFolder
     * handles whole trees.
     */
    public void deleteBookmark(BookmarkItem item) {
        if (item.getId() < 0) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.delete("bookmark", "_id = ?" ,new String[]{String.valueOf(item.getId())});
            updateVisitedMark(database, item.getUrl(), 0);
            BookmarkManager.getInstance().removeBookmark(item.getId());
            BookmarkManager.getInstance().notifyDataChanged();
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Removes every bookmark row with this url, not just one, then clears the history mark.
     */
    public void deleteBookmarkByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.delete("bookmark", "url = ?", new String[]{url});
            updateVisitedMark(database, url, 0);
            BookmarkManager.getInstance().removeBookmarkByUrl(url);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes a mixed selection in one transaction: type 0 items are removed directly, and
     * anything else goes through deleteBookmarkTree. The ids of removed leaves reach
     * BookmarkManager only after setTransactionSuccessful; folders update the manager themselves
     * inside deleteBookmarkTree.
     */
    public void deleteBookmarks(List<BookmarkItem> items) {
        if (items.isEmpty()) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            List<Integer> removedIds = new ArrayList<>();
            for (BookmarkItem item: items) {
                if (item.getType() == 0) {
                    database.delete("bookmark", "_id = ?" ,new String[]{String.valueOf(item.getId())});
                    updateVisitedMark(database, item.getUrl(), 0);
                    removedIds.add(item.getId());
                } else {
                    // deleteBookmarkTree begins a nested transaction on the same handle; on
                    // Android, a nested transaction ended without success makes the outer one roll
                    // back as well.
                    deleteBookmarkTree(item);
                }
            }
            database.setTransactionSuccessful();
            for (int removedId : removedIds) {
                BookmarkManager.getInstance().removeBookmark(removedId);
            }
            BookmarkManager.getInstance().notifyDataChanged();
        } catch (Exception e) {
            // do nothing
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /** A folder goes with everything under it. */
    public void deleteFolder(BookmarkItem folder) {
        deleteBookmarkTree(folder);
    }

    /**
     * Deletes a node and everything below it; an empty title stops the method before anything is
     * removed. The node is dropped from BookmarkManager first, and its children are fetched before
     * the transaction opens. Leaves are deleted and unmarked, and child folders recurse, each in a
     * nested transaction with its own open count. Example: folder A holding bookmark b and folder
     * C with d deletes A, b, C and d inside A's transaction.
     */
    public void deleteBookmarkTree(BookmarkItem nodeItem) {
        if (TextUtils.isEmpty(nodeItem.getTitle())) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        BookmarkManager.getInstance().removeBookmark(nodeItem.getId());
        List<BookmarkItem> items = getChildBookmarks(nodeItem.getId());
        try {
            database.beginTransaction();
            database.delete("bookmark", "_id = ?", new String[]{String.valueOf(nodeItem.getId())});
            for (BookmarkItem item: items) {
                if (item.getType() == 0) {
                    database.delete("bookmark", "_id = ?" ,new String[]{String.valueOf(item.getId())});
                    updateVisitedMark(database, item.getUrl(), 0);
                    BookmarkManager.getInstance().removeBookmark(item.getId());
                } else {
                    deleteBookmarkTree(item);
                }
            }
            database.setTransactionSuccessful();
            // removeFolder runs after this level is marked successful; enclosing levels still
            // commit or roll back in their own finally.
            BookmarkManager.getInstance().removeFolder(nodeItem);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * For each history item, deletes every bookmark with that url and clears its mark, all in one
     * transaction; BookmarkManager then drops the same urls in one call.
     */
    public void deleteBookmarksByHistory(List<UserHistoryItem> items) {
        if (items.isEmpty()) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            List<String> urlList = new ArrayList<>();
            for (UserHistoryItem item: items) {
                String sql = "url = ?";
                String[] selectionArgs = new String[]{item.getUrl()};
                database.delete("bookmark", sql, selectionArgs);
                updateVisitedMark(database, item.getUrl(), 0);
                urlList.add(item.getUrl());
            }
            database.setTransactionSuccessful();
            BookmarkManager.getInstance().removeBookmarksByUrls(urlList);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * The url serves only as a guard; the delete itself matches on _id.
     */
    public void deleteHistoryItem(UserHistoryItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.delete("user_history", "_id = ?" ,new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Deletes history rows by _id in one transaction, so any failure rolls back all of them.
     */
    public void deleteHistoryItems(List<UserHistoryItem> items) {
        if (items.isEmpty()) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (UserHistoryItem item: items) {
                database.delete("user_history", "_id = ?" ,new String[]{String.valueOf(item.getId())});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // do nothing
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Adds one bookmark with sort one above the current maximum, so it lists first under sort
     * desc; example: a max sort of 7 gives 8. The new row id is written back into item. Returns
     * SUCCESS, SQL_ERROR when SQLite raises an error such as a constraint violation under
     * CONFLICT_ABORT, or FAILED for an empty url or any other error.
     */
    public int insertBookmark(BookmarkItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return InsertResult.FAILED;
        }
        Cursor data = null;
        int result = InsertResult.FAILED;
        final SQLiteDatabase database = openDatabase();
        try {
            data = database.rawQuery("select max(sort)+1 from bookmark", null);
            if (data != null && data.moveToFirst()) {
                item.setSort(data.getInt(0));
            }
            long id = database.insertWithOnConflict("bookmark", null, toContentValues(item), SQLiteDatabase.CONFLICT_ABORT);
            item.setId((int) id);
            updateVisitedMark(database, item.getUrl(), 1);
            result = InsertResult.SUCCESS;
            BookmarkManager.getInstance().addBookmark(item);
        } catch (SQLException ignored) {
            result = InsertResult.SQL_ERROR;
        } catch (Exception e) {
            result = InsertResult.FAILED;
        } finally {
            releaseCursor(data);
        }
        return result;
    }

    /**
     * Inserts a batch in one transaction, skipping entries without a title or url; each inserted
     * item receives its new id. Unlike insertBookmark, sort is taken from the items as given.
     * Returns false on empty input or any error, in which case nothing is committed.
     */
    public boolean insertBookmarks(List<BookmarkItem> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (BookmarkItem item: items) {
                if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getUrl())) {
                    continue;
                }
                long id = database.insertWithOnConflict("bookmark", null, toContentValues(item), SQLiteDatabase.CONFLICT_ABORT);
                item.setId((int) id);
            }
            database.setTransactionSuccessful();
            BookmarkManager.getInstance().addBookmarks(items);
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
        return true;
    }

    /**
     * Creates a folder unless a type 1 sibling with the same title already exists under the same
     * parent; both title and url must be non-empty. Returns FOLDER_SUCCESS, FOLDER_EXISTS for a
     * name clash or an SQL error, or FOLDER_FAILED otherwise.
     */
    public int addBookmarkFolder(BookmarkItem item) {
        if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getUrl())) {
            return InsertResult.FOLDER_FAILED;
        }
        Cursor data = null;
        int result;
        final SQLiteDatabase database = openDatabase();
        try {
            // getChildBookmarks opens again, raising the count to 2, and releases back to 1, so
            // this method's handle stays open.
            List<BookmarkItem> items = getChildBookmarks(item.getParentId());
            for (BookmarkItem b: items) {
                if (b.getType() == 1 && b.getTitle().equals(item.getTitle())) {
                    // Returning from inside try still runs the finally release, with data still
                    // null.
                    return InsertResult.FOLDER_EXISTS;
                }
            }
            data = database.rawQuery("select max(sort)+1 from bookmark", null);
            if (data != null && data.moveToFirst()) {
                item.setSort(data.getInt(0));
            }
            long id = database.insertWithOnConflict("bookmark", null, toContentValues(item), SQLiteDatabase.CONFLICT_ABORT);
            item.setId((int) id);
            result = InsertResult.FOLDER_SUCCESS;
            BookmarkManager.getInstance().addBookmark(item);
        } catch (SQLException ignored) {
            result = InsertResult.FOLDER_EXISTS;
        } catch (Exception e) {
            result = InsertResult.FOLDER_FAILED;
        } finally {
            releaseCursor(data);
        }
        return result;
    }

    /**
     * Same checks and insert as addBookmarkFolder, but returns the new row id, or -1 for a missing
     * field, a same-titled sibling folder or any error. The id is not written into item before it
     * goes to BookmarkManager.
     */
    public long addBookmarkFolderId(BookmarkItem item) {
        if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getUrl())) {
            return -1;
        }
        Cursor data = null;
        long result = -1;
        final SQLiteDatabase database = openDatabase();
        try {
            List<BookmarkItem> items = getChildBookmarks(item.getParentId());
            for (BookmarkItem b: items) {
                if (b.getType() == 1 && b.getTitle().equals(item.getTitle())) {
                    return -1;
                }
            }
            data = database.rawQuery("select max(sort)+1 from bookmark", null);
            if (data != null && data.moveToFirst()) {
                item.setSort(data.getInt(0));
            } else {
                // Without a result row the folder falls back to sort 0.
                item.setSort(0);
            }
            result = database.insertWithOnConflict("bookmark", null, toContentValues(item), SQLiteDatabase.CONFLICT_ABORT);
            BookmarkManager.getInstance().addBookmark(item);
        } catch (SQLException ignored) {
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(data);
        }
        return result;
    }

    /**
     * Turns one history entry into a bookmark at the top of the sort order, stamps the current
     * time as creation and last-open time, and sets the entry's mark to 1. Fields not copied, such
     * as type and parent, keep the values a new BookmarkItem holds.
     */
    public void insertHistoryBookmark(UserHistoryItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        Cursor data = null;
        final SQLiteDatabase database = openDatabase();
        try {
            data = database.rawQuery("select max(sort)+1 from bookmark", null);
            BookmarkItem b = new BookmarkItem();
            if (data != null && data.moveToFirst()) {
                b.setSort(data.getInt(0));
            }
            b.setTitle(item.getTitle());
            b.setUrl(item.getUrl());
            b.setImageUrl(item.getImageUrl());
            b.setCreateTime(System.currentTimeMillis());
            b.setLastOpenTime(System.currentTimeMillis());
            long id = database.insertWithOnConflict("bookmark", null, toContentValues(b), SQLiteDatabase.CONFLICT_ABORT);
            b.setId((int) id);
            updateVisitedMark(database, item.getUrl(), 1);
            BookmarkManager.getInstance().addBookmark(b);
        } catch (Exception e) {
            // do nothing
        } finally {
            releaseCursor(data);
        }
    }

    /**
     * Batch version in one transaction. The maximum is re-read for each item inside the
     * transaction, so it sees the earlier inserts: with a max of 10, three items get 11, 12 and
     * 13. CONFLICT_REPLACE replaces a conflicting row instead of aborting the batch.
     */
    public void insertHistoryBookmarks(List<UserHistoryItem> items) {
        if (items.isEmpty()) {
            return;
        }
        Cursor data = null;
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            List<BookmarkItem> bookmarks = new ArrayList<>();
            for (UserHistoryItem item: items) {
                // Closes the previous item's cursor before data is reassigned; the last one is
                // closed by releaseCursor in finally.
                CursorUtils.close(data, null);
                data = database.rawQuery("select max(sort)+1 from bookmark", null);
                BookmarkItem b = new BookmarkItem();
                if (data != null && data.moveToFirst()) {
                    b.setSort(data.getInt(0));
                }
                b.setTitle(item.getTitle());
                b.setUrl(item.getUrl());
                b.setImageUrl(item.getImageUrl());
                b.setCreateTime(System.currentTimeMillis());
                b.setLastOpenTime(System.currentTimeMillis());
                long id = database.insertWithOnConflict("bookmark", null, toContentValues(b), SQLiteDatabase.CONFLICT_REPLACE);
                b.setId((int) id);
                updateVisitedMark(database, item.getUrl(), 1);
                bookmarks.add(b);
            }
            database.setTransactionSuccessful();
            BookmarkManager.getInstance().addBookmarks(bookmarks);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(data);
        }
    }

    public boolean saveDownloadIds(List<Long> downloadIdList) {
        return insertDownloadIds(downloadIdList, false);
    }

    /**
     * Stores each id with insert or replace into the private or normal table in one transaction;
     * returns false on empty input or error.
     */
    public boolean insertDownloadIds(List<Long> downloadIdList, boolean isPrivate) {
        if (downloadIdList == null || downloadIdList.size() == 0) {
            return false;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            String tableName = isPrivate ? "download_private" : "download";
            String sql = "insert or replace into " + tableName + " ([download_id]) values (?)";
            for (Long id : downloadIdList) {
                database.execSQL(sql, new String[]{String.valueOf(id)});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
        return true;
    }

    /**
     * Counts a page visit. The caller's VisitRecord is incremented first, then url, title and that
     * count are stored in most_visited, so the stored number is the record's value plus one. The
     * bundled home page and empty urls are skipped.
     */
    public void recordVisit(final VisitRecord visit) {
        if (null == visit || "file:///android_asset/home/home_page.html".equals(visit.getUrl()) || TextUtils.isEmpty(visit.getUrl())) {
            return;
        }
        visit.setOpenCount(visit.getOpenCount() + 1);
        final SQLiteDatabase database = openDatabase();
        try {
            String sql = "insert or replace into most_visited ([web_url], [web_title], [open_count]) values (?, ?, ?)";
            database.execSQL(sql, new String[]{visit.getUrl(), visit.getTitle(), String.valueOf(visit.getOpenCount())});
        } catch (Exception e) {
            //do nothing
        } finally {
            releaseCursor(null);
        }
        // Runs after the release whether or not the write succeeded: it refreshes UrlBuilder and
        // posts PageVisitedEvent to EventBus subscribers.
        UrlBuilder.getInstance().refresh();
        EventBus.getDefault().post(new PageVisitedEvent());
    }

    /**
     * Stores the mode for url. insert or replace overwrites an existing row only where the table's
     * constraints report a conflict; empty urls are ignored.
     */
    public void saveRequestLocation(String url, int mode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            String sql = "insert or replace into request_location ([url], [mode]) values (?, ?)";
            database.execSQL(sql, new String[]{url, String.valueOf(mode)});
        } catch (Exception e) {
            //do nothing
        } finally {
            releaseCursor(null);
        }
    }

    /**
     * Saves a visit to history with mark 1 if any bookmark row has this url, otherwise 0. The
     * image url is not written here; updateHistoryImage fills it.
     */
    public void saveUserHistory(UserHistoryItem item) {
        if (TextUtils.isEmpty(item.getUrl())){
            return;
        }
        Cursor cursor = null;
        final SQLiteDatabase database = openDatabase();
        try {
            // Only the row count is used, so the selected columns and the sort order do not affect
            // the result.
            cursor = database.query("bookmark", null, "url = ?", new String[]{item.getUrl()}, null, null, "sort desc");
            int mark = 0;
            if (cursor != null && cursor.getCount() != 0) {
                mark = 1;
            }
            String sql = "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)";
            database.execSQL(sql, new String[]{item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(mark)});
        } catch (Exception e) {
            //do nothing
        } finally {
            releaseCursor(cursor);
        }
    }

    /**
     * Writes many history entries in one transaction, keeping each item's own mark instead of
     * checking bookmarks. Entries without a title or url are skipped. Returns false on empty input
     * or error.
     */
    public boolean saveUserHistoryList(List<UserHistoryItem> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        final SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (UserHistoryItem item : items) {
                if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getUrl())) {
                    continue;
                }
                String sql = "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)";
                database.execSQL(sql, new String[]{item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(item.getMark())});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            releaseCursor(null);
        }
        return true;
    }

    /**
     * Returns the stored a_class for url, or null when no row exists or the query fails.
     */
    public String getAdBlockClass(String url) {
        String aClass = null;
        Cursor cursor = null;
        SQLiteDatabase database = openDatabase();
        try {
            cursor = database.query("ad_block", new String[]{"a_class"}, "url = ?", new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                aClass = cursor.getString(0);
            }
        } catch (Exception ignore) {
            //do nothing
        } finally {
            releaseCursor(cursor);
        }
        return aClass;
    }

    /**
     * Renaming goes through updateBookmarkOnly, so url, parent, level and last-open time are also
     * rewritten from item, not just the title.
     */
    public void renameFolder(BookmarkItem item) {
        updateBookmarkOnly(item);
    }

    /**
     * Alias of getBookmarkById.
     */
    public List<BookmarkItem> getBookmarksById(int id) {
        return getBookmarkById(id);
    }
}
