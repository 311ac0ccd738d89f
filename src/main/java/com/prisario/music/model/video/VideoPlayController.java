/*
 * Coordinates the video player screen. It takes touch gestures from the surface overlay and frame
 * callbacks from a frame loader, and turns them into seeks, volume and brightness steps, zoom and
 * pan of the texture view, and showing or hiding of floating panels over the video. The
 * constructor creates the panels once; onStart, onStop and onConfigurationChanged pass those
 * lifecycle events on to them, and back presses go through hideShowingPanel. Most gesture handlers
 * do nothing while the audio-track or subtitle panel is showing. A swipe seek is held in
 * seekPosition from touch begin to touch end, and volumeDelta sums swipe distance between volume
 * steps.
 */
package com.prisario.music.model.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import android.graphics.Matrix;
import app.video.ui.VideoMenuFragment;
import math.MathUtils;
import video.overlay.VideoOverlay;
import video.overlay.EqualizerOverlay;
import video.overlay.SubtitleSettingsPanel;
import video.overlay.BrightnessOverlay;
import video.overlay.FastForwardOverlay;
import video.overlay.RewindOverlay;
import video.overlay.GestureHintOverlay;
import video.overlay.PlaylistOverlay;
import video.overlay.CaptureOverlay;
import video.overlay.SeekPreviewOverlay;
import video.overlay.SeekStepOverlay;
import video.overlay.SpeedPanel;
import video.sleeptimer.SleepTimerPanel;
import video.overlay.SeekOverlay;
import video.overlay.TextOverlay;
import app.playback.PlaybackController;
import res.ArrayRes;
import app.resources.StringRes;
import app.videoplay.AudioDelayEditor;
import app.videoplay.SpeedIndicator;
import app.videoplay.FrameLoader;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import app.state3.IndexBox;
import android.view.View;

// The panels of this player generation are the video.overlay classes (BasePanel = VideoOverlay);
// the options, aspect-ratio and "more" panels are the VideoMenuFragment of this generation.
public class VideoPlayController implements FrameLoader.FrameListener, SurfaceOverlayView.OnSurfaceTouchListener {
    /**
     * Target position in milliseconds of the swipe seek in progress. onTouchBegin sets it to -1,
     * meaning no seek in this touch, and onTouchEnd checks it.
     */
    private int seekPosition;
    /**
     * The lock state last passed to setLocked. isLocked reads it, so a locked screen blocks the
     * long-press hint and the status-bar change in showSeekPreview.
     */
    private boolean locked;
    /**
     * Running sum of volume-swipe deltas since the last volume step. A step fires once its
     * magnitude reaches 0.1, and then the sum resets to zero.
     */
    private float volumeDelta = 0.0F;
    private VideoPlayActivity activity;
    private VideoOverlayView overlayView;
    private VideoABView abView;
    /**
     * Loads preview frames for seeking. showSeekPreview sends requests with code 11, and onFrame
     * only accepts that code.
     */
    private FrameLoader frameLoader;
    private BrightnessOverlay brightnessPanel;
    private SeekOverlay volumePanel;
    private SeekPreviewOverlay seekPreviewPanel;
    private SurfaceOverlayView surfaceOverlayView;
    private CaptureOverlay screenshotPanel;
    private SpeedPanel speedPanel;
    private SleepTimerPanel timerPanel;
    private PlaylistOverlay playlistPanel;
    // The subtitle panel is video.overlay.SubtitleSettingsPanel.
    private VideoOverlay equalizerPanel;
    // No options, aspect-ratio or "more" panel: the player menu (VideoMenuFragment) holds
    // those choices, so these stay null too.
    private VideoOverlay aspectRatioPanel;
    private VideoOverlay morePanel;
    private AudioDelayEditor audioTrackPanel;
    private VideoOverlay subtitlePanel;
    private TextOverlay zoomHintPanel;
    private RewindOverlay rewindPanel;
    private FastForwardOverlay forwardPanel;
    private GestureHintOverlay longPressPanel;
    private SeekStepOverlay seekStepPanel;
    private SpeedIndicator infoPanel;

