/*
 * Polls SaveTaskManager's current task every 200 ms, by posting to the preview view, until its
 * progress reaches 100; it then loads the first saved path into the preview and enables the share
 * button. Sharing sends that file through a FileProvider content URI with read permission granted
 * to the chosen app. The home button calls the params' go-home delegate when there is one and
 * otherwise just finishes.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.prisario.browser.R;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.params.ShareParams;

import java.io.File;
import java.util.List;

import app.imagesave.BaseSaveTask;
import app.imagesave.SaveTaskManager;
import loader.ImageLoader;

/**
 * Shown after an editor saved: the saved picture once the save task has finished, a button to
 * share it and one to go back home (the params' home delegate).
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ShareParams params;
    private ImageView preview;
    private View shareButton;
    private View progress;
    private String savedPath;

    public static void launch(Activity activity, ShareParams params) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareParams.TAG, params);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_share;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // params may be null; only the home button reads it, and that branch checks for null.
        params = getIntent().getParcelableExtra(ShareParams.TAG);
        preview = findViewById(R.id.share_preview);
        progress = findViewById(R.id.share_progress);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        // Sharing stays disabled until waitForSave has found a saved path.
        shareButton.setEnabled(false);
        findViewById(R.id.share_home).setOnClickListener(this);
        waitForSave();
    }

    /** Checks the current save task until it has finished, then shows what it wrote. */
    private void waitForSave() {
        final BaseSaveTask task = SaveTaskManager.getInstance().getCurrentTask();
        // With no task, or once the screen is closing, polling stops and the spinner is hidden;
        // share then stays disabled.
        if (task == null || isFinishing()) {
            progress.setVisibility(View.GONE);
            return;
        }
        // A task still below 100 is checked again 200 ms later; the isFinishing check above is
        // what ends this loop when the screen closes.
        if (task.getProgress() < 100) {
            preview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForSave();
                }
            }, 200);
            return;
        }
        progress.setVisibility(View.GONE);
        List<String> paths = task.getSavedPaths();
        // Only the first saved path is previewed and shared; an empty list leaves share disabled
        // and savedPath null.
        if (!paths.isEmpty()) {
            savedPath = paths.get(0);
            ImageLoader.loadImage(this, savedPath, preview);
            shareButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_button && savedPath != null) {
            // The authority is the package name plus ".editor.fileprovider" and must match the
            // provider declared for it; the read-grant flag lets the receiving app open the
            // content URI.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".editor.fileprovider", new File(savedPath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.editor_share)));
        } else if (id == R.id.share_home) {
            if (params != null && params.getGoHomeDelegate() != null) {
                params.getGoHomeDelegate().goHome(this);
            } else {
                finish();
            }
        }
    }
}
