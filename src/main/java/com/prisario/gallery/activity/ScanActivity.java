/*
 * Runs one of three scanners over the similar-image list from `ImageDatabase` on the primary
 * executor and shows progress with a radar animation. The intent's `data_type` picks the scanner:
 * 1 is `DuplicateFinder`, 2 is `MediaScanner`, and any other value is `PerceptualHashFinder`. The
 * scanner reports back through `onProgress`, `onPercent` and `onResult`, which hop to the UI
 * thread. For types other than 2 the result opens `ScanResultActivity` and this screen ends. Both
 * `finish` and `onDestroy` cancel the scanner and stop the radar.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.data.ImageDatabase;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewUtils;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.similar.CancellableTask;
import app.similar.DuplicateFinder;
import app.similar.MediaScanner;
import app.similar.PerceptualHashFinder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.SimilarImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import concurrent.ThreadPools;

import dialogs.DetailDialog;

import java.util.List;

public class ScanActivity extends BaseActivity implements Runnable, CancellableTask.ProgressCallback {
    private RadarView radarView;
    private TextView titleText, subtitleText, countText;
    private CancellableTask scanner;
    /**
     * Set from the intent in `interceptBeforeSetContentView`, and read by the UI setup, the scan
     * thread and the callbacks.
     */
    private int dataType;

    private void showFoundCount(int foundCount) {
        countText.setText(getString(StringIds2.scan_found_count, foundCount));
    }

    private void showProgress(int current, int total) {
        // The scan can report after the activity is gone, so a destroyed activity ignores late
        // progress.
        if (!isDestroyed()) {
            countText.setText(String.valueOf(current));
            // When `current` reaches `total` (for example 120 of 120) the headings switch to the
            // done texts, using the duplicate wording for type 1 and the general wording
            // otherwise.
            if (total == current) {
                if (dataType == 1) {
                    titleText.setText(StringIds2.duplicate_scan_done_title);
                    subtitleText.setText(StringIds2.duplicate_scan_done_message);
                } else {
                    titleText.setText(StringIds2.scan_done_title);
                    subtitleText.setText(StringIds2.scan_done_message);
                }
            }
        }
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void onScanFinished(Object result) {
        if (!isDestroyed()) {
            // For a media scan, an empty result stops the radar and shows a dialog whose button
            // closes the screen through `onCancelClicked`.
            if (dataType == 2) {
                if (((List) result).isEmpty()) {
                    if (radarView != null) {
                        radarView.stop();
                    }
                    DetailDialog.show(this,
                            getString(StringIds2.scan_empty_title),
                            getString(StringIds2.scan_empty_message),
                            false, true, this::onCancelClicked);
                    return;
                }
            } else {
                // Other types pass the result list and the type on, and this screen ends so Back
                // does not return to a finished scan.
                ScanResultActivity.start(this, (List) result, dataType);
                AndroidUtil.end(this);
            }
        }
    }

    private void onExitClicked(View v) {
        finish();
    }

    public static void startForImages(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // Type 1 is mapped to `DuplicateFinder` in `bindView` and to `repeatMode` in `run`.
        intent.putExtra("data_type", 1);
        activity.startActivity(intent);
    }

    /** Settings: the duplicate scan (data_type 1). */
    public static void openFolderScan(BaseActivity activity) {
        startForImages(activity);
    }

    /** Settings: the media scan of the storage (data_type 2). */
    public static void openStorageScan(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("data_type", 2);
        activity.startActivity(intent);
    }

    public static void startForVideos(BaseActivity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        // Type 0, which is also the default when the extra is missing, falls into the `else`
        // branches: `PerceptualHashFinder` and `playMode`.
        intent.putExtra("data_type", 0);
        activity.startActivity(intent);
    }

    @Override
    public void onProgress(int current, int total) {
        // Called from the scanner while it runs on the executor thread, so the UI update is posted
        // to the UI thread.
        runOnUiThread(() -> showProgress(current, total));
    }

    @Override
    public void onPercent(int count) {
        // The count passed here is shown as the found count, not as a progress value.
        runOnUiThread(() -> showFoundCount(count));
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = findViewById(IdRes.toolbar_layout);
        titleText = findViewById(IdRes.scan_title);
        subtitleText = findViewById(IdRes.scan_subtitle);

        // Only types 1 and 2 set the heading texts. Type 0 keeps whatever text the layout gives
        // them.
        if (dataType == 1) {
            scanner = new DuplicateFinder();
            toolbar.setTitleRes(this, StringIds2.duplicate_scan_title);
            titleText.setText(StringIds2.duplicate_scanning_title);
            subtitleText.setText(StringIds2.duplicate_scanning_message);
        } else if (dataType == 2) {
            scanner = new MediaScanner();
            toolbar.setTitleRes(this, StringIds2.media_scan_title);
            titleText.setText(StringIds2.media_scanning_title);
            subtitleText.setText(StringIds2.media_scanning_message);
        } else {
            scanner = new PerceptualHashFinder();
            toolbar.setTitleRes(this, StringIds2.similar_scan_title);
        }

        countText = findViewById(IdRes.scan_count);
        countText.setText("0");

        radarView = findViewById(IdRes.radar_view);
        // The radar runs until `finish`, `onDestroy` or an empty media-scan result stops it.
        radarView.start();

        // The scan is queued last because its callbacks write to `countText`, the heading views
        // and `radarView`, which must all be set by then.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public void finish() {
        // Cancelling here stops the scan as soon as the user leaves. `onDestroy` repeats both
        // steps for teardown that does not go through `finish`.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_scan;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Read before delegating to `super`, so `dataType` is set before any view setup that
        // depends on it.
        dataType = getIntent().getIntExtra("data_type", 0);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Repeated fast presses are dropped. Confirming the dialog calls `onExitClicked`, which
        // goes through `finish` and so cancels the scan.
        if (ViewUtils.isFastClick()) return;
        String message;
        if (dataType == 1) {
            message = getString(StringIds2.exit_duplicate_scan_message);
        } else if (dataType == 2) {
            message = getString(StringIds2.exit_media_scan_message);
        } else {
            message = getString(StringIds2.exit_similar_scan_message);
        }

        DetailDialog.show(this,
                getString(StringIds2.exit_scan_title),
                message,
                true, false, this::onExitClicked);
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void onResult(Object result) {
        runOnUiThread(() -> onScanFinished(result));
    }

    @Override
    public void run() {
        // Duplicate scans pass `AppFlags.repeatMode` to the query, and every other type passes
        // `AppFlags.playMode`.
        int playMode = dataType == 1 ? AppFlags.repeatMode : AppFlags.playMode;
        List<SimilarImageEntity> similarImages = ImageDatabase.getInstance().getSimilarImages(playMode);
        // This activity is passed as both the context and the progress callback, so all results
        // come back through the methods above.
        scanner.findGroups(this, similarImages, this);
    }
}
