package com.prisario.browser.activity;

import com.prisario.browser.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import app.bookmark3.BrowserTabsFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import browser.webview.AppSettings;

import app.util.StatusBarUtils;

import theme.ThemeManager;

/**
 * 标签管理页面
 */
public class TabManagerActivity extends WebBaseActivity {

    /**
     * 启动标签管理页面
     */
    public static void startTabManager(Context context) {
        Intent intent = new Intent(context, TabManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 使用BrowserTabsFragment作为主要内容
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_layout, new BrowserTabsFragment(), "TabManagerFragment")
                .commit();
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        
        // Dark status bar icons are used only when neither the theme is in night mode nor private
        // browsing is on.
        boolean isWhiteStatusBar = !ThemeManager.getInstance().loadNightMode() && 
                                  !AppSettings.getInstance().isPrivateBrowsingEnabled();
        
        StatusBarUtils.setLightStatusBar(this, isWhiteStatusBar);
        
        // 设置状态栏颜色
        int statusBarColor;
        // Private browsing takes precedence over the dark theme when picking the status bar colour.
        if (AppSettings.getInstance().isPrivateBrowsingEnabled()) {
            statusBarColor = 0xFF27253B; // 夜间模式
        } else if (ThemeManager.getInstance().loadNightMode()) {
            statusBarColor = 0xFF242527; // 深色主题
        } else {
            statusBarColor = 0xFFFFFFFF; // 亮色主题
        }
        
        StatusBarUtils.setStatusBarColor(this, statusBarColor, isWhiteStatusBar);
    }

    @Override
    protected int getLayoutId() {
        // Same layout id as SearchActivity; both place their fragment in container_layout.
        return R.layout.activity_search_0070;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only calls super; nothing is laid out again on rotation.
        super.onConfigurationChanged(newConfig);
    }
}
