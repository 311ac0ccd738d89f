/*
 * Trims a video passed in the intent extra "video". `VideoRangePlayer` previews it on a
 * `SurfaceView`, while `VideoCutRangeView` lets the user pick start and end points as fractions of
 * the length. Controls stay disabled until `onPrepared` fires, which also resets the time labels
 * and sets a one-second minimum range. Pressing save opens a path dialog, then shows a progress
 * dialog and runs `VideoCutter`, which reports back through `onProgress(float)` and `onFinished`.
 * A successful cut notifies media listeners and finishes with `RESULT_OK`. The player is paused in
 * `onPause`; in `onDestroy` the player and thumbnail task are released and any cut is cancelled.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.lb.library.AndroidUtil;

import app.video.ProgressView;
import app.video.ProgressListener;
import app.video.VideoCutter;
import app.video.VideoRangePlayer;

import dialogs.DetailDialog;

import org.greenrobot.eventbus.EventBus;
import event.MediaChangeEvent;

import app.gallery.album.FeatureFlags;

import media.MediaChangeNotifier;

import videoplayer.PlayerManager;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import timeline.ThumbnailTask;
import app.music.util.TimeFormatter;

import util.ScreenUtils;
import app.util.StatusBarUtils;
import util.ToastUtils;

import app.gallery.ui.MediaUriUtils;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.RangeChangeListener, VideoRangePlayer.PlayerListener,
        View.OnClickListener, ThumbnailTask.ThumbnailListener, ProgressListener {

    private ImageEntity entity;
    private SurfaceView surfaceView;
    private ImageView playButton;
    private VideoCutRangeView rangeView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private TextView durationText;
    private View confirmView;
    private ImageView saveButton;
    private VideoRangePlayer player;
    private ThumbnailTask thumbnailTask;
    private VideoCutter cutTask;
    private ProgressView progressDialog;

    private void cutVideo(String savePath) {
        // Returns without doing anything while the static `VideoCutter.isRunning` reports a cut in
        // progress.
        if (VideoCutter.isRunning()) {
            return;
        }
        // Fractions become milliseconds: with left 0.25, right 0.75 and a 60000 ms duration, the
        // cut runs from 15000 to 45000.
        long leftTimeMillis = (long) (rangeView.getLeftRange() * entity.getDuration());
        long rightTimeMillis = (long) (rangeView.getRightRange() * entity.getDuration());
        cutTask = new VideoCutter();
        cutTask.startCut(entity, savePath, leftTimeMillis, rightTimeMillis, this);
        player.pause();
    }

    // Fit the surface to the video's aspect ratio inside its parent
    private void adjustSurfaceSize(ImageEntity entity) {
        // The parent's measured size is read, so this only gives sensible values after layout,
        // which is why `onPrepared` posts the call.
        View parentView = (View) surfaceView.getParent();
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        int videoWidth = entity.getWidth();
        int videoHeight = entity.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Cross-multiplying compares aspect ratios without division: for a 1080x1920 parent and a
        // 1920x1080 video, 2073600 is less than 3686400, so the width fills 1080 and the height is
        // 1080*1080/1920 = 607.
        if (parentWidth * videoHeight > parentHeight * videoWidth) {
            // The parent is relatively wider than the video, so the height fills the parent and
            // the width is scaled down by the same ratio.
            layoutParams.width = (int) (videoWidth * parentHeight / (videoHeight * 1f));
            layoutParams.height = parentHeight;
        } else {
            layoutParams.width = parentWidth;
            layoutParams.height = (int) (videoHeight * parentWidth / (videoWidth * 1f));
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    private void startCutTask(String savePath) {
        // The dialog is assigned before cutting starts, because `onProgress` and the success
        // branch of `onFinished` only act when it is non-null.
        progressDialog = DetailDialog.showProgressDialog(this);
        cutVideo(savePath);
    }

    public static void start(final Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        // The entity travels under the key "video", which `bindView` reads back; the caller
        // receives the result under `requestCode`.
        intent.putExtra("video", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        confirmView.setEnabled(enabled);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_video_cut;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Keeps the screen on, goes full screen, turns off light-status-bar mode and paints the
        // navigation bar black before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.applyFullScreen(this);
        StatusBarUtils.setLightStatusBar(this, false);
        setNavigationBar(Color.BLACK, false);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        entity = getIntent().getParcelableExtra("video");
        // Without the extra the activity finishes before any view or player is set up.
        if (entity == null) {
            finish();
            return;
        }
        StatusBarUtils.applyStatusBarHeight(findViewById(IdRes.status_bar_space));
        findViewById(IdRes.cut_back).setOnClickListener(this);
        // The badge is fully opaque only when `FeatureFlags.enabled` is true, and transparent
        // otherwise.
        findViewById(IdRes.feature_badge).setAlpha(FeatureFlags.enabled ? 1 : 0f);
        saveButton = findViewById(IdRes.save);
        saveButton.setOnClickListener(this);
        playButton = findViewById(IdRes.play);
        playButton.setOnClickListener(this);
        confirmView = findViewById(IdRes.play_area);
        confirmView.setOnClickListener(this);


        surfaceView = findViewById(IdRes.surface_view);
        surfaceView.getHolder().addCallback(this);

        rangeView = findViewById(IdRes.range_view);
        rangeView.setOnViewRangeChangedListener(this);

        leftTimeText = findViewById(IdRes.start_time);
        rightTimeText = findViewById(IdRes.end_time);
        durationText = findViewById(IdRes.selected_duration);

        player = new VideoRangePlayer();
        player.setListener(this);
        player.prepare(entity);
        // Play, save, range and play-area controls stay disabled until `onPrepared` re-enables
        // them.
        setControlsEnabled(false);

        thumbnailTask = new ThumbnailTask();
        thumbnailTask.setListener(this);
        // Thumbnails for the range view arrive later through `onBitmapLoaded`.
        thumbnailTask.load(rangeView, entity);

        // Pauses the app-wide `PlayerManager` so that it is not playing alongside this preview.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets its display only once the surface exists; the changed and destroyed
        // callbacks do nothing.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean changing, float leftRange, float rightRange) {
        // Times are truncated to int milliseconds, so left 0.1 of a 12345 ms video gives 1234.
        int startTime = (int) (leftRange * entity.getDuration());
        int endTime = (int) (rightRange * entity.getDuration());
        // Player bounds change only during a drag, and only when a value differs; the labels are
        // refreshed on every call.
        if (changing) {
            if (player.getRangeStart() != startTime) {
                player.setRangeStart(startTime);
            }
            if (player.getRangeEnd() != endTime) {
                player.setRangeEnd(endTime);
            }
        }
        leftTimeText.setText(TimeFormatter.formatShortDuration(startTime));
        rightTimeText.setText(TimeFormatter.formatShortDuration(endTime));
        // The selected length label shows the difference, for example 45000 - 15000 = 30000 ms.
        durationText.setText(getString(StringIds2.selected_duration_format, TimeFormatter.formatShortDuration(endTime - startTime)));
    }

    @Override
    public void onRangeDragged(VideoCutRangeView view, boolean fromRight, float value) {
        // Only drags of the right edge seek the preview, and they seek to that edge's time.
        if (fromRight) {
            int time = (int) (value * entity.getDuration());
            player.seekAndPlay(time, false);
        }
    }

    @Override
    public void onProgress(int progressMillis) {
        // Progress becomes a fraction of the length: 30000 ms of 60000 ms gives a play position of
        // 0.5.
        float playRange = progressMillis / (entity.getDuration() * 1f);
        rangeView.setPlayPosition(playRange, false);
    }

    @Override
    public void onPrepared(ImageEntity videoEntity) {
        // Playing and then pausing leaves the preview loaded but stopped; the labels are reset to
        // the full 0 to 1 range.
        player.play();
        onRangeChanged(rangeView, false, 0f, 1f);
        setControlsEnabled(true);
        // The one-second minimum is set as a fraction: 1000 / 20000 ms = 0.05 of the range.
        rangeView.setMinRange(1000f / videoEntity.getDuration());
        surfaceView.post(() -> adjustSurfaceSize(videoEntity));
        player.pause();
    }

    @Override
    public void onFinished(String path) {
        // A null path counts as failure: a toast is shown and the activity ends through
        // `AndroidUtil.end`.
        if (path != null) {
            // The success steps run only when the progress dialog exists, which `startCutTask`
            // ensures.
            if (progressDialog != null) {
                progressDialog.dismissProgress();
                MediaChangeNotifier.getInstance().notifyAdded(path);
                EventBus.getDefault().post(new MediaChangeEvent());
                // The toast depends on whether the source's path is writable: if it is, a plain
                // success message appears; otherwise the message names the saved path.
                if (MediaUriUtils.canWriteToPath(entity.getFilePath())) {
                    ToastUtils.show(this, StringIds2.save_success);
                } else {
                    ToastUtils.showText(this, getString(StringIds2.saved_to, path));
                }
                setResult(RESULT_OK);
                finish();
            }
        } else {
            ToastUtils.show(this, StringIds2.save_failed);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.cut_back) {
            onBackPressed();
        } else if (id == IdRes.play) {
            player.play();
        } else if (id == IdRes.play_area) {
            player.togglePlayback();
        } else if (id == IdRes.save) {
            chooseSavePath();
        }
    }

    private void chooseSavePath() {
        // `startCutTask` receives the chosen path once the dialog reports it.
        DetailDialog.showSavePathDialog(this, entity, this::startCutTask);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The play button is visible only while playback is stopped.
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and thumbnail task and cancels any cut still running.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (thumbnailTask != null) {
            thumbnailTask.release();
        }
        if (cutTask != null) {
            cutTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onBitmapLoaded(int position, ImageEntity info, Bitmap bitmap) {
        // Each loaded bitmap replaces the range view's background strip; `position` and `info` are
        // not used.
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    public void onProgress(float progress) {
        // Values of 0 or less are ignored; 0.42 is shown as 42.
        if (progressDialog != null && progress > 0) {
            progressDialog.setProgress((int) (progress * 100));
        }
    }
}
