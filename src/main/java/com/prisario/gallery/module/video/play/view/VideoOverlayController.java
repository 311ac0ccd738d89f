package com.prisario.gallery.module.video.play.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.Collections;

import app.gallery.videopanel.BrightnessOverlay;
import app.gallery.videopanel.SeekProgressPanel;
import app.gallery.videopanel.SubtitleSettingsPanel;
import app.music.util.TimeFormatter;
import dialogs.DetailDialog;
import util.ToastUtils;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

/**
 * Drives the gallery player's overlay for VideoPlayActivity: the control panels (VideoOverlayView)
 * and the touch layer over the video (a tap shows or hides the controls). It is also the
 * LongClickHandler the panels call for lock, seeking, hints and the detail and speed dialogs.
 */
public class VideoOverlayController implements LongClickHandler {

    private final VideoPlayActivity activity;
    private final VideoOverlayView overlayView;
    private final View surfaceOverlay;
    private final SeekProgressPanel volumePanel;
    private final BrightnessOverlay brightnessOverlay;
    private final SubtitleSettingsPanel subtitlePanel;
    private boolean locked;
    private boolean seeking;

    public VideoOverlayController(VideoPlayActivity activity, View overlayView, View surfaceOverlay) {
        this.activity = activity;
        this.overlayView = (VideoOverlayView) overlayView;
        this.surfaceOverlay = surfaceOverlay;
        this.volumePanel = new SeekProgressPanel(activity);
        this.brightnessOverlay = new BrightnessOverlay(activity);
        this.subtitlePanel = new SubtitleSettingsPanel(activity);
    }

    public void initialize() {
        overlayView.setController(this);
        if (surfaceOverlay != null) {
            surfaceOverlay.setOnClickListener(v -> overlayView.toggleControls());
        }
    }

    /** Restores the window brightness remembered by the player (0..1; -1: the system's). */
    public void restoreState(Activity activity, float brightness) {
        brightnessOverlay.setWindowBrightness(activity, brightness);
    }

    /**
     * Once the video is prepared: a video stopped part way last time goes on from there, and the
     * overlay offers to restart it.
     */
    public void seekToLastPosition() {
        ImageEntity video = PlayerManager.getInstance().getCurrentVideo();
        int start = video.getStartTime();
        if (start > 0 && start < video.getDuration()) {
            PlayerManager.getInstance().seekTo(start);
            overlayView.refreshContinuePlayView();
        }
    }

    /** While locked, back only shows the lock panel; an open subtitle panel closes; otherwise not consumed. */
    public boolean handleBack() {
        if (locked) {
            overlayView.showControls(true);
            return true;
        }
        if (subtitlePanel.isShowing()) {
            subtitlePanel.onHide();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        subtitlePanel.onConfigurationChanged(newConfig);
        // The panels are laid out again for the new orientation.
        if (overlayView.isControlsVisible()) {
            overlayView.showControls(false);
        }
    }

    public void release() {
        overlayView.cancelHide();
        volumePanel.detach();
        brightnessOverlay.detach();
        subtitlePanel.detach();
        if (surfaceOverlay != null) {
            surfaceOverlay.setOnClickListener(null);
        }
    }

    /** The volume keys step the volume, shown by the volume panel (which tells the overlay). */
    public void onVolumeKey(boolean up) {
        volumePanel.adjustByStep(up);
    }

    public void closeOverlay() {
        overlayView.hideControls(false);
    }

    public void updateScale(int scaleMode, boolean showHint) {
        overlayView.updateModeIcon(scaleMode, showHint);
    }

    @Override
    public boolean isAttached() {
        return locked;
    }

    @Override
    public void setLockState(boolean locked, boolean showHint) {
        this.locked = locked;
        overlayView.setLocked(locked);
        activity.setSubtitleLocked(locked);
    }

    @Override
    public void seekBy(int step, boolean repeat, boolean showHint) {
        ImageEntity video = PlayerManager.getInstance().getCurrentVideo();
        int delta = VideoSettings.getInstance().getFastForwardTime() * 1000;
        int position = PlayerManager.getInstance().getPosition() + (step == 6 ? -delta : delta);
        position = (int) Math.max(0, Math.min(video.getDuration(), position));
        PlayerManager.getInstance().seekTo(position);
        if (showHint) {
            showSpeedHint(TimeFormatter.formatShortDuration(position));
        }
    }

    @Override
    public void seekTo(ImageEntity video, int position) {
        if (video != null && video.equals(PlayerManager.getInstance().getCurrentVideo())) {
            PlayerManager.getInstance().seekTo(position);
        }
    }

    @Override
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        if (seeking) {
            overlayView.cancelHide();
        }
    }

    @Override
    public void showDetails() {
        DetailActivity.startDetail(activity, Collections.singletonList(PlayerManager.getInstance().getCurrentVideo()));
    }

    /** The subtitle panel of the video (file, search, style, offset). */
    @Override
    public void performAction(ImageEntity video) {
        overlayView.hideControls(false);
        subtitlePanel.updateLayout();
    }

    @Override
    public void showSpeedPicker() {
        DetailDialog.showSpeedDialog(activity, speed -> overlayView.updateSpeedIcon(VideoSettings.getInstance().getSpeedIndex(), false));
    }

    @Override
    public void showSpeedHint(String text) {
        ToastUtils.show(activity, text);
    }

    @Override
    public void showModeHint(String text) {
        ToastUtils.show(activity, text);
    }
}
