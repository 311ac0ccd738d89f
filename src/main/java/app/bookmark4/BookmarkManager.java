/*
 * Keeps an in-memory copy of bookmark and folder rows from the browser database and tells app
 * widgets when that copy changes. A lazily created singleton holds two lists: rows of type 0 go in
 * bookmarks and rows of type 1 go in folders. The getters call load first. Off the main thread,
 * load reads both types at once. On the main thread, it hands the read to a single background
 * executor and fills the lists later through a main-thread task, so an early caller may see empty
 * lists. The add, remove, update and merge methods edit only these lists, and most of them then
 * call notifyWidgetUpdate. Every widget broadcast is posted through MainTaskHandler.replaceDelayed
 * under a string tag with a 500 ms delay, and it logs any exception instead of throwing it.
 */
package app.bookmark4;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.AppContext;
import util.Logger;
import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.storage2.BrowserDatabase;

public class BookmarkManager {
    /**
     * Written once under the class lock in getInstance; volatile so that a thread skipping the
     * lock sees a fully constructed instance.
     */
    private static volatile BookmarkManager instance;
    /**
     * Static folder selection shared by all callers; clearSelectedIfRemoved nulls it when the
     * folder with its id is removed or is no longer in folders.
     */
    public static BookmarkItem selectedFolder;
    /**
     * Becomes true only after both lists are filled; volatile because the async path of load reads
     * it on the background executor and writes it on the main thread. Nothing in this class resets
     * it, so later database changes reach these lists only through the add, remove and update
     * methods.
     */
    private volatile boolean loaded;
    /**
     * Handed out as-is by getIconCache and getThumbnails; this class never puts anything into it,
     * so callers fill it and read it.
     */
    private final Map<String, Bitmap> iconCache = new HashMap<>();

    /**
     * Holds rows read as type 0, plus items added with getOrder() == 0.
     */
    private final List<BookmarkItem> bookmarks = new ArrayList<>();
    /**
     * Holds rows read as type 1, plus items added with any other getOrder() value.
     */
    private final List<BookmarkItem> folders = new ArrayList<>();
    /**
     * Reused result buffers for getItemsInFolder. Each call of the same kind clears and refills
     * one of them, so a list returned earlier changes under whoever still holds it.
     */
    private final List<BookmarkItem> bookmarkResult = new ArrayList<>();
    private final List<BookmarkItem> folderResult = new ArrayList<>();

    private BookmarkManager() {
    }

