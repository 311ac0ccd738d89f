/*
 * Base home-screen widget provider that makes sure update broadcasts carry widget IDs before the
 * framework dispatches them. When an update arrives without EXTRA_APPWIDGET_IDS, onReceive fills
 * in the IDs of every widget bound to the concrete subclass. Those IDs are looked up lazily and
 * cached in appWidgetIds. Subclasses can drop updates through shouldHandleUpdate, and an option
 * change becomes an onUpdate for the one affected widget.
 */
package com.prisario.browser.activity.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import util.Logger;

public class BaseWidget extends AppWidgetProvider {

    protected final String logTag = getClass().getSimpleName();
    protected final String TAG = logTag;
    /**
     * Null until first looked up, and still null if the lookup threw, so the next call retries.
     */
    private int[] appWidgetIds;

    private int[] getWidgetIds(Context context) {
        if (appWidgetIds == null) {
            loadWidgetIds(context);
        }
        return appWidgetIds;
    }

    private void loadWidgetIds(Context context) {
        try {
            // getClass() makes the lookup target the subclass provider, not this base class.
            appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds == null) {
                appWidgetIds = new int[0];
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Returning false drops the update broadcast, but only when it carries extras.
     */
    protected boolean shouldHandleUpdate(Bundle bundle) {
        return true;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws only the widget whose options changed.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (!shouldHandleUpdate(extras)) {
                    return;
                }
                // IDs already present are kept; only missing ones are filled, so
                // AppWidgetProvider.onReceive has IDs to pass to onUpdate.
                if (extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) {
                    extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
                    intent.putExtras(extras);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
                intent.putExtras(bundle);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
