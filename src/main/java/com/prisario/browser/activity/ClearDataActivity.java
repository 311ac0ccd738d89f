/*
 * Lets the user pick which kinds of browsing data to erase, then clears them after confirmation.
 * Tapping a label toggles its checkbox and saves the new state to AppPreferences at once, and
 * initViews reads those preferences back, so the selection persists between visits. The clear
 * button leads to showConfirmDialog, which rejects an empty selection. On confirmation it runs
 * each checked action in order: open tabs and cache through EventBus events; history, search
 * history, cookies, location data and download tasks through direct calls.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.ads2.ActionDialogs;

import util.DrawableUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.dialog3.DialogHelper;

import app.download2.DownloadManager;

import app.data2.ActionEvent;


import app.storage2.BrowserDatabase;

import theme.ThemeManager;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils2;

public class ClearDataActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * The checkbox fields are assigned in initViews and read again when OK is pressed in the
     * confirm dialog, so clearing follows their state at that moment, not at the time the dialog
     * opened.
     */
    private AppCompatCheckBox cookiesBox;
    private AppCompatCheckBox cacheBox;
    private Toolbar toolbar;
    private TextView clearButton;
    private AppCompatCheckBox locationBox;
    private AppCompatCheckBox downloadsBox;
    private AppCompatCheckBox openTabsBox;
    private AppCompatCheckBox historyBox;
    private AppCompatCheckBox formDataBox;

    /**
     * 清除 WebView 持有的所有 Cookies。
     */
    private void clearCookies() {
        // Exceptions from the WebView cookie store are swallowed, so a failure leaves cookies in
        // place while the remaining steps still run and the completion toast still shows.
        try {
            CookieManager manager = CookieManager.getInstance();
            // createInstance is called with this activity before removeAllCookie, so a
            // CookieSyncManager instance exists when the cookies are removed.
            CookieSyncManager.createInstance(this);
            manager.removeAllCookie();
        } catch (Exception ignored) {
        }
    }

    /**
     * 未选中任何清理项时给出提示，否则展示清理确认弹窗，确认后执行所选清理项。
     */
    private void showConfirmDialog() {
        if (!this.openTabsBox.isChecked() && !this.historyBox.isChecked() && !this.formDataBox.isChecked() && !this.cookiesBox.isChecked() && !this.cacheBox.isChecked() && !this.locationBox.isChecked() && !this.downloadsBox.isChecked()) {
            ToastUtils.showToast(this, R.string.clear_noselect);
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(R.string.tip);
        builder.message = getString(R.string.clear_confirm);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before the clearing work, which then runs in sequence
                // inside this click callback; the completion toast follows every checked step.
                dialogInterface.dismiss();
                if (openTabsBox.isChecked()) {
                    // Open tabs and cache are handled by posting ActionEvent objects with codes
                    // 100 and 106 to the default EventBus, so the clearing itself happens in
                    // whichever subscriber handles those codes.
                    EventBus.getDefault().post(new ActionEvent(100));
                }
                if (historyBox.isChecked()) {
                    BrowserDatabase.getInstance().clearUserHistory();
                }
                if (formDataBox.isChecked()) {
                    // Search history lives in app.browser.storage.BrowserDatabase, a different
                    // class from the imported app.storage2.BrowserDatabase used for user history
                    // and locations, so this call needs the fully qualified name.
                    app.browser.storage.BrowserDatabase.getInstance().clearSearchHistory();
                }
                if (cookiesBox.isChecked()) {
                    clearCookies();
                }
                if (cacheBox.isChecked()) {
                    EventBus.getDefault().post(new ActionEvent(106));
                }
                if (locationBox.isChecked()) {
                    // Location data is cleared in two places: the WebView's geolocation grants and
                    // the stored locations that BrowserDatabase keeps.
                    GeolocationPermissions.getInstance().clearAll();
                    BrowserDatabase.getInstance().clearRequestLocations();
                }
                if (downloadsBox.isChecked()) {
                    DownloadManager.getInstance().clearTasks();
                }
                ToastUtils.showToast(ClearDataActivity.this, R.string.clear_completed);
            }
        };
        DialogHelper.show(this, builder);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Opening this screen sets the ActionDialogs skip-ad flag before any view is set up.
        ActionDialogs.setSkipAd(true);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                ClearDataActivity.this.onBackPressed();
            }
        });

        openTabsBox = findViewById(R.id.checkbox_tabs);
        historyBox = findViewById(R.id.checkbox_history);
        formDataBox = findViewById(R.id.checkbox_formdata);
        cookiesBox = findViewById(R.id.checkbox_cookies);
        cacheBox = findViewById(R.id.checkbox_cache);
        locationBox = findViewById(R.id.checkbox_location);
        downloadsBox = findViewById(R.id.checkbox_downloads);
        findViewById(R.id.text_open_tabs).setOnClickListener(this);
        findViewById(R.id.text_history).setOnClickListener(this);
        findViewById(R.id.text_formdata).setOnClickListener(this);
        findViewById(R.id.text_cookies).setOnClickListener(this);
        findViewById(R.id.text_cache).setOnClickListener(this);
        findViewById(R.id.text_location).setOnClickListener(this);
        findViewById(R.id.text_downloads).setOnClickListener(this);

        clearButton = findViewById(R.id.bt_clear);
        clearButton.setOnClickListener(this);

        // With nothing saved yet, open tabs starts checked and location and downloads start
        // unchecked; the other four defaults come from dedicated AppPreferences getters.
        openTabsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs", true));
        formDataBox.setChecked(AppPreferences.getInstance().isClearSearchHistory());
        historyBox.setChecked(AppPreferences.getInstance().isClearUserHistory());
        cookiesBox.setChecked(AppPreferences.getInstance().isClearCookies());
        cacheBox.setChecked(AppPreferences.getInstance().isClearCache());
        locationBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access", false));
        downloadsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads", false));
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        // Colours are recomputed from the current night mode and accent colour each time the
        // window style is applied; clearButton and toolbar are dereferenced here, so this relies
        // on initViews having assigned them.
        clearButton.setTextColor(ThemeManager.getInstance().loadNightMode() ? -1711276033 : -1);
        clearButton.setBackground(DrawableUtils.createRoundedBackground(ThemeManager.getInstance().getAccentColor(), 872415231, 1000.0f));
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_data;
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The labels and the clear button share this listener. Each label branch flips its box,
        // saves the new value and returns, so a toggle persists even if the user never presses
        // clear; only bt_clear opens the dialog.
        int id = v.getId();
        if (id == R.id.text_open_tabs) {
            openTabsBox.setChecked(!openTabsBox.isChecked());
            // putBoolean writes the same key that initViews reads with getBoolean.
            AppPreferences.getInstance().putBoolean("clear_open_tabs", openTabsBox.isChecked());
            return;
        }
        if (id == R.id.text_history) {
            historyBox.setChecked(!historyBox.isChecked());
            AppPreferences.getInstance().setClearUserHistory(historyBox.isChecked());
            return;
        }
        if (id == R.id.text_formdata) {
            formDataBox.setChecked(!formDataBox.isChecked());
            AppPreferences.getInstance().setClearSearchHistory(formDataBox.isChecked());
            return;
        }
        if (id == R.id.text_cookies) {
            cookiesBox.setChecked(!cookiesBox.isChecked());
            AppPreferences.getInstance().setClearCookies(cookiesBox.isChecked());
            return;
        }
        if (id == R.id.text_cache) {
            cacheBox.setChecked(!cacheBox.isChecked());
            AppPreferences.getInstance().setClearCache(cacheBox.isChecked());
            return;
        }
        if (id == R.id.text_location) {
            locationBox.setChecked(!locationBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_location_access", locationBox.isChecked());
            return;
        }
        if (id == R.id.text_downloads) {
            downloadsBox.setChecked(!downloadsBox.isChecked());
            AppPreferences.getInstance().putBoolean("clear_downloads", downloadsBox.isChecked());
        } else {
            if (id == R.id.bt_clear) {
                showConfirmDialog();
            }
        }
    }
}
