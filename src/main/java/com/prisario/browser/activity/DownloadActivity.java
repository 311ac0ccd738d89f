/*
 * Hosts DownloadFragment in a plain container and passes along an optional download-progress tag
 * from the launching intent. Back presses go to the fragment first. The edit-mode, selection and
 * count setters only forward to hooks that are empty in this class.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ads2.ActionDialogs;
import app.bookmark3.DownloadFragment;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

public class DownloadActivity extends WebBaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadActivity.class));
    }

    /**
     * Same as start, but adds the "download_progress_tag" extra, which initViews copies into the
     * fragment's arguments.
     */
    public static void startWithTag(Context context, String str) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("download_progress_tag", str);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle bundle) {
        ActionDialogs.setSkipAd(true);
        Bundle args = new Bundle();
        // The string is copied even when the extra is absent, so the fragment may receive null.
        args.putString("download_progress_tag", getIntent().getStringExtra("download_progress_tag"));

        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_frame, fragment, "DownloadStyleBFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity_container;
    }

    // Intentionally empty.
    public void onEditModeChanged(boolean editMode) {}

    // Intentionally empty.
    public void onSelectionChanged(boolean hasSelection) {}

    // Intentionally empty.
    public void onCountChanged(int count) {}

    /**
     * Forwards to onSelectionChanged. That hook is empty here, so the call has no effect unless a
     * subclass overrides it.
     */
    public void setEditBarVisible(boolean visible) {
        onSelectionChanged(visible);
    }

    public void setEditMode(boolean editMode) {
        onEditModeChanged(editMode);
    }

    public void setSelectedCount(int count) {
        onCountChanged(count);
    }

    @Override
    public void onBackPressed() {
        DownloadFragment f = (DownloadFragment) getSupportFragmentManager()
                .findFragmentByTag("DownloadStyleBFragment");
        // The fragment consumes the press when handleBackPressed returns true. If the fragment is
        // not found, back falls through to the default behaviour.
        if (f != null && f.handleBackPressed()) return;
        super.onBackPressed();
    }
}
