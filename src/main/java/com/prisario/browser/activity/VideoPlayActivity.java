/*
 * Shows a video page in a web view. start puts the URL into the intent extra "video_url", and
 * initViews reads it back and loads it into the web view; the toolbar's navigation button acts as
 * back. applyWindowStyle is overridden empty, so the base window styling is skipped here.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.util.StatusBarUtils;

public class VideoPlayActivity extends WebBaseActivity{


    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarLightMode(this, false);
        Toolbar toolbar = findViewById(2131364588);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        CustomWebView webView = findViewById(2131364898);
        String url = getIntent().getStringExtra("video_url");
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return 2131558524;
    }

    @Override
    public void applyWindowStyle() {
    }
}
