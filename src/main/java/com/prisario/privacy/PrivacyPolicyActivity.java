/*
 * Shows a screen that is a single WebView loading either a bundled asset page or a web address,
 * both passed in as Intent extras. start and open build the same Intent from a PrivacyPolicyInfo;
 * onCreate reads the extras back, prefers the asset path when that asset can actually be opened,
 * and otherwise falls back to the URL.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import app.privacy.policy.PrivacyPolicyInfo;

/**
 * Shows the privacy policy: the bundled asset page for the current region when the app ships
 * one, otherwise the policy URL.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Extra keys shared by start(), which writes the Intent, and onCreate(), which reads it.
     */
    private static final String EXTRA_TITLE = "policy_title";
    private static final String EXTRA_PATH = "policy_path";
    private static final String EXTRA_URL = "policy_url";
    private static final String EXTRA_BG_COLOR = "policy_bg_color";

    public static void start(Activity activity, PrivacyPolicyInfo info) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra(EXTRA_TITLE, info.getTitle());
        intent.putExtra(EXTRA_PATH, info.getLocalizedPath());
        intent.putExtra(EXTRA_URL, info.getLocalizedUrl());
        intent.putExtra(EXTRA_BG_COLOR, info.getBgColor());
        activity.startActivity(intent);
    }

    public static void open(Activity activity, PrivacyPolicyInfo info) {
        // Same effect as start().
        start(activity, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        // Uses the colour from the Intent, or the fixed default when the extra is absent.
        webView.setBackgroundColor(getIntent().getIntExtra(EXTRA_BG_COLOR, 0xde000000));
        setContentView(webView);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The asset path is used only when the asset exists; otherwise the URL, and with neither
        // the page stays blank.
        if (path != null && hasAsset(path)) {
            webView.loadUrl("file:///android_asset/" + path);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    private boolean hasAsset(String path) {
        // AssetManager.open throws IOException for a missing file, so an exception means no such
        // asset; try-with-resources closes the stream.
        try (InputStream in = getAssets().open(path)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }
}
