/*
 * Full-screen video player screen that shows the shared player's output on a TextureView and keeps
 * playback, layout, subtitles and lifecycle in step. Launch flags come from the intent in
 * interceptBeforeSetContentView, before bindView builds the views and a VideoPlayController and
 * applies saved display and subtitle settings. Once the TextureView has a SurfaceTexture, a
 * Surface wrapping it goes to PlaybackRouter and a synthetic prepared event lays the video out.
 * Subscriber methods then react to preparation, item changes, completion, display switches,
 * progress, subtitle and battery events, sharing state such as needPrepare, currentItem,
 * displayMode and scale. Lifecycle callbacks pause and resume playback through pausedByActivity,
 * and onDestroy stops playback or moves it to a background surface depending on playAsAudio.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import mediadialog.DialogHelper;
import app.dialog3.CommonBaseDialog;
import app.music.util.FloatWindowPermissionHelper;
import app.music.util.MediaItemJsonStore;
import app.music.util.SettingsManager;
import app.util.StatusBarUtils;
import app.music.util.StorageAccessHelper;
import helper.VideoLayoutHelper;
import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import app.playback.PlaybackController;
import app.playback.SleepTimer;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import device.BackgroundPlayEvent;
import app.state2.IntBoolHolder;
import app.state3.IndexBox;
import app.state3.InfoHolder;
import app.state3.IntRange;
import app.state3.MediaItemSelection;
import app.state3.MetaAndFlag;
import app.state3.ModeState;
import app.state3.VisibilityFlag;
import app.video.ui.VideoControlsFragment;
import app.video.ui.VideoMenuFragment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.model.receive.BatteryReceiver;
import com.prisario.mediaplayer.model.receive.HomeReceiver;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.video.VideoOverlayView;
import com.prisario.music.model.video.VideoPlayController;

import events.SubtitleDownloadEvent;
import event.SubtitleLoadEvent;
import event.SubtitleOffsetEvent;
import event.SubtitleStyleEvent;

import caption.SubtitleSettingEvent;
import app.player4.SubtitleEvent;

import popup.ControllerTextEvent;
import popup.PopupHideEvent;
import popup.PopupShowEvent;

import xc.ControlsLayoutEvent;

import app.mediasession.MediaSessionManager;

import subtitle.SubtitleLoader;

import selection.ItemHolder;

import theme.Theme;

import util.AppContext;
import util.ListUtils;
import util.Logger;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.WindowInsetsUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements SleepTimer.TimerListener, TextureView.SurfaceTextureListener {
    /**
     * Passed to every VideoLayoutHelper display-mode call; cleared whenever the playing item's
     * path changes.
     */
    private boolean fullFlag = false;
    /**
     * Read from KEY_AUTO_PLAY, defaulting to true when the extra is absent.
     */
    private boolean autoPlay = true;
    /**
     * Makes handleBackgroundPlay run once per foreground period; onResume clears it so the next
     * BackgroundPlayEvent acts again.
     */
    private boolean backgroundPlayed;
    /**
     * Set only when this activity pauses playback itself, so onResume restarts only that pause and
     * not one the user made.
     */
    private boolean pausedByActivity = false;
    private boolean landscape = false;
    /**
     * When set, each onResume unmutes playback.
     */
    private boolean closeMute;
    /**
     * Set when playback goes to the background while resumed, playing and with overlay permission;
     * onResume then shows a one-time tip.
     */
    private boolean resumeOnBackground;
    /**
     * When true, onStop and stopPlaybackOnExit seek to 0 instead of the current progress, so the
     * next start is from the beginning.
     */
    private boolean playCompleted = false;
    private TextureView textureView;
    /**
     * Current aspect-ratio mode, restored from settings only when "remember aspect ratio" is on,
     * otherwise 0.
     */
    private int displayMode = 0;
    private float scale = 1.0f;
    private long startTime = 0;
    /**
     * True until the first onMediaPrepared for the current item; it gates auto-showing controls,
     * bookmark loading and scale reset, and is set again when the item's path changes.
     */
    private boolean needPrepare = true;
    private boolean playAsAudio;
    private boolean fromFloat;
    /**
     * Holds the time value last reported by the sleep timer callback.
     */
    private long lastPosition;
    private boolean resumed;
    /**
     * Set by onActivityResult for request 10119 and checked in onRestart to finish the
     * overlay-permission flow.
     */
    private boolean returnFromPermission = false;
    private boolean openWithPermission;
    /**
     * When true, onResume finishes the activity if storage access is still not granted.
     */
    private boolean permissionPending;
    /**
     * True while VideoControlsFragment is shown through openVideoFragment; completion with error 5
     * then waits for closeFragment.
     */
    private boolean fragmentOpened;
    private boolean finishAfterFragment;
    public VideoPlayController videoController;
    public boolean hideOverlay = false;
    private FrameLayout contentLayout;
    private SubtitleDragLayout subtitleLayout;
    private SubtitleView subtitleView;
    private HomeReceiver homeReceiver;
    private BatteryReceiver batteryReceiver;
    private MediaItem currentItem = null;
    /**
     * Last playlist JSON written to TempList.txt; starts empty so the first non-empty list is
     * always written.
     */
    private String playlistCache = "";
    private View controlsView;
    private FrameLayout videoContainer;
    private VideoOverlayView overlayView;
    private VideoDisplayView displayView;
    private int playState;

    @Subscribe
    public void onPlayStateChange(VisibilityFlag setMediaPlayingEvent) {
        // The screen stays on while playing; when playback stops the flag is dropped only if the
        // user has not enabled keep-screen-on.
        if (setMediaPlayingEvent.isSet()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (!SettingsManager.getInstance().isKeepScreenOn())
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Normal entry: close-mute, from-float and open-with-permission are all false. NEW_TASK is
     * added for non-Activity contexts because Android requires it to start an activity from them.
     */
    public static void launch(Context context, boolean autoPlay, boolean playAsAudio) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", playAsAudio);
        intent.putExtra("KEY_CLOSE_MUTE", false);
        intent.putExtra("KEY_FROM_FLOAT", false);
        intent.putExtra("KEY_OPEN_WITH_PERMISSION", false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sets KEY_FROM_FLOAT so onSurfaceTextureAvailable calls play once, and passes closeMute so
     * each onResume unmutes.
     */
    public static void launchFromFloat(Context context, boolean autoPlay, boolean playAsAudio, boolean closeMute) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", playAsAudio);
        intent.putExtra("KEY_CLOSE_MUTE", closeMute);
        intent.putExtra("KEY_FROM_FLOAT", true);
        intent.putExtra("KEY_OPEN_WITH_PERMISSION", false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The fourth argument is stored as KEY_OPEN_WITH_PERMISSION, while KEY_CLOSE_MUTE is always
     * false here.
     */
    public static void launchForPermission(Context context, boolean autoPlay, boolean playAsAudio, boolean closeMute) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        intent.putExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", playAsAudio);
        intent.putExtra("KEY_CLOSE_MUTE", false);
        intent.putExtra("KEY_FROM_FLOAT", false);
        intent.putExtra("KEY_OPEN_WITH_PERMISSION", closeMute);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; on API 26 and later the overload taking receiver
     * flags is used.
     */
    private void registerHomeReceiver() {
        homeReceiver = new HomeReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(homeReceiver, homeFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeReceiver, homeFilter);
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current level
     * right after registering.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    /**
     * Collapses the TextureView to 0×0 and makes it transparent, so nothing of the surface shows
     * until onMediaPrepared sets alpha back to 1 and reapplies the display mode.
     */
    private void hideDisplay() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.height = 0;
        params.width = 0;
        textureView.setLayoutParams(params);
        textureView.setAlpha(0);
    }

    /**
     * Activates the media session first, then pushes the item's media type, queue size and playing
     * state only if activation left it active; the router's current item must be non-null.
     */
    private void saveMediaState() {
        MediaSessionManager.getInstance().activate();
        MediaItem mediaItem = PlaybackRouter.getInstance().getCurrentItem();
        if (MediaSessionManager.getInstance().isActive()) {
            MediaSessionManager.getInstance().updatePlaybackState(mediaItem.getMediaType(), PlaybackRouter.getInstance().getQueueSize());
            MediaSessionManager.getInstance().setPlayingState(mediaItem.getMediaType(), PlaybackRouter.getInstance().isPlaying());
        }
    }

    /**
     * The null check covers a teardown that runs before bindView created the receiver.
     */
    private void unregisterHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }

    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Static so the delayed Runnable in onRestart can clear returnFromPermission on this instance.
     */
    static void setReturning(VideoPlayActivity activity, boolean returning) {
        activity.returnFromPermission = returning;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public VideoOverlayView getOverlayView() {
        return overlayView;
    }

    public float getScale() {
        return scale;
    }

    public boolean isFromFloat() {
        return fromFloat;
    }

    public boolean isPlayAsAudio() {
        return playAsAudio;
    }

    public boolean isFlagged() {
        return fullFlag;
    }


    /** Shows or hides the A-B repeat bar. */
    public void setControllerPlaying(boolean playing) {
        videoController.setABViewVisible(playing);
    }

    public void setHideOverlay(boolean hideOverlay) {
        this.hideOverlay = hideOverlay;
    }

    public void applyBookmarks(List<VideoBookmark> bookmarks) {
        overlayView.setVideoBookmarks(bookmarks);
    }

    public void setFromFloat(boolean fromFloat) {
        this.fromFloat = fromFloat;
    }

    /**
     * Inverted: enabling the controls disables the subtitle drag layout, and disabling them
     * enables it.
     */
    public void setControlsEnabled(boolean enabled) {
        subtitleLayout.setEnabled(!enabled);
    }

    public void setFullFlag(boolean fullFlag) {
        this.fullFlag = fullFlag;
    }

    public void toggleControls() {
        if (controlsView.getVisibility() == View.VISIBLE)
            controlsView.setVisibility(View.GONE);
        else controlsView.setVisibility(View.VISIBLE);
    }

    /**
     * With resetScale the zoom returns to 1 before layout, so mode 2 after zooming to 1.5 is laid
     * out at 1.0; the mode icon is then updated, with a toast only if asked.
     */
    public void applyDisplayMode(int mode, boolean resetScale, boolean showToast) {
        if (resetScale) scale = 1;
        displayMode = mode;
        VideoLayoutHelper.applyDisplayMode(this, textureView, controlsView, mode, getScale(), fullFlag);
        videoController.setPlayModeIcon(displayMode, showToast);
    }

    public void adjustVideoSize(int videoWidth, int videoHeight) {
        VideoLayoutHelper.adjustVideoSize(this, textureView, videoWidth, videoHeight);
    }

    /**
     * Lays out at the given scale without storing it; setScale must also be called for getScale to
     * report it.
     */
    public void applyScale(float scale) {
        VideoLayoutHelper.applyDisplayMode(this, textureView, controlsView, displayMode, scale, fullFlag);
    }

    public void resetVideoLayout() {
        VideoLayoutHelper.resetLayout(this, textureView);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Subscribe
    public void backgroundPlay(BackgroundPlayEvent confirmEvent) {
        // Records that a tip should show on the next onResume; this runs even when the event is
        // otherwise ignored below.
        if (resumed && FloatWindowPermissionHelper.hasPermission(this) && videoController.isPlaying()) {
            resumeOnBackground = true;
        }
        // Repeated events before the next onResume are ignored, so the chosen background action
        // runs only once.
        if (backgroundPlayed) {
            return;
        }
        backgroundPlayed = true;

        handleBackgroundPlay();
    }

    /**
     * Setting 0 pauses (marking pausedByActivity so onResume restarts), 2 moves output to the
     * background surface and keeps playing, 1 shows the floating window or asks for overlay
     * permission; any other value does nothing.
     */
    private void handleBackgroundPlay() {
        switch (SettingsManager.getInstance().getBackgroundPlay()) {
            case 0:
                if (PlaybackController.getInstance().isPlaying()) {
                    pausedByActivity = true;
                    PlaybackController.getInstance().playPause();
                }
                setHideOverlay(false);
                break;
            case 2:
                PlaybackRouter.getInstance().setSurface(SurfaceTarget.background(), true);
                if (!PlaybackController.getInstance().isPlaying()) {
                    PlaybackController.getInstance().playPause();
                }
                break;
            case 1:
                if (FloatWindowPermissionHelper.hasPermission(this)) {
                    PlaybackController.getInstance().showFloatingWindow(false);
                } else {
                    FloatWindowPermissionHelper.requestPermission(this, true);
                }
                break;
        }
    }

    private void updateSubtitle() {
        // Skipped while the subtitle views are not yet bound.
        if (subtitleLayout != null && subtitleView != null) {
            subtitleLayout.setMediaItem(currentItem);
            SubtitleLoader.load(currentItem, subtitleView);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_video_play;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Window flags and immersive mode are set before any view lookup so the first layout
        // already runs full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setTranslucent(this, true);
        applySystemUi(true);
        VideoLayoutHelper.setImmersive(VideoPlayActivity.this, true);
        VideoLayoutHelper.setupWindow(VideoPlayActivity.this);
        contentLayout = findViewById(ResourceIdsG.video_content_layout);
        WindowInsetsUtils.applyInsets(contentLayout, true);
        videoContainer = findViewById(ResourceIdsG.video_container);
        subtitleLayout = findViewById(ResourceIdsG.subtitle_drag_layout);
        subtitleView = findViewById(ResourceIdsG.subtitle_view);
        overlayView = findViewById(ResourceIdsG.video_overlay_view);
        displayView = findViewById(ResourceIdsG.video_display_view);
        // The controller needs the overlay, display, A-B and surface overlay views, so it is built
        // only after they are found.
        videoController = new VideoPlayController(this,
                overlayView,
                displayView,
                (VideoABView) findViewById(ResourceIdsG.video_ab_view),
                (SurfaceOverlayView) findViewById(ResourceIdsG.surface_overlay_view));
        videoController.onStart();
        videoController.enableControls();
        if (SettingsManager.getInstance().isRememberBrightness()) {
            videoController.setBrightness(this, SettingsManager.getInstance().getPlayBrightness());
        }
        controlsView = view.findViewById(ResourceIdsG.video_controls);
        controlsView.setVisibility(View.GONE);

        // The listener is attached here; onSurfaceTextureAvailable then connects the player once
        // the texture exists.
        textureView = view.findViewById(ResourceIdsG.texture_view);
        textureView.setSurfaceTextureListener(this);

        if (SettingsManager.getInstance().isRememberAspectRatio()) {
            displayMode = SettingsManager.getInstance().getAspectRatio();
        } else {
            displayMode = 0;
            SettingsManager.getInstance().setAspectRatio(displayMode);
        }
        // Must follow the TextureView lookup, since hideDisplay changes its layout params.
        hideDisplay();
        // Syncs the subtitle view with whether the shared player is already playing; subtitleView
        // must already be bound.
        onMediaPlayStateChanged(ModeState.create(PlaybackController.getInstance().isPlaying(), 1));
        // Must be set before updateSubtitle below and before any onMediaItemChanged, which reads
        // its path.
        currentItem = PlaybackController.getInstance().getCurrentItem();

        // On the very first video launch the controls fragment opens once; the setting is marked
        // done before opening.
        if (SettingsManager.getInstance().isFirstTimeVideo()) {
            SettingsManager.getInstance().setFirstTimeVideoDone();
            openVideoFragment();
        }

        // Removed again in onDestroy so the singleton timer does not keep calling this activity.
        SleepTimer.getInstance().addListener(this);
        // Default subtitle style on first use
        if (!SettingsManager.getInstance().isSubtitleStyleInitialized()) {
            SettingsManager.getInstance().setSubtitleColor(-1);
            SettingsManager.getInstance().setSubtitleSize(16);
            SettingsManager.getInstance().setSubtitleShadowEnabled(true);
            SettingsManager.getInstance().setSubtitleShadowSize(1);
            SettingsManager.getInstance().setSubtitleBorderColor(0);
            SettingsManager.getInstance().setSubtitleBorderSize(1);
            SettingsManager.getInstance().setSubtitleBackgroundColor(0);
        }
        // Applies the stored subtitle style through the same handler used for style-change events.
        onSubtitleSettingChanged(SubtitleStyleEvent.create());
        updateSubtitle();
        registerHomeReceiver();
        registerBatteryReceiver();

        // openWithPermission comes from the intent in interceptBeforeSetContentView, which runs
        // before this method.
        if (openWithPermission) {
            DialogHelper.onDialogShownNoop(this);
            permissionPending = true;
        }
    }

    @Override
    public void onStateChanged(int state, long time) {
        onTimerChanged(state, time);
    }

    /**
     * State 2 tells the controller the timer has finished; the timer display is refreshed on every
     * call.
     */
    public void onTimerChanged(int state, long time) {
        lastPosition = time;
        playState = state;
        if (state == 2) {
            videoController.onTimerFinished();
        }
        videoController.updateTimer();
    }

    public void exitVideo() {
        // Back handling runs first, so fragments or the controller can consume it, before the
        // controller's exit.
        onBackPressed();
        videoController.exit();
    }

    public void hideVideoOverlay() {
        videoController.hideOverlay();
    }

    public void showVideoOverlay() {
        videoController.showOverlay();
    }

    /** The video menu's sleep timer option: opens the sleep timer panel. */
    public void switchVideoMode() {
        videoController.showTimerPanel();
    }

    public void lockVideoControls() {
        videoController.lock();
    }

    public void unlockVideoControls() {
        videoController.unlock();
    }

    public void syncVideoProgress() {
        videoController.syncProgress();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    public boolean isNavigationBarWhite(Theme theme) {
        return false;
    }

    @Override
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return false;
    }


    @Override
    protected void onDataLoaded(Object data, Object value) {
        // data is the object given to loadData; onPause passes null, so bookmarks are applied only
        // after onMediaPrepared's load.
        if (data != null) {
            applyBookmarks((List<VideoBookmark>) value);
        }
    }

    @Override
    protected Object loadDataInBackgroundThread(Object data) {
        // Serialises the whole play queue so onRestoreInstanceState can rebuild it from
        // TempList.txt.
        String json = MediaItemJsonStore.toJson(PlaybackController.getInstance().getItemList(false));
        try {
            // Only a length change triggers a rewrite; a new list with the same JSON length keeps
            // the old file.
            if (json.length() != playlistCache.length()) {
                playlistCache = json;
                MediaItemJsonStore.write(this, "TempList.txt", playlistCache);
            }
        } catch (Exception e) {
            Logger.log("字符串为空");
        }
        // An empty list is returned when no item was given; otherwise the item's bookmarks are
        // fetched by id.
        List<VideoBookmark> bookmarks = new ArrayList<>();
        if (data != null) {
            bookmarks = MediaDataFacade.getBookmarks(((MediaItem) data).getId());
        }
        return bookmarks;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10119 marks the return from the overlay-permission screen, which onRestart then
        // completes.
        if (requestCode == 10119) {
            returnFromPermission = true;
        }
        // Request 111 reloads subtitles on API 30 and later only when all-files access is now
        // granted.
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                && Environment.isExternalStorageManager()) {
            updateSubtitle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Exceptions are logged so a failing player query cannot break state saving.
        try {
            out.putInt("position", PlaybackController.getInstance().getCurrentIndex());
            out.putInt("progress", PlaybackController.getInstance().getProgress());
            out.putBoolean("isInMultiWindowMode", isMultiWindowMode());
            out.putString("playlistName", PlaybackController.getInstance().getPlaylistName());
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            // The file read and queue rebuild run on the IO executor, while the multi-window flag
            // and playlist name below are set at once without waiting for it.
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PlaybackRouter.getInstance().setMode(1);
                    String json = MediaItemJsonStore.read(VideoPlayActivity.this, "TempList.txt");
                    List<MediaItem> list;
                    // With no saved playlist file the queue is left as it is.
                    if (TextUtils.isEmpty(json)) {
                        return;
                    } else {
                        list = MediaItemJsonStore.fromJson(json);
                        int position = bundle.getInt("position");
                        int progress = bundle.getInt("progress");
                        // The saved progress is put on the item at the saved index, so playback
                        // resumes there after setQueue.
                        if (!ListUtils.isEmpty(list)) {
                            MediaItem mediaItem = list.get(position);
                            mediaItem.setProgress(progress);
                        }
                        PlaybackController.getInstance().setQueue(list, position);
                    }
                }
            });
            setInMultiWindowMode(bundle.getBoolean("isInMultiWindowMode"));
            PlaybackController.getInstance().setPlaylistName(bundle.getString("playlistName", ""));
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }


    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Reads all launch extras before the layout is bound; the defaults match what launch()
        // passes.
        if (getIntent() != null) {
            autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", true);
            playAsAudio = getIntent().getBooleanExtra("KEY_FROM_VIDEO_PLAY_AS_AUDIO", false);
            closeMute = getIntent().getBooleanExtra("KEY_CLOSE_MUTE", false);
            fromFloat = getIntent().getBooleanExtra("KEY_FROM_FLOAT", false);
            openWithPermission = getIntent().getBooleanExtra("KEY_OPEN_WITH_PERMISSION", false);
        }

        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void stopPlaybackOnExit() {
        // Only type 1 is handled; any other surface type leaves playback untouched.
        int surfaceType = PlaybackRouter.getInstance().getSurfaceTarget().getType();
        if (surfaceType == 1) {
            if (playAsAudio) {
                // Audio mode keeps playing: save the position (0 after completion) and move output
                // to the background surface.
                PlaybackController.getInstance().seekTo(playCompleted ? 0 : PlaybackController.getInstance().getProgress(), "finish");
                PlaybackRouter.getInstance().setSurface(SurfaceTarget.background(), true);
            } else {
                // Otherwise the session is dropped, the surface detached, and the player paused,
                // stopped, released and reset in that order.
                MediaSessionManager.getInstance().deactivate();
                PlaybackRouter.getInstance().setSurface(SurfaceTarget.none(), false);
                PlaybackController.getInstance().playPause();
                PlaybackController.getInstance().stop();
                PlaybackController.getInstance().release();
                PlaybackController.getInstance().reset();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // loadData(null) persists the queue JSON in the background without loading bookmarks.
        loadData(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, pausing happens only when the stored multi-window flag is set
            // but the window has left multi-window mode; a normal pause keeps playing.
            if (isMultiWindowMode() && !isInMultiWindowMode()) {
                setInMultiWindowMode(false);
                if (PlaybackController.getInstance().isPlaying()) {
                    pausedByActivity = true;
                    PlaybackController.getInstance().playPause();
                }
                setHideOverlay(false);
            }
        } else {
            // Below API 24 every pause stops playback and marks it for resume.
            if (PlaybackController.getInstance().isPlaying()) {
                pausedByActivity = true;
                PlaybackController.getInstance().playPause();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The requesting flag is cleared before the delay so a second restart does not schedule
        // another check.
        if (returnFromPermission && FloatWindowPermissionHelper.isRequesting()) {
            FloatWindowPermissionHelper.setRequesting(false);
            // Waits 500 ms before checking the permission; returnFromPermission is cleared only if
            // it was granted.
            getContentView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (FloatWindowPermissionHelper.hasPermission(VideoPlayActivity.this)) {
                        PlaybackController.getInstance().showFloatingWindow(true);
                        setReturning(VideoPlayActivity.this, false);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A launch that needed storage access ends here if access was not granted, and the rest of
        // onResume is skipped.
        if (permissionPending && !StorageAccessHelper.isGranted(this)) {
            finish();
            return;
        }
        resumed = true;
        // The tip is shown at most once, since the setting is turned off right after.
        if (resumeOnBackground && SettingsManager.getInstance().isBackgroundTipEnabled()) {
            if (FloatWindowPermissionHelper.hasPermission(this)) {
                DialogHelper.onRenameNoop(this);
                SettingsManager.getInstance().setBackgroundTipEnabled(false);
            }
        }
        backgroundPlayed = false;
        // Restarts only playback this activity paused itself.
        if (pausedByActivity) {
            pausedByActivity = false;
            PlaybackController.getInstance().play();
        }
        if (closeMute) PlaybackController.getInstance().setMute(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the position by seeking to it, or to 0 after completion.
        PlaybackController.getInstance().seekTo(playCompleted ? 0 : PlaybackController.getInstance().getProgress(), "VideoPlayerActivity");
        // Pauses only for type-1 output when no started activity remains, so switching to another
        // screen of the app keeps playing.
        if (PlaybackController.getInstance().getSurfaceTarget().getType() == 1 && AppContext.getInstance().getStartedActivityCount() == 0) {
            if (PlaybackController.getInstance().isPlaying()) {
                pausedByActivity = true;
                PlaybackController.getInstance().playPause();
            }
            setHideOverlay(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped or moved to the background before the controller is released.
        stopPlaybackOnExit();
        videoController.release();
        SleepTimer.getInstance().removeListener(this);
        unregisterHomeReceiver();
        unregisterBatteryReceiver();
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped first; then the controller may consume the press,
        // for example to close a panel.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (videoController.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to VideoMenuFragment when it is current, otherwise to the controller;
        // returning true keeps the default volume handling from running.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (getCurrentFragment() != null && getCurrentFragment() instanceof VideoMenuFragment) {
                ((VideoMenuFragment) getCurrentFragment()).adjustVolume(true);
            } else {
                videoController.adjustVolume(true);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (getCurrentFragment() != null && getCurrentFragment() instanceof VideoMenuFragment) {
                ((VideoMenuFragment) getCurrentFragment()).adjustVolume(false);
            } else {
                videoController.adjustVolume(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is on only while the overlay controls are hidden.
        if (hasFocus && overlayView != null) {
            VideoLayoutHelper.setImmersive(this, !overlayView.isControlsShowing());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Request 10001 finishes the activity whatever the result.
        if (requestCode == 10001) {
            finish();
        }
    }

    /**
     * Replaces the container content, tagged with the fragment's simple class name; forward adds a
     * back-stack entry so onBackPressed pops it.
     */
    public void openFragment(BaseFragment appFragment, boolean forward) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIdsG.fragment_container, appFragment, appFragment.getClass().getSimpleName());
        if (forward) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opened without a back-stack entry; fragmentOpened makes an error-5 completion wait until
     * closeFragment.
     */
    public void openVideoFragment() {
        fragmentOpened = true;
        openFragment(VideoControlsFragment.newInstance(), false);
    }

    /**
     * Does nothing when the container is empty; after removal the deferred action from
     * onMediaPlayComplete runs if one was recorded.
     */
    public void closeFragment() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(ResourceIdsG.fragment_container);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            fragmentOpened = false;
            if (finishAfterFragment) {
                DialogHelper.onDialogShownNoop(this);
            }
        }
    }

    /**
     * Like openFragment without a back stack, and it leaves fragmentOpened unchanged.
     */
    public void showFragment(BaseFragment appFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIdsG.fragment_container, appFragment, appFragment.getClass().getSimpleName());
        transaction.commit();
    }

    public boolean isHideOverlay() {
        return hideOverlay;
    }

    /**
     * 获取fmanager里面的fragment
     */
    public BaseFragment findFragment() {
        // A fragment of another type fails the cast and is returned as null after logging.
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(ResourceIdsG.fragment_container);
        } catch (Exception e) {
            Logger.logError("MainActivity", e);
            return null;
        }
    }

    /**
     * 获取fmanager里面的fragment
     */
    public BaseFragment getCurrentFragment() {
        // Same lookup as findFragment; a null result makes onKeyDown fall back to the controller.
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(ResourceIdsG.fragment_container);
        } catch (Exception e) {
            Logger.logError("MainActivity", e);
            return null;
        }
    }

    public boolean isControlsVisible() {
        return controlsView.getVisibility() == View.VISIBLE;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getPlayState() {
        return playState;
    }

    @Subscribe
    public void onMediaPrepared(MediaItemSelection event) {
        if (event == null) {
            return;
        }
        // Controls auto-show only on the first prepare of an item longer than 1000; an item of 800
        // skips them.
        if (event.getItem().getDuration() > 1000 && needPrepare) {
            overlayView.showControls();
        }
        if (needPrepare) {
            loadData(event.getItem());
        }
        // Runs on every prepare, resetting the scale to 1 and revealing the surface hidden by
        // hideDisplay.
        applyDisplayMode(displayMode, true, false);
        textureView.setAlpha(1);
        needPrepare = false;
        // onSurfaceTextureAvailable passes false, so only real prepare events update the media
        // session.
        if (event.shouldSaveState()) {
            saveMediaState();
        }
    }

    @Subscribe
    public void onMediaItemChanged(ItemHolder event) {
        // Compared by path: a new path hides the surface and A-B bar and requires a fresh prepare,
        // while the same path only refreshes subtitles. currentItem must be non-null.
        if (!currentItem.getPath().equals(event.getItem().getPath())) {
            hideDisplay();
            setControllerPlaying(false);
            needPrepare = true;
            fullFlag = false;
        }
        currentItem = event.getItem();
        updateSubtitle();
    }

    @Subscribe
    public void onMediaPlayComplete(MetaAndFlag event) {
        playCompleted = event.isCompleted();
        // Completion with error 5 shows the dialog, deferred while the controls fragment is open;
        // permissionPending lets onResume finish if access is still missing. Every other event,
        // including a non-completed one, finishes the activity.
        if (playCompleted && event.getMeta().getError() == 5) {
            if (fragmentOpened) {
                finishAfterFragment = true;
            } else {
                DialogHelper.onDialogShownNoop(this);
                permissionPending = true;
            }
        } else {
            finish();
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(InfoHolder event) {
        MediaItem item = PlaybackRouter.getInstance().getCurrentItem();
        // Items without a path are ignored.
        if (TextUtils.isEmpty(item.getPath()))
            return;
        // Delayed so the display state can settle before deciding to finish
        MainTaskHandler.replaceDelayed("onMediaDisplayChanged", new Runnable() {
            @Override
            public void run() {
                int displayMode = event.getSurfaceTarget().getType();
                if (displayMode != 1) {
                    finish();
                }
            }
        }, 100);
    }

    @Subscribe
    public void onMediaPlayStateChanged(ModeState event) {
        // The media session is always told type 1 here, whatever the current item's type.
        subtitleView.setPlaying(event.isPlaying());
        if (MediaSessionManager.getInstance().isActive()) {
            MediaSessionManager.getInstance().setPlayingState(1, PlaybackRouter.getInstance().isPlaying());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox event) {
        subtitleView.setCurrentTime(event.getTime());
        // The controller's progress is synced only when the player asks for it.
        if (PlaybackController.getInstance().needsProgressSync()) {
            syncVideoProgress();
        }
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        throw null;
    }

    @Override
    public void onCustomEvent(Object customEvent) {
        // Dispatches non-subscriber events by type: subtitle text, style reload, relayout, popup
        // state, hint text and subtitle margins.
        if (customEvent instanceof SubtitleEvent) {
            SubtitleEvent event = (SubtitleEvent) customEvent;
            subtitleView.setSubtitleText(event.getText());
        } else if (customEvent instanceof SubtitleSettingEvent) {
            onSubtitleSettingChanged(SubtitleStyleEvent.create());
        } else if (customEvent instanceof IntRange) {
            // Relayout keeps the current mode and resets scale only while the item still awaits
            // its first prepare.
            applyDisplayMode(getDisplayMode(), needPrepare, false);
        } else if (customEvent instanceof PopupShowEvent) {
            videoController.setPopupShown(true);
        } else if (customEvent instanceof PopupHideEvent) {
            videoController.setPopupShown(false);
        } else if (customEvent instanceof ControllerTextEvent) {
            ControllerTextEvent event = (ControllerTextEvent) customEvent;
            videoController.showHint(event.getValue());
        } else if (customEvent instanceof ControlsLayoutEvent) {
            ControlsLayoutEvent event = (ControlsLayoutEvent) customEvent;
            subtitleLayout.setMargins(event.isVisible(), event.getBottomHeight(), event.getScreenTop(), event.isImportant());
        }
    }

    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent event) {
        // Re-evaluates subtitles at the current progress so a new offset shows at once.
        subtitleView.setCurrentTime(PlaybackController.getInstance().getProgress());
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleStyleEvent event) {
        // All values come from settings, not from the event, so any call applies the current
        // stored style.
        subtitleView.setTextColorWithAlpha(SettingsManager.getInstance().getSubtitleColor(), SettingsManager.getInstance().getSubtitleAlpha());
        subtitleView.setBackgroundStyle(SettingsManager.getInstance().getSubtitleBackgroundColor(), SettingsManager.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsManager.getInstance().getSubtitleSize());
        subtitleLayout.setAlignment(SettingsManager.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleView.setShadow(SettingsManager.getInstance().isSubtitleShadowEnabled(), SettingsManager.getInstance().getSubtitleShadowSize());
        subtitleView.setOutline(SettingsManager.getInstance().getSubtitleBorderColor(), SettingsManager.getInstance().getSubtitleBorderSize());
        subtitleLayout.setEnabled(SettingsManager.getInstance().isSubtitleEnabled());
    }

    @Subscribe
    public void onBatteryChanged(IntBoolHolder event) {
        // Level and charging state go to the display view for its battery indicator.
        int batteryPct = event.getLevel();
        boolean charged = event.isCharging();
        displayView.setVolume(batteryPct, charged);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoController.onConfigurationChanged(newConfig);
        // Both orientations relayout with the current mode; other values are ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                VideoLayoutHelper.updateLayout(this, textureView, getDisplayMode(), true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String savedPath = event.getPath();
        // A null path means the download failed; subtitles are reloaded and dialogs dismissed
        // either way.
        if (savedPath == null) {
            ToastUtils.show(this, getString(StringRes.subtitle_download_failed, event.getSubtitle().getName()));
        } else {
            ToastUtils.show(this, getString(StringRes.subtitle_download_success, event.getSubtitle().getName()));
        }
        updateSubtitle();
        CommonBaseDialog.dismissAll(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface wraps the texture and becomes the player's output each time the texture
        // becomes available.
        PlaybackRouter.getInstance().setSurface(SurfaceTarget.of(new Surface(surface)), true);
        // A synthetic prepare event lays the video out even if the media was prepared before the
        // surface existed; it does not save session state.
        onMediaPrepared(MediaItemSelection.create(PlaybackController.getInstance().getCurrentItem(), false));
        // Entry from the floating window starts playback once, then clears the flag.
        if (isFromFloat()) {
            PlaybackController.getInstance().play();
            setFromFloat(false);
        }
        // In audio mode a stopped player is started again from the router's current source.
        if (!PlaybackRouter.getInstance().isPlaying() && playAsAudio) {
            PlaybackRouter.getInstance().start(PlaybackRouter.getInstance().getSource(), false);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

}
