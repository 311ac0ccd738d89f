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

import fragment.PanelFragment;
import math.RangeUtil;
import more.MorePanel;
import panel.AspectRatioPanel;
import panel.AudioTrackPanel;
import panel.BasePanel;
import panel.BrightnessPanel;
import panel.DoubleTapForwardPanel;
import panel.DoubleTapRewindPanel;
import panel.EqualizerPanel;
import panel.LongPressSpeedPanel;
import panel.PlaylistPanel;
import panel.ScreenshotPanel;
import panel.SeekPreviewPanel;
import video.overlay.SpeedPanel;
import panel.SubtitlePanel;
import panel.TimerPanel;
import panel.VolumePanel;
import panel.ZoomHintPanel;
import playback.VideoPlayer;
import res.ArrayRes;
import app.resources.StringRes;
import tools.InfoPanel;
import tools.OptionsPanel;
import tools.VideoFrameLoader;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import video.VideoDisplayUtil;
import video.VideoSettings;

public class VideoPlayController implements VideoFrameLoader.Listener, SurfaceOverlayView.OnSurfaceTouchListener {
    private int seekPosition;
    private boolean locked;
    private float volumeDelta = 0.0F;
    private VideoPlayActivity activity;
    private VideoOverlayView overlayView;
    private VideoABView abView;
    private VideoFrameLoader frameLoader;
    private BrightnessPanel brightnessPanel;
    private VolumePanel volumePanel;
    private SeekPreviewPanel seekPreviewPanel;
    private SurfaceOverlayView surfaceOverlayView;
    private ScreenshotPanel screenshotPanel;
    private SpeedPanel speedPanel;
    private OptionsPanel optionsPanel;
    private AspectRatioPanel aspectRatioPanel;
    private TimerPanel timerPanel;
    private PlaylistPanel playlistPanel;
    private EqualizerPanel equalizerPanel;
    private AudioTrackPanel audioTrackPanel;
    private SubtitlePanel subtitlePanel;
    private ZoomHintPanel zoomHintPanel;
    private DoubleTapRewindPanel rewindPanel;
    private DoubleTapForwardPanel forwardPanel;
    private LongPressSpeedPanel longPressPanel;
    private MorePanel morePanel;
    private InfoPanel infoPanel;

