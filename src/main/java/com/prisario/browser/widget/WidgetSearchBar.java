/*
 * Search bar widget: each update builds one fixed layout whose root opens a new tab with search,
 * shows a prompt text and the current search engine icon, and sends it to all given widget ids.
 * The work runs on a single background executor, and errors are logged.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.BaseWidget;

import app.bookmark4.BookmarkManager;

import app.browser.util.WidgetIntents;

import util.Logger;

import app.concurrent.ThreadPools;

public class WidgetSearchBar extends BaseWidget {

    @Override
    protected boolean shouldHandleUpdate(Bundle extras) {
        // Also acts on broadcasts with widget_key_search_bar_changed set; extras must not be null.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) ||
                extras.getBoolean("widget_key_search_bar_changed", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Sets the first of the three flags; the shortcut and bookmark widgets set the second and
        // third.
        BookmarkManager.getInstance().requestWidgetUpdate(true, false, false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ThreadPools.getSingleExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        updateSearchBarWidget(context, appWidgetManager, appWidgetIds);
                    }
                });
    }

    public void updateSearchBarWidget(Context context, AppWidgetManager appWidgetManager,
                                      int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_search_bar);
            remoteViews.setOnClickPendingIntent(R.id.widget_search_bar_root,
                    WidgetIntents.newTabAndSearchPendingIntent(context));
            remoteViews.setTextViewText(R.id.widget_search_bar_input_text, context.getString(R.string.search_or_enter_url));
            // Icon is read on every update, so each refresh shows the engine current at that time.
            remoteViews.setImageViewResource(R.id.widget_search_bar_engine_icon,
                    WidgetIntents.getSearchEngineIconRes());
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
