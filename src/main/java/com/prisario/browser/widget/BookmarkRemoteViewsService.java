/*
 * Feeds the bookmark widget's list rows. Each time the host asks for data, the factory reads the
 * static folderMode flag and the top of WidgetBookmark.folderStack, then fetches and sorts entries
 * from BookmarkManager. In folder mode the rows are an optional back row, then folders, then
 * bookmarks; otherwise they are the full bookmark list. Each row carries a fill-in intent with an
 * action and the item under widget_key_data, so a click reaches WidgetBookmark.onReceive, which
 * may push or pop the stack and refresh again.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.bookmark4.BookmarkManager;

import app.thumbnail.FaviconUtil;

import app.browser.util.ListSorter;

import java.util.Comparator;
import java.util.List;

import theme.ThemeManager;

import util.ListUtils;

public class BookmarkRemoteViewsService extends RemoteViewsService {

    /**
     * Static, so this service and WidgetBookmark.updateBookmarkWidget branch on the same flag,
     * keeping the listed rows and the header count in the same mode.
     */
    public static boolean folderMode = false;
    /**
     * Ids that updateBookmarkWidget sends as an int array; null when no intent arrives, which
     * skips favicon loading.
     */
    private int[] appWidgetIds;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) : null;
        return new BookmarkRemoteViewsFactory();
    }

    private class BookmarkRemoteViewsFactory implements RemoteViewsFactory {

        private List<BookmarkItem> bookmarks;
        private List<BookmarkItem> folders;
        /**
         * True only in folder mode while a folder is open; when true it shifts every other row
         * down by one position.
         */
        private boolean showBackItem;

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Only peeks: WidgetBookmark pushes and pops this stack on clicks, and this method
            // just reads the open folder.
            BookmarkItem currentFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            if (folderMode) {
                // -1 is passed when the stack is empty; the two calls differ only in their first
                // argument, the same type code that getViewAt tests against 0.
                int folderId = currentFolder == null ? -1 : currentFolder.getId();
                folders = BookmarkManager.getInstance().getChildren(1, folderId);
                bookmarks = BookmarkManager.getInstance().getChildren(0, folderId);
            } else {
                bookmarks = BookmarkManager.getInstance().getAllBookmarks();
            }
            Comparator<BookmarkItem> c = ListSorter.getInstance().getBookmarkComparator();
            if (!ListUtils.isEmpty(folders)) {
                ListSorter.sort(folders, c);
            }
            if (!ListUtils.isEmpty(bookmarks)) {
                ListSorter.sort(bookmarks, c);
            }
            // Bookmarks with no thumbnail cached under their URL get a favicon load; with no
            // widget ids this step is skipped, and getViewAt shows the default icon.
            if (!ListUtils.isEmpty(bookmarks) && appWidgetIds != null) {
                for (BookmarkItem bookmark : bookmarks) {
                    if (!BookmarkManager.getInstance().getThumbnails().containsKey(bookmark.getUrl())) {
                        FaviconUtil.loadRoundedIcon(getApplicationContext(), bookmark, appWidgetIds);
                    }
                }
            }
            if (folderMode) {
                showBackItem = (currentFolder != null);
            } else {
                showBackItem = false;
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            int size = 0;
            size += folders == null ? 0 : folders.size();
            size += bookmarks == null ? 0 : bookmarks.size();
            // Example: back row shown, 2 folders and 3 bookmarks give 2 + 3 + 1 = 6 rows.
            return size + (showBackItem ? 1 : 0);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_widget_bookmark_item);
            BookmarkItem parentFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            // back item
            if (position == 0 && showBackItem && parentFolder != null) {
                remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_folder);
                // Fixed prefix followed by the open folder's title; that folder is also sent,
                // which lets the back action pass its null check.
                remoteViews.setTextViewText(R.id.widget_bookmark_item_name, "\u4e0a\u4e00\u9875: " + parentFolder.getTitle());
                Intent fillInIntent = new Intent();
                fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK");
                fillInIntent.putExtra("widget_key_data", parentFolder);
                remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, fillInIntent);
                return remoteViews;
            }
            // Example: with the back row, 2 folders and 3 bookmarks, position 3 becomes index 2,
            // which is past the folders, so it becomes bookmarks index 0.
            int index = showBackItem ? position - 1 : position;

            BookmarkItem bookmark;
            // With only one list filled, index maps straight into it; folders are used here only
            // in folder mode, and with both empty the row is null.
            if (ListUtils.isEmpty(folders) || ListUtils.isEmpty(bookmarks)) {
                if (!ListUtils.isEmpty(bookmarks)) {
                    bookmark = bookmarks.get(index);
                } else if (!ListUtils.isEmpty(folders) && folderMode) {
                    bookmark = folders.get(index);
                } else {
                    return null;
                }
            } else {
                // folders first
                if (index < folders.size()) {
                    bookmark = folders.get(index);
                } else {
                    index -= folders.size();
                    bookmark = bookmarks.get(index);
                }
            }
            Intent fillInIntent = new Intent();

            // Type 0 opens its URL and shows its cached thumbnail if still usable, else a day or
            // night default icon; any other type gets the folder icon and opens that folder.
            if (bookmark.getType() == 0) {
                fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
                Bitmap b = BookmarkManager.getInstance().getThumbnails().get(bookmark.getUrl());
                if (b != null && !b.isRecycled()) {
                    remoteViews.setImageViewBitmap(R.id.widget_bookmark_item_icon, b);
                } else {
                    remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, ThemeManager.getInstance().loadNightMode() ? R.drawable.vector_widget_bookmark_default_night : R.drawable.vector_widget_bookmark_default_day);
                }
            } else {
                remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_folder);
                fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER");
            }
            remoteViews.setTextViewText(R.id.widget_bookmark_item_name, bookmark.getTitle());
            fillInIntent.putExtra("widget_key_data", bookmark);
            remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, fillInIntent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