    /**
     * Registers the controller as the overlay view's controller, the frame loader's listener and
     * the surface's touch listener, then builds the panels on the activity. setLocked must stay
     * last because it uses overlayView and surfaceOverlayView. It starts the screen unlocked
     * without a toast.
     */
    public VideoPlayController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView displayView,
                               VideoABView abView, SurfaceOverlayView surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        overlayView.setController(this);
        this.overlayView.setDisplayView(displayView);
        this.abView = abView;
        frameLoader = new FrameLoader();
        frameLoader.setListener(this);
        brightnessPanel = new BrightnessOverlay(activity);
        volumePanel = new SeekOverlay(activity);
        seekPreviewPanel = new SeekPreviewOverlay(activity, overlayView);
        this.surfaceOverlayView = surfaceOverlayView;
        surfaceOverlayView.setOnSurfaceTouchListener(this);
        screenshotPanel = new CaptureOverlay(this.activity);
        speedPanel = new SpeedPanel(this.activity);
        timerPanel = new SleepTimerPanel(this.activity);
        playlistPanel = new PlaylistOverlay(this.activity);
        audioTrackPanel = new AudioDelayEditor(this.activity);
        equalizerPanel = new EqualizerOverlay(this.activity);
        subtitlePanel = new SubtitleSettingsPanel(this.activity);
        zoomHintPanel = new TextOverlay(this.activity);
        rewindPanel = new RewindOverlay(this.activity);
        forwardPanel = new FastForwardOverlay(this.activity);
        longPressPanel = new GestureHintOverlay(this.activity);
        seekStepPanel = new SeekStepOverlay(this.activity);
        infoPanel = new SpeedIndicator(this.activity);
        setLocked(false, false);
    }

    // Area 5 is the left side (rewind), area 6 the right side (fast forward).
    private boolean doubleTapSeek(int area) {
        // The step size in seconds is an entry of an integer array resource, picked by the
        // fast-forward-time setting and multiplied by 1000 because progress is in milliseconds.
        // With a 10-second entry and progress 4000 ms, the rewind target is max(0, 4000 - 10000) =
        // 0.
        int seekSeconds = activity.getResources().getIntArray(ArrayRes.double_tap_seek_seconds)[SettingsManager.getInstance().getFastForwardTime()];
        if (SettingsManager.getInstance().isDoubleTap() && area == SurfaceOverlayView.AREA_LEFT) {
            int position = Math.max(0, PlaybackController.getInstance().getProgress() - seekSeconds * 1000);
            // If the rewind panel's onDoubleTap returns false, playback goes to 1 ms instead of
            // the computed position.
            if (rewindPanel.onDoubleTap()) {
                PlaybackController.getInstance().seekTo(position);
            } else {
                PlaybackController.getInstance().seekTo(1);
            }
            // Returning true tells onDoubleTap the tap was a seek, so it hides the controller
            // instead of toggling play/pause. The method returns false when double-tap seek is off
            // or the tap is in another area.
            return true;
        }
        if (SettingsManager.getInstance().isDoubleTap() && area == SurfaceOverlayView.AREA_RIGHT) {
            // The forward target is capped at the item's duration. With duration 60000, progress
            // 55000 and a 10-second step, the target is min(60000, 65000) = 60000. The else branch
            // seeks to duration - 1 instead.
            int position = Math.min(PlaybackController.getInstance().getCurrentMusic().getDuration(),
                    PlaybackController.getInstance().getProgress() + seekSeconds * 1000);
            if (forwardPanel.onDoubleTap()) {
                PlaybackController.getInstance().seekTo(position);
            } else {
                PlaybackController.getInstance().seekTo(PlaybackController.getInstance().getCurrentMusic().getDuration() - 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Passes the lock state to the overlay view, the surface and the activity. The toast is
     * optional: the constructor and enableControls change the state silently, while lock and
     * unlock announce it.
     */
    public void setLocked(boolean locked, boolean showToast) {
        if (showToast) {
            ToastUtil.show(activity, locked ? StringRes.screen_locked : StringRes.screen_unlocked);
        }
        this.locked = locked;
        overlayView.setLocked(locked);
        surfaceOverlayView.setLocked(locked);
        activity.setControlsEnabled(locked);
    }

    public void showHint(String text) {
        zoomHintPanel.showHint(text);
    }

    public void updateProgress(int progress, boolean fromUser) {
        overlayView.updateProgress(progress, fromUser);
    }

    /**
     * Shows the preview panel and keeps the controller visible while scrubbing. A hidden
     * controller is shown, with the status bar unless the screen is locked; a visible one has its
     * hide timer restarted.
     */
    public void showSeekPreview(MediaItem item, int position) {
        seekPreviewPanel.showAndSetUp();
        if (!overlayView.isControllerShown()) {
            if (!isLocked()) {
                SeekBarThemer.setStatusBarVisible(activity, true);
            }
            overlayView.showController(true);
        } else {
            overlayView.restartHideTimer(false);
        }
        if (item != null) {
            // The position is clamped to 0..duration before it is used for both the preview and
            // the frame request, so -500 becomes 0. The frame arrives later through onFrame with
            // request code 11.
            int clamped = MathUtils.clamp(position, 0, item.getDuration());
            seekPreviewPanel.setPreview(item, clamped);
            frameLoader.load(11, item, clamped);
        }
    }

    /**
     * Hiding also hides the volume and brightness overlays, so one call clears all three gesture
     * overlays.
     */
    public void setSeekPreviewVisible(boolean visible) {
        if (visible) {
            seekPreviewPanel.showAndSetUp();
            return;
        }
        volumePanel.hide();
        seekPreviewPanel.hide();
        brightnessPanel.hide();
    }

    /**
     * A visible controller loses its auto-hide and is hidden before the volume overlay steps the
     * volume up or down.
     */
    public void adjustVolume(boolean up) {
        if (overlayView.isControllerShown()) {
            overlayView.cancelAutoHide();
            overlayView.hideController(true);
        }
        volumePanel.adjustVolume(up);
    }

    // The rewind/forward buttons' repeated steps (forward or back, count steps of the seek size).
    public void seekStep(boolean forward, int count) {
        seekStepPanel.onStep(forward, count);
    }

    /**
     * Opens the player menu fragment and leaves the controller as it is.
     */
    public void showOptionsPanel() {
        activity.openFragment(new VideoMenuFragment(), true);
    }

    /**
     * Panel openers follow this pattern: hide the controller and cancel its auto-hide, show the
     * status bar, then show the panel.
     */
    public void showPlaylistPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        SeekBarThemer.setStatusBarVisible(activity, true);
        playlistPanel.show();
    }

    public void setInfoPanelVisible(boolean visible) {
        if (visible) {
            infoPanel.show();
            return;
        }
        infoPanel.hide();
    }

    public void showSubtitlePanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        SeekBarThemer.setStatusBarVisible(activity, true);
        subtitlePanel.show();
    }

    public void updateTimer(boolean running, int remaining) {
        SleepTimerPanel panel = timerPanel;
        if (panel != null) {
            panel.updateTimer(running, remaining);
        }
    }

    /**
     * Unlike the other panel openers, this one leaves the status bar as it is.
     */
    public void showTimerPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        timerPanel.show();
    }

    public void showEqualizerPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        SeekBarThemer.setStatusBarVisible(activity, true);
        equalizerPanel.show();
    }

    /**
     * Only hides the controller, without cancelling auto-hide. It opens the menu fragment rather
     * than aspectRatioPanel.
     */
    public void showAspectRatioPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
        }
        activity.openFragment(new VideoMenuFragment(), true);
    }

    public void showSpeedPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        SeekBarThemer.setStatusBarVisible(activity, true);
        speedPanel.show();
    }

    public void showAudioTrackPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        SeekBarThemer.setStatusBarVisible(activity, true);
        audioTrackPanel.show();
    }

    /**
     * Hides the controller like the other openers, then opens the menu fragment instead of
     * morePanel.
     */
    public void showMorePanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        activity.openFragment(new VideoMenuFragment(), true);
    }

    public void updateVideoSize() {
        activity.adjustVideoSize(PlaybackController.getInstance().getVideoWidth(), PlaybackController.getInstance().getVideoHeight());
    }

    public void updateViews() {
        overlayView.updateViews();
    }

    public void setABViewVisible(boolean visible) {
        abView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void toggleController() {
        overlayView.toggleController();
    }

    /**
     * Text is applied only while the speed indicator is showing; text sent while it is hidden is
     * dropped.
     */
    public void setInfoText(String text) {
        VideoOverlay panel = infoPanel;
        if (panel != null && panel.isShowing()) {
            infoPanel.setInfoText(text);
        }
    }

    public void setSpeed(float speed) {
        SpeedPanel panel = speedPanel;
        if (panel != null) {
            // Converts the speed factor to a whole percent by truncation: 1.25 gives 125 and 0.333
            // gives 33.
            panel.setSpeedPercent((int) (speed * 100.0F));
        }
    }

    /**
     * The final pinch scale is first clamped by getClampedScale.
     */
    @Override
    public void onScaleEnd(float factor) {
        // The scale then snaps to 0.25, 0.5, 1, 1.5, 2 or 2.5 when it lies within 0.1 of one. 1.93
        // becomes 2.0, but 1.23 stays 1.23 because it is 0.23 from 1 and 0.27 from 1.5. Values
        // above 2.6 never snap. The presets are at least 0.25 apart, so at most one window can
        // match.
        float scale = getClampedScale(factor);
        // snap to the nearest preset scale when close enough
        if (Math.abs(scale - 0.25F) < 0.1F) {
            scale = 0.25F;
        } else if (Math.abs(scale - 0.5F) < 0.1F) {
            scale = 0.5F;
        } else if (Math.abs(scale - 1.0F) < 0.1F) {
            scale = 1.0F;
        } else if (Math.abs(scale - 1.5F) < 0.1F) {
            scale = 1.5F;
        } else if (Math.abs(scale - 2.0F) < 0.1F) {
            scale = 2.0F;
        } else if (Math.abs(scale - 2.5F) < 0.1F) {
            scale = 2.5F;
        }
        zoomHintPanel.showScale(scale);
        // Storing the scale makes it the base that the next pinch's factors multiply. onScale
        // applies scales during a pinch without storing them.
        activity.setScale(scale);
        activity.applyScale(scale);
    }

    /**
     * Starts the long-press hint only when the audio and subtitle panels are hidden, the screen is
     * unlocked and playback is running. onTouchEnd stops it.
     */
    @Override
    public void onLongPress() {
        VideoOverlay audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            VideoOverlay subtitle = subtitlePanel;
            if ((subtitle == null || !subtitle.isShowing()) && !isLocked() && longPressPanel != null
                    && PlaybackController.getInstance().isPlaying()) {
                if (overlayView.isControllerShown()) {
                    overlayView.hideController(true);
                }
                longPressPanel.start();
            }
        }
    }

    /**
     * Resets the per-touch state so a new swipe seeks from the current progress and volume summing
     * starts at zero.
     */
    @Override
    public void onTouchBegin() {
        seekPosition = -1;
        volumeDelta = 0.0F;
    }

    /**
     * Gesture type 2 seeks, 0 adjusts brightness and 1 adjusts volume. Nothing happens while the
     * audio or subtitle panel is showing.
     */
    @Override
    public void onScroll(MotionEvent event, SurfaceOverlayView view, int type, float delta, float offset) {
        VideoOverlay audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            VideoOverlay subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                if (type == 2) {
                    MediaItem mediaItem = overlayView.getMediaItem();
                    if (mediaItem != null && SettingsManager.getInstance().isGestureSeek()) {
                        // The first seek scroll of a touch takes the current progress as its base.
                        // Later scrolls add to the running target.
                        if (seekPosition == -1) {
                            seekPosition = PlaybackController.getInstance().getProgress();
                        }
                        // landscape seeks twice as far for the same swipe distance
                        if (ScreenUtil.isLandscape(activity)) {
                            // The delta is scaled to 120 seconds in landscape or 60 in portrait. A
                            // delta of 0.05 from 30000 ms gives 36000 in landscape and 33000 in
                            // portrait, clamped to 0..duration. The seek itself only happens in
                            // onTouchEnd.
                            seekPosition = MathUtils.clamp((int) (delta * 120.0F * 1000.0F + seekPosition), 0, mediaItem.getDuration());
                        } else {
                            seekPosition = MathUtils.clamp((int) (delta * 60.0F * 1000.0F + seekPosition), 0, mediaItem.getDuration());
                        }
                        overlayView.updateSeekIndicator(event, offset);
                    }
                } else if (type == 0) {
                    adjustBrightness(delta);
                } else if (type == 1 && SettingsManager.getInstance().isGestureVolume()
                        && Math.abs(volumeDelta += delta) >= 0.1F) {
                    // The condition adds each delta to volumeDelta, but only when volume gestures
                    // are enabled. Deltas of 0.04, 0.04 and 0.03 sum to 0.11, so the volume steps
                    // up and the sum resets. The sign of the sum picks the direction.
                    adjustVolume(volumeDelta > 0.0F);
                    volumeDelta = 0.0F;
                }
            }
        }
    }

    @Override
    public void onFrame(int requestCode, MediaItem item, Bitmap bitmap) {
        // Frames for any other request code are ignored.
        if (requestCode == 11) {
            seekPreviewPanel.setFrame(bitmap);
        }
    }

    /**
     * Adds the drag offsets to the texture view's current translation, so panning builds up across
     * move events.
     */
    @Override
    public void onTranslate(float dx, float dy) {
        activity.getTextureView().setTranslationX(activity.getTextureView().getTranslationX() + dx);
        activity.getTextureView().setTranslationY(activity.getTextureView().getTranslationY() + dy);
    }

    /**
     * Toggles the controller unless the audio or subtitle panel is showing or a forward or rewind
     * animation is running, so taps during seek feedback don't flash the controls.
     */
    @Override
    public void onSingleTap(SurfaceOverlayView view) {
        VideoOverlay audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            VideoOverlay subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                boolean forwardAnimating = forwardPanel.isAnimating();
                boolean rewindAnimating = rewindPanel.isAnimating();
                if (!forwardAnimating && !rewindAnimating) {
                    toggleController();
                }
            }
        }
    }

    /**
     * A tap handled as a seek hides the controller. Any other double tap, such as in another area
     * or with double-tap seek off, toggles play/pause, unless the forward or rewind overlay is
     * still showing.
     */
    @Override
    public void onDoubleTap(SurfaceOverlayView view, int area) {
        VideoOverlay audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            VideoOverlay subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                if (doubleTapSeek(area)) {
                    if (overlayView.isControllerShown()) {
                        overlayView.hideController(true);
                    }
                } else if (!forwardPanel.isShowing() && !rewindPanel.isShowing()) {
                    PlaybackController.getInstance().togglePlayPause();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Reapplies the stored scale so the video keeps its zoom after the surface changes size.
        activity.applyScale(activity.getScale());
    }

    /**
     * Commits the swipe seek once, at touch end, then hides the preview and brightness overlays,
     * finishes any controller drag and stops the long-press hint.
     */
    @Override
    public void onTouchEnd(MotionEvent event) {
        if (seekPosition != -1) {
            PlaybackController.getInstance().seekTo(seekPosition);
            overlayView.updateSeekIndicator(event, 0.0F);
        }
        SeekPreviewOverlay preview = seekPreviewPanel;
        if (preview != null) {
            preview.hide();
        }
        BrightnessOverlay brightness = brightnessPanel;
        if (brightness != null) {
            brightness.hide();
        }
        VideoOverlayView overlay = overlayView;
        if (overlay != null && overlay.isDragging()) {
            overlayView.finishDrag(event);
        }
        GestureHintOverlay longPress = longPressPanel;
        if (longPress != null) {
            longPress.stop();
        }
    }

    @Override
    public void onScaleBegin() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
        }
    }

    /**
     * Taps after a double tap repeat the seek only on the side whose animation is still running,
     * so rapid taps add more steps.
     */
    @Override
    public void onMultiTap(SurfaceOverlayView view, int area) {
        boolean forwardAnimating = forwardPanel.isAnimating();
        boolean rewindAnimating = rewindPanel.isAnimating();
        if (area == SurfaceOverlayView.AREA_RIGHT && forwardAnimating) {
            doubleTapSeek(area);
            return;
        }
        if (area == SurfaceOverlayView.AREA_LEFT & rewindAnimating) {
            doubleTapSeek(area);
        }
    }

    @Override
    public void onScale(SurfaceOverlayView view, float factor) {
        // activity.getScale() only changes in onScaleEnd, so during a pinch each factor multiplies
        // the scale stored when the previous pinch ended.
        activity.applyScale(getClampedScale(factor));
        zoomHintPanel.showScale(getClampedScale(factor));
    }

    public void updateSeekPreview(int position) {
        if (seekPreviewPanel.isShowing()) {
            seekPreviewPanel.updatePosition(position);
        }
    }

    /**
     * Returns true only when none of the speed, playlist, subtitle, audio, equalizer, screenshot,
     * aspect-ratio or more panels is showing and the current fragment is not the menu fragment. A
     * null panel counts as not showing.
     */
    public boolean isNoPanelShowing() {
        VideoOverlay speed = speedPanel;
        boolean result = speed == null || !speed.isShowing();
        VideoOverlay playlist = playlistPanel;
        if (playlist != null && playlist.isShowing()) {
            result = false;
        }
        VideoOverlay subtitle = subtitlePanel;
        if (subtitle != null && subtitle.isShowing()) {
            result = false;
        }
        VideoOverlay audio = audioTrackPanel;
        if (audio != null && audio.isShowing()) {
            result = false;
        }
        BaseFragment fragment = activity.getCurrentFragment();
        if (fragment != null && fragment instanceof VideoMenuFragment) {
            result = false;
        }
        VideoOverlay equalizer = equalizerPanel;
        if (equalizer != null && equalizer.isShowing()) {
            result = false;
        }
        VideoOverlay screenshot = screenshotPanel;
        if (screenshot != null && screenshot.isShowing()) {
            result = false;
        }
        VideoOverlay aspectRatio = aspectRatioPanel;
        if (aspectRatio != null && aspectRatio.isShowing()) {
            result = false;
        }
        VideoOverlay more = morePanel;
        if (more != null && more.isShowing()) {
            return false;
        }
        return result;
    }

    /**
     * Captures the texture view at the size computed for the current display mode. A zero width or
     * height shows a failure toast instead, and a null item does nothing.
     */
    public void takeScreenshot(MediaItem item) {
        if (item != null) {
            VideoPlayActivity playActivity = activity;
            float[] size = SeekBarThemer.getVideoSize(playActivity, playActivity.getDisplayMode());
            if (size[0] != 0.0F && size[1] != 0.0F) {
                Bitmap bitmap = activity.getTextureView().getBitmap((int) size[0], (int) size[1]);
                // When isFlagged returns true, a -1 x-scale matrix flips the capture horizontally
                // before it is shown.
                if (activity.isFlagged()) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(-1.0F, 1.0F);
                    screenshotPanel.showScreenshot(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
                    return;
                }
                screenshotPanel.showScreenshot(bitmap);
                return;
            }
            ToastUtil.show(activity, StringRes.screenshot_failed);
        }
    }

    public float getClampedScale(float factor) {
        // Multiplies the stored scale by the factor and clamps the result to 0.25..8. A stored 2.0
        // with factor 5 gives 10, clamped to 8. A stored 0.5 with factor 0.3 gives 0.15, raised to
        // 0.25.
        return Math.min(Math.max(activity.getScale() * factor, 0.25F), 8.0F);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Passes lifecycle events to the listed panels. The zoom hint, rewind, forward, long-press,
     * seek-step and info panels get none here.
     */
    public void onStart() {
        equalizerPanel.onStart();
        speedPanel.onStart();
        playlistPanel.onStart();
        screenshotPanel.onStart();
        brightnessPanel.onStart();
        seekPreviewPanel.onStart();
        volumePanel.onStart();
        audioTrackPanel.onStart();
        subtitlePanel.onStart();
        timerPanel.onStart();
    }

    public void onStop() {
        equalizerPanel.onStop();
        speedPanel.onStop();
        playlistPanel.onStop();
        screenshotPanel.onStop();
        brightnessPanel.onStop();
        seekPreviewPanel.onStop();
        volumePanel.onStop();
        audioTrackPanel.onStop();
        subtitlePanel.onStop();
        timerPanel.onStop();
    }

    /**
     * Closes at most one panel per call, checking them in a fixed order: equalizer, speed,
     * playlist, aspect ratio, screenshot, audio, subtitle, more, timer. It returns whether a panel
     * was closed. A back press closes the first showing panel, and exit calls this until it
     * returns false.
     */
    public boolean hideShowingPanel() {
        VideoOverlay equalizer = equalizerPanel;
        if (equalizer != null && equalizer.isShowing()) {
            equalizerPanel.hide();
            return true;
        }
        VideoOverlay speed = speedPanel;
        if (speed != null && speed.isShowing()) {
            speedPanel.hide();
            return true;
        }
        VideoOverlay playlist = playlistPanel;
        if (playlist != null && playlist.isShowing()) {
            playlistPanel.hide();
            return true;
        }
        VideoOverlay aspectRatio = aspectRatioPanel;
        if (aspectRatio != null && aspectRatio.isShowing()) {
            aspectRatioPanel.hide();
            return true;
        }
        if (screenshotPanel.isShowing()) {
            screenshotPanel.hide();
            return true;
        }
        VideoOverlay audio = audioTrackPanel;
        if (audio != null && audio.isShowing()) {
            audioTrackPanel.hide();
            return true;
        }
        VideoOverlay subtitle = subtitlePanel;
        if (subtitle != null && subtitle.isShowing()) {
            subtitlePanel.hide();
            return true;
        }
        VideoOverlay more = morePanel;
        if (more != null && more.isShowing()) {
            morePanel.hide();
            return true;
        }
        if (timerPanel.isShowing()) {
            timerPanel.hide();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
        // The overlay view is updated before the panels. The long-press panel gets this event even
        // though it gets no start or stop calls.
        overlayView.onConfigurationChanged(configuration);
        speedPanel.onConfigurationChanged(configuration);
        playlistPanel.onConfigurationChanged(configuration);
        screenshotPanel.onConfigurationChanged(configuration);
        brightnessPanel.onConfigurationChanged(configuration);
        seekPreviewPanel.onConfigurationChanged(configuration);
        volumePanel.onConfigurationChanged(configuration);
        audioTrackPanel.onConfigurationChanged(configuration);
        subtitlePanel.onConfigurationChanged(configuration);
        longPressPanel.onConfigurationChanged(configuration);
        timerPanel.onConfigurationChanged(configuration);
    }

    public void refreshSeekPreview() {
        SeekPreviewOverlay preview = seekPreviewPanel;
        if (preview != null) {
            preview.refresh();
        }
    }

    public void adjustBrightness(float delta) {
        // Does nothing unless brightness gestures are enabled. Otherwise, like volume, it hides a
        // visible controller and cancels its auto-hide before the change.
        if (SettingsManager.getInstance().isGestureBrightness()) {
            if (overlayView.isControllerShown()) {
                overlayView.cancelAutoHide();
                overlayView.hideController(true);
            }
            brightnessPanel.adjustBrightness(delta);
        }
    }

    public void setBrightness(Activity activity, float brightness) {
        brightnessPanel.setBrightness(activity, brightness);
    }

    // Members VideoPlayActivity calls, on the panels and overlay of this generation.

    /** Shows the icon of the display mode, with its name as a hint when asked. */
    public void setPlayModeIcon(int displayMode, boolean showToast) {
        overlayView.setPlayModeIcon(displayMode, showToast);
    }

    public void onTimerFinished() {
        if (timerPanel.isShowing()) {
            timerPanel.hide();
        }
    }

    public void exit() {
        // The loop ends once hideShowingPanel finds no showing panel and returns false.
        while (hideShowingPanel()) {
            // closes every panel still showing
        }
    }

    /** A popup over the player keeps the controls up; when it closes the auto-hide runs again. */
    public void setPopupShown(boolean shown) {
        if (shown) {
            overlayView.cancelAutoHide();
        } else if (overlayView.isControllerShown()) {
            overlayView.showAllControls(false);
        }
    }

    public void enableControls() {
        setLocked(false, false);
    }

    public void lock() {
        setLocked(true, true);
    }

    public void unlock() {
        setLocked(false, true);
    }

    public void hideOverlay() {
        overlayView.hideController(true);
    }

    public void showOverlay() {
        overlayView.showAllControls(true);
    }

    public void syncProgress() {
        // The overlay's progress callback takes an IndexBox, so the current progress is wrapped
        // before it is passed on.
        overlayView.onMusicProgressChanged(IndexBox.create(PlaybackController.getInstance().getProgress()));
    }

    public void release() {
        // Panels are closed first, then the lifecycle stop runs on them.
        exit();
        onStop();
    }

    public boolean handleBackPressed() {
        return hideShowingPanel();
    }

    public void adjustBrightness(Activity activity, float brightness) {
        setBrightness(activity, brightness);
    }

    public void updateTimer() {
        // Resets the sleep-timer display to not running with 0 remaining.
        updateTimer(false, 0);
    }

    public boolean isPlaying() {
        return PlaybackController.getInstance().isPlaying();
    }
}