    /**
     * Double-checked locking. The unlocked check avoids the lock after the first call, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BookmarkManager getInstance() {
        if (instance == null) {
            synchronized (BookmarkManager.class) {
                if (instance == null) {
                    instance = new BookmarkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the position of each folderList entry onto the bookmark with the same id; folder
     * entries and unmatched bookmarks keep their positions. With bookmark ids 3 and 7 and
     * folderList holding id 7 at position 2, only bookmark 7 moves to position 2. The inner break
     * means the first matching entry in folderList wins.
     */
    public void mergeItems(List<BookmarkItem> folderList) {
        for (BookmarkItem item : bookmarks) {
            for (BookmarkItem folderItem : folderList) {
                if (folderItem.getId() == item.getId()) {
                    item.setPosition(folderItem.getPosition());
                    break;
                }
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * Removes every entry with this id from both lists and clears the selected folder when a
     * removed folder matches it. Unlike the URL removals it posts no widget update; removeFolder
     * adds the folder-delete broadcast.
     */
    public void removeById(int id) {
        Iterator<BookmarkItem> iterator = bookmarks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id) {
                iterator.remove();
            }
        }
        iterator = folders.iterator();
        while (iterator.hasNext()) {
            BookmarkItem item = iterator.next();
            if (item.getId() == id) {
                clearSelectedIfRemoved(item);
                iterator.remove();
            }
        }
    }

    /**
     * Drops every entry in both lists whose URL equals url. url must be non-null because equals is
     * called on it, while entries with a null URL simply do not match.
     */
    public void removeByUrl(String url) {
        Iterator<BookmarkItem> bookmarkIterator = bookmarks.iterator();
        while (bookmarkIterator.hasNext()) {
            if (url.equals(bookmarkIterator.next().getUrl())) {
                bookmarkIterator.remove();
            }
        }
        bookmarkIterator = folders.iterator();
        while (bookmarkIterator.hasNext()) {
            if (url.equals(bookmarkIterator.next().getUrl())) {
                bookmarkIterator.remove();
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * Applies the same match as removeByUrl for each URL in turn, with fresh iterators per URL, so
     * the cost grows with the number of URLs times the number of entries. One widget update is
     * posted after all of them, and the selected folder is not checked here.
     */
    public void removeByUrls(List<String> removeItems) {
        for (String url : removeItems) {
            Iterator<BookmarkItem> bookmarkIterator = bookmarks.iterator();
            Iterator<BookmarkItem> folderIterator = folders.iterator();
            while (bookmarkIterator.hasNext()) {
                if (url.equals(bookmarkIterator.next().getUrl())) {
                    bookmarkIterator.remove();
                }
            }
            while (folderIterator.hasNext()) {
                if (url.equals(folderIterator.next().getUrl())) {
                    folderIterator.remove();
                }
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * Searches folders before bookmarks, so a folder wins when both lists hold the id. It does not
     * call load, unlike getBookmarkById.
     */
    public BookmarkItem findById(int id) {
        for (BookmarkItem bookmarkItem : folders) {
            if (id == bookmarkItem.getId()) {
                return bookmarkItem;
            }
        }
        for (BookmarkItem bookmarkItem : bookmarks) {
            if (id == bookmarkItem.getId()) {
                return bookmarkItem;
            }
        }
        return null;
    }

    /**
     * Looks only in bookmarks and returns the first match; a null or empty url returns null at
     * once.
     */
    public BookmarkItem findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (BookmarkItem bookmarkItem : bookmarks) {
            if (url.equals(bookmarkItem.getUrl())) {
                return bookmarkItem;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; after an asynchronous load started on the main thread it
     * may still be empty.
     */
    public List<BookmarkItem> getBookmarks() {
        if (!loaded) load();
        return bookmarks;
    }

    public int getBookmarkCount() {
        if (!loaded) load();
        return bookmarks.size();
    }

    /**
     * Counts only bookmark entries whose parent is this folder; subfolders are not counted.
     */
    public int countByFolder(int id) {
        if (!loaded) load();
        int result = 0;
        for (BookmarkItem item : bookmarks) {
            if (item.getParentId() == id) {
                result++;
            }
        }
        return result;
    }

    /**
     * Type 0 selects from bookmarks and any other value selects from folders. For type 1 and
     * folderId 5, the result is every folder whose parent id is 5, in list order, held in
     * folderResult.
     */
    public List<BookmarkItem> getItemsInFolder(int type, int folderId) {
        if (!loaded) load();
        if (type == 0) {
            bookmarkResult.clear();
            for (BookmarkItem item : bookmarks) {
                if (item.getParentId() == folderId) {
                    bookmarkResult.add(item);
                }
            }
            return bookmarkResult;
        }
        folderResult.clear();
        for (BookmarkItem item : folders) {
            if (item.getParentId() == folderId) {
                folderResult.add(item);
            }
        }
        return folderResult;
    }

    public Map<String, Bitmap> getIconCache() {
        return iconCache;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fills both lists from the database. Each path checks loaded again just before writing, so a
     * load that has already finished is neither repeated nor overwritten.
     */
    public void load() {
        if (loaded) {
            return;
        }
        // On the main thread, hand the database read to a background executor.
        if (ThreadPools.isMainThread()) {
            ThreadPools.getSingleExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (loaded) return;
                    // Copies the database results into new lists so the posted main-thread task
                    // works on its own snapshot.
                    final List<BookmarkItem> readBookmarks = new ArrayList<>(BrowserDatabase.getInstance().getBookmarksByType(0));
                    final List<BookmarkItem> readFolders = new ArrayList<>(BrowserDatabase.getInstance().getBookmarksByType(1));
                    // Fill the shared lists on the main thread, where they are read and changed.
                    MainTaskHandler.replaceDelayed("bookmarkLoad", new Runnable() {
                        @Override
                        public void run() {
                            // A synchronous load or an earlier posted task may have filled the
                            // lists since this read began; this check keeps them from being
                            // cleared and refilled.
                            if (loaded) return;
                            bookmarks.clear();
                            bookmarks.addAll(readBookmarks);
                            folders.clear();
                            folders.addAll(readFolders);
                            loaded = true;
                        }
                    }, 0);
                }
            });
            return;
        }
        if (loaded) return;
        // Off the main thread, the read and the list writes happen on the calling thread, so the
        // caller gets filled lists when load returns.
        bookmarks.clear();
        bookmarks.addAll(BrowserDatabase.getInstance().getBookmarksByType(0));
        folders.clear();
        folders.addAll(BrowserDatabase.getInstance().getBookmarksByType(1));
        loaded = true;
    }

    /**
     * Routes by getOrder(): 0 goes to bookmarks and any other value goes to folders. There is no
     * duplicate check, so adding the same id twice stores two entries.
     */
    public void add(BookmarkItem item) {
        if (item.getOrder() == 0) {
            bookmarks.add(item);
        } else {
            folders.add(item);
        }
        notifyWidgetUpdate();
    }

    /**
     * Skips any item with a null or empty title or URL, whichever list it would go to. The rest
     * are routed as in add, and one widget update follows the whole batch.
     */
    public void addAll(List<BookmarkItem> items) {
        for (BookmarkItem item : items) {
            if (TextUtils.isEmpty(item.getTitle()) || TextUtils.isEmpty(item.getUrl())) {
                continue;
            }
            if (item.getOrder() == 0) {
                bookmarks.add(item);
            } else {
                folders.add(item);
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * After 500 ms on the main task handler, clears the selection if it is this folder. It then
     * sends an explicit broadcast to a widget component in this app's package, with the
     * folder-delete action and, when non-null, the item under widget_key_data.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the package even when it is in the
     * stopped state.
     */
    public void notifyWidgetFolderDeleted(final BookmarkItem bookmark) {
        MainTaskHandler.replaceDelayed("bookmarkFolderDelete", new Runnable() {
            @Override
            public void run() {
                try {
                    clearSelectedIfRemoved(bookmark);

                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(AppContext.getInstance().getApplication().getPackageName(), "com.prisario.browser.widget.WidgetBookmark");
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE");
                    if (bookmark != null) {
                        intent.putExtra("widget_key_data", bookmark);
                    }
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * Uses the same delivery as notifyWidgetFolderDeleted with the folder-move action, but leaves
     * the selection alone.
     */
    public void notifyWidgetFolderMoved(final BookmarkItem bookmark) {
        MainTaskHandler.replaceDelayed("bookmarkFolderMove", new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(AppContext.getInstance().getApplication().getPackageName(), "com.prisario.browser.widget.WidgetBookmark");
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE");
                    if (bookmark != null) {
                        intent.putExtra("widget_key_data", bookmark);
                    }
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * After 500 ms on the main task, copies the new title onto the first bookmark with the item's
     * id, or, if there is none, onto the first folder with that id. It then sends the rename
     * broadcast carrying the item.
     */
    public void notifyWidgetBookmarkRenamed(final BookmarkItem bookmark) {
        MainTaskHandler.replaceDelayed("bookmarkRename", new Runnable() {
            @Override
            public void run() {
                try {
                    boolean updated = false;
                    Iterator<BookmarkItem> iterator = bookmarks.iterator();
                    while (iterator.hasNext()) {
                        BookmarkItem item = iterator.next();
                        if (item.getId() == bookmark.getId()) {
                            item.setTitle(bookmark.getTitle());
                            updated = true;
                            break;
                        }
                    }
                    if (!updated) {
                        iterator = folders.iterator();
                        while (iterator.hasNext()) {
                            BookmarkItem item = iterator.next();
                            if (item.getId() == bookmark.getId()) {
                                item.setTitle(bookmark.getTitle());
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(AppContext.getInstance().getApplication().getPackageName(), "com.prisario.browser.widget.WidgetBookmark");
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME");
                    if (bookmark != null) {
                        intent.putExtra("widget_key_data", bookmark);
                    }
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * Sends the standard app-widget update action limited to this app's package, flagged only as a
     * bookmark change.
     */
    public void notifyWidgetUpdate() {
        MainTaskHandler.replaceDelayed("bookmarkUpdate", new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("widget_key_bookmark_changed", true);
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * Each true flag adds its own bit to the tag: 2 for the search bar, 4 for the shortcut and 8
     * for bookmarks. With the search bar and bookmarks true the tag is "widgetInitialize10", so
     * calls with different flag sets get different tags, while calls with equal flags share one.
     */
    public void notifyWidgetInitialize(final boolean searchBarChanged, final boolean searchShortcutChanged, final boolean bookmarkChanged) {
        int tag = 0;
        tag += searchBarChanged ? 2 : 0;
        tag += searchShortcutChanged ? 4 : 0;
        tag += bookmarkChanged ? 8 : 0;
        MainTaskHandler.replaceDelayed("widgetInitialize" + tag, new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("widget_key_search_bar_changed", searchBarChanged);
                    intent.putExtra("widget_key_search_shortcut_changed", searchShortcutChanged);
                    intent.putExtra("widget_key_bookmark_changed", bookmarkChanged);
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * Flags both search-related changes and leaves the bookmark flag out of the intent.
     */
    public void notifyWidgetSearchEngineChanged() {
        MainTaskHandler.replaceDelayed("searchEnginChanged", new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("widget_key_search_bar_changed", true);
                    intent.putExtra("widget_key_search_shortcut_changed", true);
                    AppContext.getInstance().getApplication().sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.d("WidgetDataManager", e);
                }
            }
        }, 500);
    }

    /**
     * Matches by id, not by object, so a different copy of the same folder still clears the
     * selection.
     */
    public void clearSelectedIfRemoved(BookmarkItem removed) {
        if (selectedFolder == null) return;
        // Without a removed item, drop the selection if it is no longer among the folders.
        if (removed == null) {
            boolean result = false;
            for (BookmarkItem item : folders) {
                if (item.getId() == selectedFolder.getId()) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                selectedFolder = null;
            }
            return;
        }
        if (removed.getId() == selectedFolder.getId()) {
            selectedFolder = null;
        }
    }

    /**
     * Copies title, URL, parent id, folder level and date added onto the first bookmark with the
     * same id. Folders are not searched, and position and image URL are left unchanged. The widget
     * update is posted even when nothing matched.
     */
    public void updateBookmark(BookmarkItem item) {
        for (BookmarkItem mBookmark : bookmarks) {
            if (mBookmark.getId() == item.getId()) {
                mBookmark.setTitle(item.getTitle());
                mBookmark.setUrl(item.getUrl());
                mBookmark.setParentId(item.getParentId());
                mBookmark.setFolderLevel(item.getFolderLevel());
                mBookmark.setDateAdded(item.getDateAdded());
                break;
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * Writes title into the description field of the first bookmark whose URL equals url, then
     * posts a widget update.
     */
    public void renameByUrl(String url, String title) {
        for (BookmarkItem mBookmark : bookmarks) {
            if (mBookmark.getUrl().equals(url)) {
                mBookmark.setDescription(title);
                break;
            }
        }
        notifyWidgetUpdate();
    }

    /**
     * The methods from here on forward to the ones above. Only removeFolder, onBookmarkEdited and
     * the two lookups by id and URL add a step of their own.
     */
    public void addBookmark(BookmarkItem item) {
        add(item);
    }

    public void addBookmarks(List<BookmarkItem> items) {
        addAll(items);
    }

    public void removeBookmark(int id) {
        removeById(id);
    }

    public void removeBookmarkByUrl(String url) {
        removeByUrl(url);
    }

    public void removeBookmarksByUrls(List<String> urls) {
        removeByUrls(urls);
    }

    /**
     * Removes the folder's id from both lists, then schedules the folder-delete broadcast. Entries
     * whose parent is this folder stay in the lists.
     */
    public void removeFolder(BookmarkItem folder) {
        removeById(folder.getId());
        notifyWidgetFolderDeleted(folder);
    }

    /**
     * Unlike findById, loads first; during an asynchronous load it may return null for an id the
     * database holds.
     */
    public BookmarkItem getBookmarkById(int id) {
        if (!loaded) load();
        return findById(id);
    }

    public BookmarkItem getBookmarkByUrl(String url) {
        if (!loaded) load();
        return findByUrl(url);
    }

    public void onBookmarkUpdated(BookmarkItem item) {
        updateBookmark(item);
    }

    /**
     * Updates the stored bookmark at once and then posts the rename broadcast. That broadcast also
     * copies the title onto a folder with this id if no bookmark had it.
     */
    public void onBookmarkEdited(BookmarkItem item) {
        updateBookmark(item);
        notifyWidgetBookmarkRenamed(item);
    }

    public void onSortChanged(List<BookmarkItem> items) {
        mergeItems(items);
    }

    public void notifyDataChanged() {
        notifyWidgetUpdate();
    }

    /**
     * Sets the image URL on every bookmark with this URL, not just the first, and posts no widget
     * update.
     */
    public void updateImageUrl(String url, String imageUrl) {
        for (BookmarkItem item : bookmarks) {
            if (url.equals(item.getUrl())) {
                item.setImageUrl(imageUrl);
            }
        }
    }

    public void refreshWidgets() {
        notifyWidgetUpdate();
    }

    public void requestWidgetUpdate(boolean searchBarChanged, boolean searchShortcutChanged, boolean bookmarkChanged) {
        notifyWidgetInitialize(searchBarChanged, searchShortcutChanged, bookmarkChanged);
    }

    /**
     * Only posts the widget-initialize broadcast; it neither resets loaded nor re-reads the
     * database.
     */
    public void reload(boolean searchBarChanged, boolean searchShortcutChanged, boolean bookmarkChanged) {
        notifyWidgetInitialize(searchBarChanged, searchShortcutChanged, bookmarkChanged);
    }

    public void onSearchEngineChanged() {
        notifyWidgetSearchEngineChanged();
    }

    public Map<String, Bitmap> getThumbnails() {
        return getIconCache();
    }

    public List<BookmarkItem> getAllBookmarks() {
        return getBookmarks();
    }

    public List<BookmarkItem> getChildren(int type, int folderId) {
        return getItemsInFolder(type, folderId);
    }

    public int getChildCount(int folderId) {
        return countByFolder(folderId);
    }
}
