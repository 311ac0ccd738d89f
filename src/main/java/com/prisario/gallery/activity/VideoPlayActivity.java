/*
 * Plays the shared PlayerManager's current entry on a TextureView, with a subtitle layer, a
 * native-ad panel, an overlay controller and a fragment container on top. bindView finds the
 * views, builds a fresh TextureView and calls initPlayer. When the surface becomes available it is
 * handed to the player as a PlayMode, and the prepared event then lays out the video and makes the
 * texture visible. Player changes arrive as EventBus events in the @Subscribe methods, which
 * update subtitles, scale and ads, or finish the activity. Lifecycle callbacks stop playback when
 * the window leaves multi-window mode or no activity is started, arming autoPlay so that onResume
 * plays again.
 */
package com.prisario.gallery.activity;

import actionmenu.MenuItem2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.gallery.ui.AppPreferences;
import app.gallery.image.DefaultHolder;
import app.gallery.image.ImageHolder;
import events.SubtitleDownloadEvent;
import app.gallery.image.SubtitleOffsetEvent;
import app.database3.HideDbManager;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.subtitle.SubtitleLoader;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.VideoOverlayController;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import concurrent.ThreadPools;

import dialogs.DetailDialog;

import playback.PlayMode;

import videoplayer.PlayerManager;
import videoplayer.VideoLayoutHelper;
import videoplayer.VideoSettings;
import videoplayer.SystemUiHelper;

import events.PlayModeEvent;
import events.PlayCompleteEvent;
import events.PositionEvent;
import events.PlayingEvent;
import events.PreparedEvent;
import events.SubtitleChangeEvent;
import events.VideoChangeEvent;
import events.ExitEvent;

import app.floatwindow.OverlayPermissionHelper;

import video.overlay2.VideoPlayControlsFragment;