    public VideoPlayController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView displayView,
                               VideoABView abView, SurfaceOverlayView surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        overlayView.setController(this);
        this.overlayView.setDisplayView(displayView);
        this.abView = abView;
        frameLoader = new VideoFrameLoader();
        frameLoader.setListener(this);
        brightnessPanel = new BrightnessPanel(activity);
        volumePanel = new VolumePanel(activity);
        seekPreviewPanel = new SeekPreviewPanel(activity, overlayView);
        this.surfaceOverlayView = surfaceOverlayView;
        surfaceOverlayView.setOnSurfaceTouchListener(this);
        screenshotPanel = new ScreenshotPanel(this.activity);
        speedPanel = new SpeedPanel(this.activity);
        optionsPanel = new OptionsPanel(this.activity);
        aspectRatioPanel = new AspectRatioPanel(this.activity);
        timerPanel = new TimerPanel(this.activity);
        playlistPanel = new PlaylistPanel(this.activity);
        equalizerPanel = new EqualizerPanel(this.activity);
        audioTrackPanel = new AudioTrackPanel(this.activity);
        subtitlePanel = new SubtitlePanel(this.activity);
        zoomHintPanel = new ZoomHintPanel(this.activity);
        rewindPanel = new DoubleTapRewindPanel(this.activity);
        forwardPanel = new DoubleTapForwardPanel(this.activity);
        longPressPanel = new LongPressSpeedPanel(this.activity);
        morePanel = new MorePanel(this.activity);
        infoPanel = new InfoPanel(this.activity);
        setLocked(false, false);
    }

    // Area 5 is the left side (rewind), area 6 the right side (fast forward).
    private boolean doubleTapSeek(int area) {
        int seekSeconds = activity.getResources().getIntArray(ArrayRes.double_tap_seek_seconds)[VideoSettings.getInstance().getDoubleTapSeekIndex()];
        if (VideoSettings.getInstance().isDoubleTapSeekEnabled() && area == 5) {
            int position = Math.max(0, VideoPlayer.getInstance().getCurrentPosition() - seekSeconds * 1000);
            if (rewindPanel.onDoubleTap()) {
                VideoPlayer.getInstance().seekTo(position);
            } else {
                VideoPlayer.getInstance().seekTo(1);
            }
            return true;
        }
        if (VideoSettings.getInstance().isDoubleTapSeekEnabled() && area == 6) {
            int position = Math.min(VideoPlayer.getInstance().getCurrentItem().getDuration(),
                    VideoPlayer.getInstance().getCurrentPosition() + seekSeconds * 1000);
            if (forwardPanel.onDoubleTap()) {
                VideoPlayer.getInstance().seekTo(position);
            } else {
                VideoPlayer.getInstance().seekTo(VideoPlayer.getInstance().getCurrentItem().getDuration() - 1);
            }
            return true;
        }
        return false;
    }

    public void setLocked(boolean locked, boolean showToast) {
        if (showToast) {
            ToastUtil.show(activity, locked ? StringRes.screen_locked : StringRes.screen_unlocked);
        }
        this.locked = locked;
        overlayView.setLocked(locked);
        surfaceOverlayView.setLocked(locked);
        activity.onLockChanged(locked);
    }

    public void showHint(String text) {
        zoomHintPanel.showHint(text);
    }

    public void updateProgress(int progress, boolean fromUser) {
        overlayView.updateProgress(progress, fromUser);
    }

    public void showSeekPreview(MediaItem item, int position) {
        seekPreviewPanel.show();
        if (!overlayView.isControllerShown()) {
            if (!isLocked()) {
                VideoDisplayUtil.setImmersive(activity, true);
            }
            overlayView.showController(true);
        } else {
            overlayView.restartHideTimer(false);
        }
        if (item != null) {
            int clamped = RangeUtil.clamp(position, 0, item.getDuration());
            seekPreviewPanel.setPreview(item, clamped);
            frameLoader.load(11, item, clamped);
        }
    }

    public void setSeekPreviewVisible(boolean visible) {
        if (visible) {
            seekPreviewPanel.show();
            return;
        }
        volumePanel.hide();
        seekPreviewPanel.hide();
        brightnessPanel.hide();
    }

    public void adjustVolume(boolean up) {
        if (overlayView.isControllerShown()) {
            overlayView.cancelAutoHide();
            overlayView.hideController(true);
        }
        volumePanel.adjustVolume(up);
    }

    public void showOptionsPanel() {
        optionsPanel.show();
    }

    public void showPlaylistPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        VideoDisplayUtil.setStatusBarHidden(activity, true);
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
        VideoDisplayUtil.setImmersive(activity, true);
        subtitlePanel.show();
    }

    public void updateTimer(boolean running, int remaining) {
        TimerPanel panel = timerPanel;
        if (panel != null) {
            panel.updateTimer(running, remaining);
        }
    }

    public void showEqualizerPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        VideoDisplayUtil.setImmersive(activity, true);
        equalizerPanel.show();
    }

    public void showAspectRatioPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
        }
        aspectRatioPanel.show();
    }

    public void showSpeedPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        VideoDisplayUtil.setImmersive(activity, true);
        speedPanel.show();
    }

    public void showAudioTrackPanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        VideoDisplayUtil.setImmersive(activity, true);
        audioTrackPanel.show();
    }

    public void showMorePanel() {
        if (overlayView.isControllerShown()) {
            overlayView.hideController(true);
            overlayView.cancelAutoHide();
        }
        morePanel.show();
    }

    public void updateVideoSize() {
        overlayView.setVideoSize(activity.getVideoWidth(), activity.getVideoHeight());
    }

    public void updateViews() {
        overlayView.updateViews();
    }

    public void setABViewVisible(boolean visible) {
        abView.setVisibility(visible ? 0 : 8);
    }

    public void toggleController() {
        overlayView.toggleController();
    }

    public void setInfoText(String text) {
        BasePanel panel = infoPanel;
        if (panel != null && panel.isShowing()) {
            infoPanel.setInfoText(text);
        }
    }

    public void setSpeed(float speed) {
        SpeedPanel panel = speedPanel;
        if (panel != null) {
            panel.setSpeedPercent((int) (speed * 100.0F));
        }
    }

    @Override
    public void onScaleEnd(float factor) {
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
        activity.applyScale(scale);
    }

    @Override
    public void onLongPress() {
        BasePanel audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            BasePanel subtitle = subtitlePanel;
            if ((subtitle == null || !subtitle.isShowing()) && !isLocked() && longPressPanel != null
                    && VideoPlayer.getInstance().isPlaying()) {
                if (overlayView.isControllerShown()) {
                    overlayView.hideController(true);
                }
                longPressPanel.start();
            }
        }
    }

    @Override
    public void onTouchBegin() {
        seekPosition = -1;
        volumeDelta = 0.0F;
    }

    @Override
    public void onScroll(MotionEvent event, SurfaceOverlayView view, int type, float delta, float offset) {
        BasePanel audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            BasePanel subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                if (type == 2) {
                    MediaItem mediaItem = overlayView.getMediaItem();
                    if (mediaItem != null && VideoSettings.getInstance().isSeekGestureEnabled()) {
                        if (seekPosition == -1) {
                            seekPosition = VideoPlayer.getInstance().getCurrentPosition();
                        }
                        // landscape seeks twice as far for the same swipe distance
                        if (ScreenUtil.isLandscape(activity)) {
                            seekPosition = RangeUtil.clamp((int) (delta * 120.0F * 1000.0F + seekPosition), 0, mediaItem.getDuration());
                        } else {
                            seekPosition = RangeUtil.clamp((int) (delta * 60.0F * 1000.0F + seekPosition), 0, mediaItem.getDuration());
                        }
                        overlayView.updateSeekIndicator(event, offset);
                    }
                } else if (type == 0) {
                    adjustBrightness(delta);
                } else if (type == 1 && VideoSettings.getInstance().isVolumeGestureEnabled()
                        && Math.abs(volumeDelta += delta) >= 0.1F) {
                    adjustVolume(volumeDelta > 0.0F);
                    volumeDelta = 0.0F;
                }
            }
        }
    }

    @Override
    public void onFrameLoaded(int requestCode, MediaItem item, Bitmap bitmap) {
        if (requestCode == 11) {
            seekPreviewPanel.setFrame(bitmap);
        }
    }

    @Override
    public void onTranslate(float dx, float dy) {
        VideoDisplayUtil.setTranslation(dx, dy);
    }

    @Override
    public void onSingleTap(SurfaceOverlayView view) {
        BasePanel audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            BasePanel subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                boolean forwardAnimating = forwardPanel.isAnimating();
                boolean rewindAnimating = rewindPanel.isAnimating();
                if (!forwardAnimating && !rewindAnimating) {
                    toggleController();
                }
            }
        }
    }

    @Override
    public void onDoubleTap(SurfaceOverlayView view, int area) {
        BasePanel audio = audioTrackPanel;
        if (audio == null || !audio.isShowing()) {
            BasePanel subtitle = subtitlePanel;
            if (subtitle == null || !subtitle.isShowing()) {
                if (doubleTapSeek(area)) {
                    if (overlayView.isControllerShown()) {
                        overlayView.hideController(true);
                    }
                } else if (!forwardPanel.isShowing() && !rewindPanel.isShowing()) {
                    VideoPlayer.getInstance().togglePlayPause();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        activity.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        if (seekPosition != -1) {
            VideoPlayer.getInstance().seekTo(seekPosition);
            overlayView.updateSeekIndicator(event, 0.0F);
        }
        SeekPreviewPanel preview = seekPreviewPanel;
        if (preview != null) {
            preview.hide();
        }
        BrightnessPanel brightness = brightnessPanel;
        if (brightness != null) {
            brightness.hide();
        }
        VideoOverlayView overlay = overlayView;
        if (overlay != null && overlay.isDragging()) {
            overlayView.finishDrag(event);
        }
        LongPressSpeedPanel longPress = longPressPanel;
        if (longPress != null) {
            longPress.stop();
        }
    }

    @Override
    public void onScaleBegin() {
        activity.onScaleBegin();
    }

    @Override
    public void onMultiTap(SurfaceOverlayView view, int area) {
        boolean forwardAnimating = forwardPanel.isAnimating();
        boolean rewindAnimating = rewindPanel.isAnimating();
        if (area == 6 && forwardAnimating) {
            doubleTapSeek(area);
            return;
        }
        if (area == 5 & rewindAnimating) {
            doubleTapSeek(area);
        }
    }

    @Override
    public void onScale(SurfaceOverlayView view, float factor) {
        activity.previewScale(getClampedScale(factor));
        zoomHintPanel.showScale(getClampedScale(factor));
    }

    public void updateSeekPreview(int position) {
        if (seekPreviewPanel.isShowing()) {
            seekPreviewPanel.updatePosition(position);
        }
    }

    public boolean isNoPanelShowing() {
        BasePanel speed = speedPanel;
        boolean result = speed == null || !speed.isShowing();
        BasePanel playlist = playlistPanel;
        if (playlist != null && playlist.isShowing()) {
            result = false;
        }
        BasePanel subtitle = subtitlePanel;
        if (subtitle != null && subtitle.isShowing()) {
            result = false;
        }
        BasePanel audio = audioTrackPanel;
        if (audio != null && audio.isShowing()) {
            result = false;
        }
        BaseFragment fragment = activity.getCurrentFragment();
        if (fragment != null && fragment instanceof PanelFragment) {
            result = false;
        }
        BasePanel equalizer = equalizerPanel;
        if (equalizer != null && equalizer.isShowing()) {
            result = false;
        }
        BasePanel screenshot = screenshotPanel;
        if (screenshot != null && screenshot.isShowing()) {
            result = false;
        }
        BasePanel aspectRatio = aspectRatioPanel;
        if (aspectRatio != null && aspectRatio.isShowing()) {
            result = false;
        }
        BasePanel more = morePanel;
        if (more != null && more.isShowing()) {
            return false;
        }
        return result;
    }

    public void takeScreenshot(MediaItem item) {
        if (item != null) {
            VideoPlayActivity playActivity = activity;
            float[] size = VideoDisplayUtil.getDisplaySize(playActivity, playActivity.getDisplayView());
            if (size[0] != 0.0F && size[1] != 0.0F) {
                Bitmap bitmap = activity.getTextureView().getBitmap((int) size[0], (int) size[1]);
                if (activity.isMirrored()) {
                    screenshotPanel.showScreenshot(VideoDisplayUtil.mirror(bitmap));
                    return;
                }
                screenshotPanel.showScreenshot(bitmap);
                return;
            }
            ToastUtil.show(activity, StringRes.screenshot_failed);
        }
    }

    public float getClampedScale(float factor) {
        return Math.min(Math.max(activity.getCurrentScale() * factor, 0.25F), 8.0F);
    }

    public boolean isLocked() {
        return locked;
    }

    public void onStart() {
        equalizerPanel.onStart();
        speedPanel.onStart();
        playlistPanel.onStart();
        aspectRatioPanel.onStart();
        screenshotPanel.onStart();
        brightnessPanel.onStart();
        seekPreviewPanel.onStart();
        volumePanel.onStart();
        audioTrackPanel.onStart();
        subtitlePanel.onStart();
        morePanel.onStart();
        timerPanel.onStart();
    }

    public void onStop() {
        equalizerPanel.onStop();
        speedPanel.onStop();
        playlistPanel.onStop();
        aspectRatioPanel.onStop();
        screenshotPanel.onStop();
        brightnessPanel.onStop();
        seekPreviewPanel.onStop();
        volumePanel.onStop();
        audioTrackPanel.onStop();
        subtitlePanel.onStop();
        morePanel.onStop();
        timerPanel.onStop();
    }

    public boolean hideShowingPanel() {
        BasePanel equalizer = equalizerPanel;
        if (equalizer != null && equalizer.isShowing()) {
            equalizerPanel.hide();
            return true;
        }
        BasePanel speed = speedPanel;
        if (speed != null && speed.isShowing()) {
            speedPanel.hide();
            return true;
        }
        BasePanel playlist = playlistPanel;
        if (playlist != null && playlist.isShowing()) {
            playlistPanel.hide();
            return true;
        }
        BasePanel aspectRatio = aspectRatioPanel;
        if (aspectRatio != null && aspectRatio.isShowing()) {
            aspectRatioPanel.hide();
            return true;
        }
        if (screenshotPanel.isShowing()) {
            screenshotPanel.hide();
            return true;
        }
        BasePanel audio = audioTrackPanel;
        if (audio != null && audio.isShowing()) {
            audioTrackPanel.hide();
            return true;
        }
        BasePanel subtitle = subtitlePanel;
        if (subtitle != null && subtitle.isShowing()) {
            subtitlePanel.hide();
            return true;
        }
        BasePanel more = morePanel;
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
        overlayView.onConfigurationChanged(configuration);
        equalizerPanel.onConfigurationChanged(configuration);
        speedPanel.onConfigurationChanged(configuration);
        playlistPanel.onConfigurationChanged(configuration);
        aspectRatioPanel.onConfigurationChanged(configuration);
        screenshotPanel.onConfigurationChanged(configuration);
        brightnessPanel.onConfigurationChanged(configuration);
        seekPreviewPanel.onConfigurationChanged(configuration);
        volumePanel.onConfigurationChanged(configuration);
        audioTrackPanel.onConfigurationChanged(configuration);
        subtitlePanel.onConfigurationChanged(configuration);
        longPressPanel.onConfigurationChanged(configuration);
        morePanel.onConfigurationChanged(configuration);
        timerPanel.onConfigurationChanged(configuration);
    }

    public void refreshSeekPreview() {
        SeekPreviewPanel preview = seekPreviewPanel;
        if (preview != null) {
            preview.refresh();
        }
    }

    public void adjustBrightness(float delta) {
        if (VideoSettings.getInstance().isBrightnessGestureEnabled()) {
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
}
