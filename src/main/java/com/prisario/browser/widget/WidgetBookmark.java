/*
 * Broadcast receiver for the bookmark list widget. It keeps the navigation path as a static stack
 * of folder items shared with BookmarkRemoteViewsService, changes that stack for each click or
 * folder change action it receives, and asks BookmarkManager to refresh the widgets after a
 * change. An update runs updateBookmarkWidget on a single background executor, which counts
 * entries there and then posts the header, list adapter and click template to the main thread.
 */
package com.prisario.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.BaseWidget;

import app.bookmark4.BookmarkManager;

import app.browser.util.PendingIntentUtils;
import app.browser.util.WidgetIntents;

import java.util.ArrayList;
import java.util.Stack;

import util.BundleUtil;
import util.Logger;
import util.MainThreadExecutor;

import app.storage2.BrowserDatabase;

import app.concurrent.ThreadPools;

public class WidgetBookmark extends BaseWidget {

    /**
     * Top is the open folder; when empty, the list service passes -1 as the folder id and shows no
     * back row.
     */
    public static Stack<BookmarkItem> folderStack = new Stack<>();

    @Override
    protected boolean shouldHandleUpdate(Bundle extras) {
        // True for broadcasts carrying widget ids or with widget_key_bookmark_changed set; extras
        // must not be null here.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) ||
                extras.getBoolean("widget_key_bookmark_changed", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Loads bookmarks only when not yet loaded, before asking for the widget refresh.
        if (!BookmarkManager.getInstance().isLoaded()) {
            BookmarkManager.getInstance().load();
        }
        // Of the three flags this widget sets the third; the search bar and shortcut widgets set
        // the first and second.
        BookmarkManager.getInstance().requestWidgetUpdate(false, false, true);
        BookmarkManager.getInstance().refreshWidgets();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every list row sends its BookmarkItem under this key; each branch checks it for null
        // before use.
        BookmarkItem data = intent.getParcelableExtra("widget_key_data");
        if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK".equals(intent.getAction())) {
            if (data != null) {
                context.startActivity(WidgetIntents.createMainIntent(context, data.getUrl()));
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER".equals(intent.getAction())) {
            if (data != null) {
                // Pushing makes the next onDataSetChanged list this folder's children and show a
                // back row.
                folderStack.push(data);
                BookmarkManager.getInstance().refreshWidgets();
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK".equals(intent.getAction())) {
            if (data != null && !folderStack.isEmpty()) {
                // The extra only has to be present; whatever sits on top is popped.
                folderStack.pop();
                BookmarkManager.getInstance().refreshWidgets();
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE"
                .equals(intent.getAction())) {
            // Only type 1 items count; the item and its ancestors are gathered and handed with the
            // stack to reorderStack, refreshing only when it returns true.
            if (data != null && data.getType() == 1) {
                ArrayList<BookmarkItem> ancestors = new ArrayList<>();
                BrowserDatabase.getInstance().addWithAncestors(ancestors, data);
                if (WidgetIntents.reorderStack(folderStack, ancestors)) {
                    BookmarkManager.getInstance().refreshWidgets();
                }
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE"
                .equals(intent.getAction())) {
            // Refreshes only when popStackToItem returns true.
            if (data != null && WidgetIntents.popStackToItem(folderStack, data)) {
                BookmarkManager.getInstance().refreshWidgets();
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME"
                .equals(intent.getAction())) {
            BookmarkItem current = folderStack.isEmpty() ? null : folderStack.peek();
            // True when the open folder has the incoming id and the titles differ, nulls included.
            // Example: open "A", incoming "B", same id: rename; incoming null, open "A": rename;
            // both null: no rename.
            boolean rename = data != null && current != null && data.getId() == current.getId()
                    && (data.getTitle() == null && current.getTitle() != null || data.getTitle() != null
                    && current.getTitle() == null || data.getTitle() != null
                    && !data.getTitle().equals(current.getTitle()));
            if (rename) {
                // Updates the copy held on the stack, which the back row's label reads.
                current.setTitle(data.getTitle());
                BookmarkManager.getInstance().refreshWidgets();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Counting goes to a single background executor; the view update is then posted to the
        // main thread.
        ThreadPools.getSingleExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        updateBookmarkWidget(context, appWidgetManager, appWidgetIds);
                    }
                });
    }

    public void updateBookmarkWidget(final Context context, AppWidgetManager appWidgetManager,
                                     final int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        try {
            int size = 0;
            if (BookmarkRemoteViewsService.folderMode) {
                BookmarkItem currentFolder = folderStack.isEmpty() ? null : folderStack.peek();
                // Same choice the list service makes: the open folder's child count in folder
                // mode, else the total bookmark count.
                size = BookmarkManager.getInstance().getChildCount(currentFolder == null ? -1
                        : currentFolder.getId());
            } else {
                size = BookmarkManager.getInstance().getBookmarkCount();
            }
            // Final copy so the anonymous Runnable can capture it.
            final int count = size;
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.widget_bookmark);
                    remoteViews.setTextViewText(R.id.widget_bookmark_count_text, count + " " + context.getString(R.string.bookmark));
                    Intent intent = new Intent(context, BookmarkRemoteViewsService.class);
                    // The URI is taken before the ids extra is added on the next line, so it
                    // reflects only the target service.
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    // An int array under the singular key; the service reads it back with
                    // getIntArrayExtra.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
                    remoteViews.setRemoteAdapter(R.id.widget_bookmark_list, intent);

                    remoteViews.setTextViewText(R.id.widget_bookmark_empty_text, context.getString(R.string.widget_no_bookmark));
                    // The empty text shows whenever the adapter reports zero rows.
                    remoteViews.setEmptyView(R.id.widget_bookmark_list, R.id.widget_bookmark_empty_text);

                    Intent intent1 = new Intent(context, WidgetBookmark.class);
                    // Shared template for all rows: each row's fill-in intent adds its action and
                    // item to this broadcast to WidgetBookmark.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            PendingIntentUtils.generateRequestCode(), intent1,
                            BundleUtil.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setPendingIntentTemplate(R.id.widget_bookmark_list, pendingIntent);
                    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                    // Makes the host call onDataSetChanged again so rows follow the new stack or
                    // data.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                            R.id.widget_bookmark_list);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown before posting land here; the posted block runs later,
            // outside this try.
            Logger.error(TAG, e);
        }
    }
}
