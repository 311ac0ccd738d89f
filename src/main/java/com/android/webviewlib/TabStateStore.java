package com.android.webviewlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.storage2.ConfigManager;
import app.config.AppConfig;

/**
 * Tab state persistence layer. Stores and restores open tabs so they can
 * be reopened after the app is killed.
 * <p>
 * Uses two SharedPreferences files, one for normal tabs and one for private
 * tabs.
 */
public class  TabStateStore {

    private SharedPreferences traceStatePrefs;
    private SharedPreferences tracelessStatePrefs;

    TabStateStore(Context context) {
        traceStatePrefs = context.getSharedPreferences("web_trace_state", Context.MODE_PRIVATE);
        tracelessStatePrefs = context.getSharedPreferences("web_traceless_state", Context.MODE_PRIVATE);
    }

    public void clearTracelessState() {
        tracelessStatePrefs.edit().clear().apply();
    }

    public void clearTraceState() {
        traceStatePrefs.edit().clear().apply();
    }

    public void restore(TabManager tabManager) {
        // With restoring turned off, stale saved tabs are wiped so they cannot come back once it
        // is turned on again.
        if (!ConfigManager.getInstance()
                .getBoolean("prisario_restore_trace_web",
                        AppConfig.getInstance().getDefaults().restoreTraceWeb)) {
            clearTraceState();
            return;
        }
        int size = traceStatePrefs.getInt("key_web_restore_size", 0);
        if (size <= 0)
            return;
        List<String> urls = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // Missing entries read as the sentinel and are skipped, so the restored list can be
            // shorter than the saved size.
            String url = traceStatePrefs.getString("key_web_restore_url_" + i, "invalid");
            if (!"invalid".equals(url)) {
                urls.add(url);
            }
        }
        tabManager.restoreTabs(urls,
                traceStatePrefs.getInt("key_web_restore_current_index", size - 1), false);
    }

    public void save(TabManager tabManager) {
        if (!ConfigManager.getInstance().getBoolean("prisario_restore_trace_web",
                        AppConfig.getInstance().getDefaults().restoreTraceWeb)) {
            return;
        }
        SharedPreferences.Editor editor = traceStatePrefs.edit();
        CustomWebView current = tabManager.getCurrentTab();
        int savedIndex = 0;

        for (int i = 0; i < tabManager.getTabCount(); i++) {
            CustomWebView webView = tabManager.getTab(i);

            // Skip home-page tabs and private tabs
            if (webView != null
                    && !"file:///android_asset/home/home_page.html".equals(webView.getUrl())
                    && !webView.isTracelessMode()) {

                editor.putString("key_web_restore_url_" + savedIndex, webView.getUrl());

                // Store which index is the currently active tab
                if (webView == current) {
                    editor.putInt("key_web_restore_current_index", savedIndex);
                }
                savedIndex++;
            }
        }
        // Entries past the new size from an earlier save are left as they are, but restore reads
        // only up to this size.
        editor.putInt("key_web_restore_size", savedIndex);
        editor.apply();
    }
}
