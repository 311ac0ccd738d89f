/*
 * Search shortcut widget: each update wires one layout with buttons for search, a traceless new
 * tab, bookmarks and history, plus one slot that is either voice search or downloads, chosen by
 * VoiceSearchSettings. It then sets the engine icon and prompt text and sends the views to all
 * given widget ids. Updates run on a single background executor, and errors are logged.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.BaseWidget;

import app.bookmark4.BookmarkManager;

import app.browser.ui.VoiceSearchSettings;

import app.browser.util.WidgetIntents;

import util.Logger;

import app.concurrent.ThreadPools;

public class WidgetSearchShortcut extends BaseWidget {

    @Override
    protected boolean shouldHandleUpdate(Bundle extras) {
        // Also acts on broadcasts with widget_key_search_shortcut_changed set; extras must not be
        // null.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) ||
                extras.getBoolean("widget_key_search_shortcut_changed", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Sets the second of the three flags; the search bar and bookmark widgets set the first
        // and third.
        BookmarkManager.getInstance().requestWidgetUpdate(false, true, false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ThreadPools.getSingleExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        updateSearchShortcutWidget(context, appWidgetManager, appWidgetIds);
                    }
                });
    }

    public void updateSearchShortcutWidget(Context context, AppWidgetManager appWidgetManager,
                                           int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_search_shortcut);
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_search_bar,
                    WidgetIntents.newTabAndSearchPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_trace,
                    WidgetIntents.tracelessNewTabPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_bookmark,
                    WidgetIntents.openBookmarkPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_history,
                    WidgetIntents.openHistoryPendingIntent(context));
            // mic shortcut overrides download shortcut
            if (VoiceSearchSettings.getInstance().isEnabled()) {
                // Both view pairs get an explicit visibility on every update, so the result does
                // not depend on the layout's defaults.
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_text, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_voice, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_voice_text, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_voice,
                        WidgetIntents.newTabAndMicSearchPendingIntent(context));
            } else {
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_voice, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_voice_text, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_text, View.VISIBLE);
                // With voice search off, the view named mic opens downloads, not voice search.
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_mic,
                        WidgetIntents.openDownloadPendingIntent(context));
            }
            remoteViews.setImageViewResource(R.id.widget_search_shortcut_engine_icon,
                    WidgetIntents.getSearchEngineIconRes());
            remoteViews.setTextViewText(R.id.widget_search_shortcut_input_text, context.getString(R.string.search_or_enter_url));
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