import util.AppContext;
import app.util2.DensityUtils;
import util.Logger;
import app.util.StatusBarUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    protected TextureView textureView;
    protected FrameLayout textureContainer;
    protected NativeAdsContainer adsContainer;
    protected View adsLayout, adPlaceholder;
    protected View paddingView;
    /**
     * Orientation cached in bindView and onConfigurationChanged; it decides whether
     * updateControlPadding pads the sides or the bottom.
     */
    private boolean landscape;
    protected boolean fromFloat;
    public VideoOverlayController overlayController;
    protected View overlayView;
    protected SubtitleDragLayout subtitleDragLayout;
    protected SubtitleView subtitleView;
    /**
     * Layout mode passed to VideoLayoutHelper; it is reset to 0 for a new TextureView or for a
     * video with a different path.
     */
    protected int scaleMode = 0;
    /**
     * Zoom factor read by applyScale through getScaleFactor(); applyScale with reset true, as on
     * each prepare, sets it back to 1.0.
     */
    protected float scaleFactor = 1.0f;
    /**
     * Read and cleared once by onResume: it comes from the launch extra, and onPause or onStop set
     * it again when they stop a playing video.
     */
    protected boolean autoPlay = true;
    /**
     * True until the first prepared event for the current video, and it gates the last-position
     * seek; onVideoChanged sets it again for a new path.
     */
    private boolean firstPrepared = true;
    /**
     * Last multi-window state reported, carried across recreation by onSaveInstanceState; onPause
     * compares it with the live state to notice leaving multi-window.
     */
    protected boolean inMultiWindow;
    protected long lastPosition = 0;
    /**
     * Set when request 10119 returns; onRestart then schedules resumeAfterRestart, which clears it
     * only once overlay drawing is allowed.
     */
    protected boolean resumePending = false;
    /**
     * Makes onVideoPlayExit act only once after bindView resets it.
     */
    protected boolean exitHandled;
    /**
     * Set when an exit arrives while a fragment is open or the first-time flag is set;
     * closeOverlayFragment then runs the deferred finish.
     */
    protected boolean pendingFinish;
    /**
     * True while the first-time playlist fragment is shown; closeOverlayFragment clears it.
     */
    protected boolean fragmentOpen;

    /**
     * Listener on the ads container: the placeholder is visible only while a native ad view
     * exists, and gone for null.
     */
    private void updateAdPlaceholder(NativeAdView adView) {
        if (adView != null) {
            adPlaceholder.setVisibility(View.VISIBLE);
        } else {
            adPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler for the ad close button; it only hides the ad panel.
     */
    private void onControlsClicked(View v) {
        hideAdsLayout();
    }

    /**
     * Pushes a built PlayingEvent through the same handler the event bus uses, so the subtitle and
     * ad state follow without a posted event.
     */
    private void dispatchPlayState(boolean playing) {
        onMediaPlayStateChanged(PlayingEvent.of(playing));
    }

    /**
     * Runs from initPlayer, before onResume's auto-play. The playing flag is read before pause(), so
     * the UI is told the state from before the pause, not the paused state. The UI dispatch is
     * skipped if the activity has already been destroyed.
     */
    private void restorePlayState() {
        final boolean playing = PlayerManager.getInstance().isPlaying();
        if (!isDestroyed()) {
            PlayerManager.getInstance().pause();
            runOnUiThread(() -> dispatchPlayState(playing));
        }
    }

    /**
     * Runs 500 ms after onRestart; if overlay drawing is still not allowed it returns early and
     * resumePending stays true.
     */
    private void resumeAfterRestart() {
        if (!OverlayPermissionHelper.canDrawOverlays(this)) {
            return;
        }
        PlayerManager.getInstance().resume();
        resumePending = false;
    }

    /**
     * Posted by hideAdsLayout so the container is told after the layout is already gone.
     */
    private void dismissAds() {
        adsContainer.onAdHidden();
    }

    /**
     * The panel is shown only if the container has at least one child after refreshAd; otherwise
     * its visibility is left unchanged.
     */
    private void showAds() {
        adsContainer.refreshAd();
        if (adsContainer.getChildCount() > 0) {
            adsLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void launchAutoPlay(Context context, boolean autoPlay) {
        launch(context, autoPlay, false);
    }

    /**
     * Both flags travel as intent extras read in interceptBeforeSetContentView; a non-Activity
     * context needs FLAG_ACTIVITY_NEW_TASK for startActivity to work.
     */
    public static void launch(Context context, boolean autoPlay, boolean fromFloat) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        intent.putExtra("KEY_FROM_FLOAT", fromFloat);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Removes whatever fragment sits in the container, outside the back stack. If an exit event
     * came while it was open, the deferred finish now runs through DetailDialog.showAndRun.
     */
    public void closeOverlayFragment() {
        fragmentOpen = false;
        BaseFragment overlayFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
        if (overlayFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(overlayFragment);
            transaction.commit();
        }
        if (pendingFinish) {
            DetailDialog.showAndRun(this, this::finish);
        }
    }

    public boolean isInPipMode() {
        return inPipMode;
    }

    public boolean isOverlayVisible() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Order is top, then cloud or local only for a video that is neither hidden nor private, then
     * shared and bottom. Example: a visible local video gives top, local, shared, bottom; a hidden
     * one gives top, shared, bottom.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(StringIds2.menu_top));
        ImageEntity video = PlayerManager.getInstance().getCurrentEntity();
        if (!video.isHidden() && !video.isPrivate()) {
            if (video.isCloud()) {
                items.add(MenuItem2.createFromResId(StringIds2.menu_cloud));
            } else {
                items.add(MenuItem2.createFromResId(StringIds2.menu_local));
            }
        }
        items.add(MenuItem2.createFromResId(StringIds2.menu_shared));
        items.add(MenuItem2.createFromResId(StringIds2.menu_bottom));
        return items;
    }

    /**
     * Entry last shown; onVideoChanged compares its path with the player's to detect a switch of
     * video.
     */
    protected ImageEntity currentEntity = null;

    /**
     * Called at the end of bindView, after every view has been found; it applies subtitle settings
     * and loads subtitles for the entry before the pause in restorePlayState.
     */
    protected void initPlayer() {
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (currentEntity == null || TextUtils.isEmpty(currentEntity.getPath())) {
            finish();
        }
        // The first-time flag is cleared before the fragment is shown, so the playlist fragment
        // appears only on the first launch.
        if (VideoSettings.getInstance().isFirstTimeVideo()) {
            fragmentOpen = true;
            VideoSettings.getInstance().clearFirstTimeVideo();
            showPlaylistFragment();
        }
        // A fresh DefaultHolder reuses the settings handler to push every subtitle style setting
        // to the views.
        onSubtitleSettingChanged(DefaultHolder.create());
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
        // On the UI thread: the player is driven there, so this pause cannot land after onResume's play.
        restorePlayState();
    }

    /**
     * The old view loses its listener before removal so its surface cannot call back into this
     * activity. The new view goes in at index 0, beneath the container's other children, and alpha
     * 0 keeps it hidden until onMediaPrepared sets it to 1.
     */
    protected void recreateTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            textureView.setSurfaceTextureListener(null);
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(this);
        textureContainer.addView(textureView, 0);
        scaleMode = 0;
        textureView.setSurfaceTextureListener(this);
        textureView.setAlpha(0f);
    }

    public boolean isFromFloat() {
        return fromFloat;
    }

    /**
     * Order matters: the views must be found before updateControlPadding and recreateTextureView
     * use them, and initPlayer comes last because it touches the subtitle views.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        VideoLayoutHelper.setImmersive(this, true);
        VideoLayoutHelper.applyOrientation(this);
        paddingView = findViewById(IdRes.padding_layout);
        subtitleDragLayout = findViewById(IdRes.subtitle_drag_layout);
        subtitleView = findViewById(IdRes.subtitle_view);
        overlayController = new VideoOverlayController(this,
                findViewById(IdRes.video_overlay_view),
                findViewById(IdRes.surface_overlay_view));
        overlayController.initialize();
        // Brightness is restored only when the user chose to remember it.
        if (VideoSettings.getInstance().isRememberBrightness()) {
            overlayController.restoreState(this, VideoSettings.getInstance().getPlayBrightness());
        }
        exitHandled = false;
        adsLayout = findViewById(IdRes.ads_layout);
        adPlaceholder = findViewById(IdRes.ads_placeholder);
        adsContainer = findViewById(IdRes.ads_container);
        adsContainer.setOnNativeViewChangedListener(this::updateAdPlaceholder);
        VideoLayoutHelper.resizeAdContainer(this, adsContainer);
        findViewById(IdRes.ads_close).setOnClickListener(this::onControlsClicked);
        textureContainer = findViewById(IdRes.texture_container);
        overlayView = rootView.findViewById(IdRes.overlay_view);
        overlayView.setVisibility(View.GONE);
        // Seeds the orientation so the first updateControlPadding pads the right edges.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateControlPadding();
        recreateTextureView();
        initPlayer();
    }

    /**
     * With player state type 1, the position is saved as progress, the play mode is emptied and
     * the player stopped before the activity closes.
     */
    @Override
    public void finish() {
        if (PlayerManager.getInstance().getPlayerState().getType() == 1) {
            PlayerManager.getInstance().updateProgress(PlayerManager.getInstance().getPosition());
            PlayerManager.getInstance().setPlayMode(PlayMode.empty());
            PlayerManager.getInstance().stop();
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_video_play;
    }

    @Override
    protected boolean shouldLockOrientation() {
        return false;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    /**
     * Runs before the layout is set. When the player state type is not 1, a PlayMode without a
     * surface is set. A missing extra yields false, overriding autoPlay's initial true.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStyle(this, false, true);
        SystemUiHelper.setNavigationLayoutHidden(this, true);
        if (getIntent() != null) {
            if (PlayerManager.getInstance().getPlayerState().getType() != 1) {
                PlayerManager.getInstance().setPlayMode(PlayMode.of(null));
            }
            autoPlay = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
            fromFloat = getIntent().getBooleanExtra("KEY_FROM_FLOAT", false);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    /**
     * Acts only while the panel is visible, so repeated calls, one per playing event, do not
     * notify the container again.
     */
    public void hideAdsLayout() {
        if (adsLayout.getVisibility() == View.VISIBLE) {
            adsLayout.setVisibility(View.GONE);
            adsContainer.post(this::dismissAds);
        }
    }

    public void setInPipMode(boolean inPip) {
        this.inPipMode = inPip;
    }

    public void setFromFloat(boolean fromFloat) {
        this.fromFloat = fromFloat;
    }

    /**
     * 48 dp in pixels, on the left and right in landscape and at the bottom in portrait. Example:
     * at density 2.0 that is 96 px.
     */
    public void updateControlPadding() {
        int padding = DensityUtils.dpToPx(this, 48.0f);
        if (landscape) {
            paddingView.setPadding(padding, 0, padding, 0);
        } else {
            paddingView.setPadding(0, 0, 0, padding);
        }
    }

    /**
     * Only request code 10119 marks a pending resume; the result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10119) {
            resumePending = true;
        }
    }

    /**
     * Back-stack entries are popped first; otherwise the overlay controller may consume back, and
     * the activity closes only when it declines.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!overlayController.handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * The layout is redone with the current mode and factor, without a reset, before the
     * orientation and padding are updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        overlayController.onConfigurationChanged(newConfig);
        applyScale(scaleMode, false, false);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateControlPadding();
    }

    @Override
    protected void onDestroy() {
        overlayController.release();
        super.onDestroy();
    }

    /**
     * Volume keys are consumed here and routed to the overlay controller instead of the default
     * key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            overlayController.onVolumeKey(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            overlayController.onVolumeKey(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any play mode whose type is not 1 closes this screen.
     */
    @Subscribe
    public void onMediaDisplayChanged(PlayModeEvent event) {
        if (event.getMode().getType() != 1) {
            finish();
        }
    }

    /**
     * Also called directly by dispatchPlayState and by the subclass. Starting playback hides the
     * ad panel; pausing leaves it as it is.
     */
    @Subscribe
    public void onMediaPlayStateChanged(PlayingEvent event) {
        subtitleView.setPlaying(event.isPlaying());
        if (event.isPlaying()) {
            hideAdsLayout();
        }
    }

    /**
     * Acts once the video is prepared (isPrepared()). The seek to the last position is
     * limited to videos longer than 1000 ms and to the first preparation. After that, scale resets
     * to factor 1 and the texture becomes visible.
     */
    @Subscribe
    public void onMediaPrepared(PreparedEvent event) {
        if (event.isPrepared()) {
            if (PlayerManager.getInstance().getCurrentEntity().getDuration() > 1000) {
                if (firstPrepared) {
                    overlayController.seekToLastPosition();
                }
            }
            applyScale(scaleMode, true, false);
            textureView.setAlpha(1.0f);
            firstPrepared = false;
        }

    }

    /**
     * Only records the state; onPause acts on it.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        inMultiWindow = isInMultiWindowMode;
    }

    /**
     * On API 24 and up, when the recorded state was multi-window but the window no longer is,
     * playback stops, autoPlay is armed if it was playing, and PiP mode is cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && inMultiWindow && !isInMultiWindowMode()) {
            inMultiWindow = false;
            if (PlayerManager.getInstance().isPlaying()) {
                autoPlay = true;
            }
            PlayerManager.getInstance().stop();
            setInPipMode(false);
        }
    }

    /**
     * Needs both a pending resume and the settings-guided flag; the flag is cleared at once so a
     * later restart does not schedule again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (resumePending && OverlayPermissionHelper.isSettingsGuided()) {
            OverlayPermissionHelper.setGuided(false);
            getContentView().postDelayed(this::resumeAfterRestart, 500);
        }
    }

    /**
     * Any exception while reading the saved flag is logged, and inMultiWindow keeps its value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            inMultiWindow = savedInstanceState.getBoolean("isInMultiWindowMode");
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Plays only when the player state type is 1 and autoPlay is armed, clearing it first so a
     * later resume does not replay; immersive mode is applied again on each resume with state type
     * 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PlayerManager.getInstance().getPlayerState().getType() == 1) {
            VideoLayoutHelper.setImmersive(this, true);
            if (autoPlay) {
                autoPlay = false;
                PlayerManager.getInstance().play();
            }
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("isInMultiWindowMode", inMultiWindow);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Stops only when the tracker counts no started activities and the state type is 1; a playing
     * video arms autoPlay so onResume restarts it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (PlayerManager.getInstance().getPlayerState().getType() == 1) {
            if (AppContext.getActivityTracker().getStartedCount() == 0) {
                if (PlayerManager.getInstance().isPlaying()) {
                    autoPlay = true;
                }
                PlayerManager.getInstance().stop();
                setInPipMode(false);
            }
        }
    }

    /**
     * A null path means the download failed; in both cases the subtitle is reloaded for the
     * current entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        if (event.getPath() == null) {
            ToastUtils.showText(this, getString(StringIds2.subtitle_download_failed, event.getSubtitle().getName()));
        } else {
            ToastUtils.showText(this, getString(StringIds2.subtitle_download_succeeded, event.getSubtitle().getName()));
        }
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
    }

    /**
     * When the entry supports subtitles and a detail was found, its name becomes the subtitle path
     * and is written to the database on the primary executor. Dragging is enabled only with
     * subtitles on and a detail present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleLoadResult(ImageHolder holder) {
        subtitleView.setSubtitle(holder.getImage(), holder.getDetail());
        if (holder.getImage() != null && holder.getImage().isSubtitleSupported() && holder.getDetail() != null) {
            ImageEntity entity = holder.getImage();
            entity.setSubtitlePath(holder.getDetail().getName());
            ThreadPools.getPrimaryExecutor().execute(() -> HideDbManager.getInstance().updateSubtitle(entity));
        }
        subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnabled() && holder.getDetail() != null);
    }

    /**
     * Resyncs the shown subtitle to the player's position after an offset change.
     */
    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent event) {
        subtitleView.setCurrentTime(PlayerManager.getInstance().getPosition());
    }

    /**
     * Copies every subtitle setting from VideoSettings to the views; the drag layout follows the
     * enabled setting.
     */
    @Subscribe
    public void onSubtitleSettingChanged(DefaultHolder event) {
        subtitleView.setStyle(VideoSettings.getInstance().getSubtitleColor(), VideoSettings.getInstance().getSubtitleBackground());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VideoSettings.getInstance().getSubtitleSize());
        subtitleDragLayout.setAlignment(VideoSettings.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(VideoSettings.getInstance().isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleView.setOutline(VideoSettings.getInstance().getOutlineColor(), VideoSettings.getInstance().getOutlineWidth());
        subtitleView.setEdge(VideoSettings.getInstance().getEdgeColor(), VideoSettings.getInstance().getEdgeWidth());
        subtitleView.setOffset(VideoSettings.getInstance().getOffsetX(), VideoSettings.getInstance().getOffsetY());
        subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnabled());
    }

    /**
     * Wraps the texture in a Surface for the player, then replays a prepared event with the
     * player's readiness, so a player that is already ready gets laid out and shown without
     * waiting for another event. Any other state type finishes.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (PlayerManager.getInstance().getPlayerState().getType() == 1) {
            PlayerManager.getInstance().setPlayMode(PlayMode.of(new Surface(surface)));
            onMediaPrepared(PreparedEvent.create(PlayerManager.getInstance().isReady()));
        } else {
            finish();
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * A different path resets the scale mode, hides the texture until the next prepare and re-arms
     * the last-position seek; the same path only refreshes the subtitles.
     */
    @Subscribe
    public void onVideoChanged(VideoChangeEvent event) {
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        if (!currentEntity.getPath().equals(entity.getPath())) {
            scaleMode = 0;
            textureView.setAlpha(0f);
            firstPrepared = true;
        }
        currentEntity = entity;

        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
    }

    /**
     * Closes the player on completion only when the auto-play preference is on.
     */
    @Subscribe
    public void onVideoPlayComplete(PlayCompleteEvent event) {
        if (AppPreferences.getInstance().isAutoPlayVideo()) {
            finish();
        }
    }

    /**
     * While the first-time fragment is open or the first-time flag is still set, the finish is
     * deferred to closeOverlayFragment through pendingFinish; otherwise the overlay closes and the
     * finish runs through DetailDialog.
     */
    @Subscribe
    public void onVideoPlayExit(ExitEvent event) {
        if (!exitHandled) {
            exitHandled = true;
            if (fragmentOpen || VideoSettings.getInstance().isFirstTimeVideo()) {
                pendingFinish = true;
                return;
            }
            if (overlayController != null) {
                overlayController.closeOverlay();
            }
            DetailDialog.showAndRun(this, this::finish);
        }
    }

    @Subscribe
    public void onVideoProgressChanged(PositionEvent event) {
        subtitleView.setCurrentTime(event.getPosition());
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
    }

    /**
     * Locking only disables dragging of the subtitle layer.
     */
    public void setSubtitleLocked(boolean locked) {
        subtitleDragLayout.setEnabled(!locked);
    }

    /**
     * Stores the mode, lays out the texture and overlay with getScaleFactor(), then lets the
     * overlay controller show the mode, animated if asked.
     */
    public void applyScale(int scaleMode, boolean reset, boolean animate) {
        if (reset) scaleFactor = 1.0f;
        this.scaleMode = scaleMode;
        VideoLayoutHelper.layoutVideoView(this, textureView, overlayView, scaleMode, getScaleFactor());
        overlayController.updateScale(scaleMode, animate);
    }

    /**
     * Lays out with the given factor without storing it; setScaleFactor must also be called for
     * later applyScale calls to keep it.
     */
    public void applyScaleFactor(float factor) {
        VideoLayoutHelper.layoutVideoView(this, textureView, overlayView, scaleMode, factor);
    }

    public boolean inPipMode = false;

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Posting defers refreshAd and the child check to a later pass of the main thread queue.
     */
    public void showAdsLater() {
        adsContainer.post(this::showAds);
    }

    /**
     * The fragment is tagged by its simple class name; addBack puts the transaction on the back
     * stack so onBackPressed pops it first.
     */
    public void showFragment(BaseFragment fragment, boolean addBack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdRes.fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addBack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Not added to the back stack, so back does not pop it; closeOverlayFragment removes it.
     */
    public void showPlaylistFragment() {
        showFragment(VideoPlayControlsFragment.newInstance(), false);
    }

    public void replaceFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdRes.fragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
