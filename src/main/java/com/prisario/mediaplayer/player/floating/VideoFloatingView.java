/*
 * Shows playing video in a floating window: it inflates playback controls over a TextureView,
 * hands that texture's surface to PlaybackRouter as the render output, and keeps the title,
 * progress, subtitles and mute state in step with the shared PlaybackController and
 * AudioController singletons. Attaching to a window registers the view on the default EventBus,
 * for volume broadcasts and with AudioController. Detaching undoes all three, so the @Subscribe
 * handlers only run while the window is shown. The texture stays transparent until onMediaPrepared
 * finds a usable video size. Touch input goes to a VideoGestureListener through
 * setGestureDetector.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.base.CustomEventListener;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;

import caption.SubtitleSettingEvent;
import app.player4.SubtitleEvent;

import app.database4.MediaDataFacade;

import media.MediaItemEvent;

import app.player.PlaybackRouter;
import app.player.SurfaceTarget;

import app.playback.AudioController;
import app.playback.AudioFocusHelper;
import app.playback.PlayQueue;
import app.playback.PlaybackController;

import app.state3.CountBox;
import playerevent.FastForwardChangeEvent;
import app.state3.IndexBox;
import app.state3.InfoHolder;
import app.state3.IntRange;
import app.state3.MediaItemSelection;
import app.state3.MetaAndFlag;
import app.state3.ModeState;

import app.resources.ArrayIds;
import res.Dimens;
import app.resources.LayoutRes;
import resources.ResourceIds;
import app.resources.StringRes;

import selection.ItemHolder;
import selection.MediaHolder;

import app.music.util.EditTextUtil;
import app.music.util.SettingsManager;

import org.greenrobot.eventbus.Subscribe;

import subtitle.SubtitleLoader;

import events.SubtitleDownloadEvent;
import event.SubtitleLoadEvent;
import event.SubtitleStyleEvent;

import theme.Theme;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import android.util.TypedValue;

public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener, CustomEventListener, skin.ThemeListener {
    private Context context;
    private View controlPanel;
    private ImageView playButton;
    private FrameLayout containerLayout;
    private TextView titleView;
    private MediaItem currentItem;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private SubtitleView subtitleView;
    /**
     * Music-stream volume from the last handled broadcast; it is compared with the new volume to
     * tell whether the change went down.
     */
    private int lastVolume;
    private boolean volumeSyncPending = true;
    private FrameLayout surfaceContainer;
    private TextureView textureView;
    private LinearLayout controlsLayout;
    private AppCompatImageView muteButton;
    private AppCompatImageView previousButton;
    private AppCompatImageView switchButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView playModeButton;
    private AppCompatImageView switchToActivityButton;
    private AppCompatImageView touchLayer;
    private VolumeChangeBroadcast volumeReceiver;
    private AppCompatImageView rewindButton;
    private AppCompatImageView forwardButton;
    /**
     * Copy of the play queue, refilled on attach and whenever a different item starts.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();

    /**
     * fromFloatingWindow becomes showByUser, which makes onAttachedToWindow resume paused
     * playback. The progress bar max and the subtitles come from the controller's current item, so
     * that item must be non-null when the view is built.
     */
    public VideoFloatingView(Context context, boolean fromFloatingWindow) {
        super(context);
        this.context = context;
        showByUser = fromFloatingWindow;
        inflate(context, LayoutRes.floatingVideoLayout, this);
        containerLayout = findViewById(ResourceIds.floatingContainer);
        findViewById(ResourceIds.floatingPrevious).setOnClickListener(this);
        findViewById(ResourceIds.floatingNext).setOnClickListener(this);
        findViewById(ResourceIds.floatingPlayMode).setOnClickListener(this);
        findViewById(ResourceIds.floatingSwitchToActivity).setOnClickListener(this);
        muteButton = findViewById(ResourceIds.floatingMute);
        muteButton.setOnClickListener(this);
        previousButton = findViewById(ResourceIds.floatingPrevious);
        switchButton = findViewById(ResourceIds.floatingPlay);
        nextButton = findViewById(ResourceIds.floatingNext);
        controlsLayout = findViewById(ResourceIds.floatingControls);
        titleView = findViewById(ResourceIds.floatingTitle);
        loadingBar = findViewById(ResourceIds.floatingLoading);
        playButton = findViewById(ResourceIds.floatingPlay);
        playButton.setOnClickListener(this);
        textureView = findViewById(ResourceIds.floatingTexture);
        textureView.setSurfaceTextureListener(this);
        progressBar = findViewById(ResourceIds.floatingProgress);
        progressBar.setMax(PlaybackController.getInstance().getCurrentMusic().getDuration());
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(-1, -14695313, 0));
        subtitleView = findViewById(ResourceIds.floatingSubtitle);
        controlPanel = findViewById(ResourceIds.floatingControlPanel);
        surfaceContainer = findViewById(ResourceIds.floatingSurfaceContainer);
        playModeButton = findViewById(ResourceIds.floatingPlayMode);
        switchToActivityButton = findViewById(ResourceIds.floatingSwitchToActivity);
        touchLayer = findViewById(ResourceIds.floatingTouchLayer);
        rewindButton = findViewById(ResourceIds.floatingRewind);
        forwardButton = findViewById(ResourceIds.floatingForward);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        updateSkipIcons(SettingsManager.getInstance().getFastForwardTime());
        SubtitleLoader.loadSubtitle(PlaybackController.getInstance().getCurrentMusic(), subtitleView);
        currentItem = PlaybackController.getInstance().getCurrentMusic();
        // The video stays invisible until onMediaPrepared fades it in once a size is known.
        hideVideoTexture();
        // This listener is added here and again on attach; onAttachedToWindow removes it before
        // re-adding it.
        AudioController.getInstance().addListener(this);
    }

    private void hideVideoTexture() {
        // Only the alpha changes, so the view keeps its size and place in the layout.
        textureView.setAlpha(0);
    }

    /**
     * Sets width and height to floatingControlSize times scale, truncated; for example, a 48px
     * base at scale 1.5 gives 72px. The view's params must be LinearLayout params, or the cast
     * throws.
     */
    private void scaleViewSize(View view, float scale) {
        float baseSize = context.getResources().getDimension(Dimens.floatingControlSize);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = params.height = (int) (baseSize * scale);
        view.setLayoutParams(params);
    }

    /**
     * Clears before copying, so repeated calls replace the cache and never append duplicates.
     */
    private void loadMediaItems() {
        mediaItems.clear();
        List<MediaItem> queue = PlaybackController.getInstance().getQueueCopy(false);
        mediaItems.addAll(queue);
    }

    /**
     * skipType is the fast-forward setting index and picks the entry at the same position in the
     * forward and rewind icon arrays, falling back to resource 0 when the entry is not a resource.
     * Each TypedArray is recycled right after its one read.
     */
    private void updateSkipIcons(int skipType) {
        if (forwardButton != null) {
            TypedArray icons = getResources().obtainTypedArray(ArrayIds.fastForwardIcons);
            forwardButton.setImageResource(icons.getResourceId(skipType, 0));
            icons.recycle();
        }
        if (rewindButton != null) {
            TypedArray icons = getResources().obtainTypedArray(ArrayIds.rewindIcons);
            rewindButton.setImageResource(icons.getResourceId(skipType, 0));
            icons.recycle();
        }
    }

    /**
     * When true, attaching the view resumes playback if it is paused; the constructor and
     * setShowByUser set it.
     */
    private boolean showByUser;

    /**
     * scaleControls uses this for the skip buttons and the mute, mode, switch and touch-layer
     * views. Their parent must use FrameLayout params.
     */
    private void scaleButton(View view, float scale) {
        float baseSize = context.getResources().getDimension(Dimens.floatingSkipButtonSize);
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = params.height = (int) (baseSize * scale);
        if (view.getId() == ResourceIds.floatingRewind) {
            // Rewind gets a left margin and forward a right margin of 32dp times scale, so the
            // skip buttons move away from the edges as the window grows.
            params.leftMargin = (int) (DensityUtils.dpToPx(context, 32) * scale);
        } else if (view.getId() == ResourceIds.floatingForward) {
            params.rightMargin = (int) (DensityUtils.dpToPx(context, 32) * scale);
        }
        view.setLayoutParams(params);
    }

    /**
     * Receives events through the AudioController listener registration: subtitle text goes
     * straight to the subtitle view, a subtitle setting event reapplies the style, and an IntRange
     * event makes the controller resize the floating window. Any other event type is ignored.
     */
    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof SubtitleEvent) {
            CharSequence subtitle = ((SubtitleEvent) event).getText();
            subtitleView.setSubtitleText(subtitle);
        } else if (event instanceof SubtitleSettingEvent) {
            onSubtitleSettingChanged(SubtitleStyleEvent.create());
        } else if (event instanceof IntRange) {
            PlaybackController.getInstance().updateFloatingSize();
        }
    }

    /**
     * Hides the control panel; dispatchTouchEvent schedules it 3 seconds after each finger lift.
     */
    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            controlPanel.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press cancels a pending hide, so the panel stays up while touched. A lift removes any
        // earlier post before posting again, so only one countdown is pending. The event still
        // reaches the children either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControlsTask);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 3000);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Prefers the player's decoded video size and falls back to the item's stored size only when
     * either player dimension is 0. For example, player 0x0 with item 1280x720 gives true, while
     * zero in both gives false. A null item gives false.
     */
    public boolean hasValidSize(MediaItem item) {
        if (item == null) return false;
        int width = PlaybackController.getInstance().getVideoWidth();
        int height = PlaybackController.getInstance().getVideoHeight();
        if (width == 0 || height == 0) {
            width = item.getWidth();
            height = item.getHeight();
        }
        return (width != 0 && height != 0);
    }

    /**
     * Each call creates and registers a new receiver and overwrites the field, so it must be
     * balanced by unregisterVolumeReceiver before it is called again.
     */
    public void registerVolumeReceiver() {
        volumeReceiver = new VolumeChangeBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.media.EXTRA_VOLUME_STREAM_TYPE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 2 = RECEIVER_EXPORTED
            context.registerReceiver(volumeReceiver, filter, 2);
        } else {
            context.registerReceiver(volumeReceiver, filter);
        }
    }

    /**
     * Previous, play and next sit in a LinearLayout and go through scaleViewSize; the other views
     * need FrameLayout params and go through scaleButton.
     */
    public void scaleControls(float ratio) {
        scaleViewSize(previousButton, ratio);
        scaleViewSize(switchButton, ratio);
        scaleViewSize(nextButton, ratio);
        scaleButton(muteButton, ratio);
        scaleButton(playModeButton, ratio);
        scaleButton(switchToActivityButton, ratio);
        scaleButton(touchLayer, ratio);
        scaleButton(rewindButton, ratio);
        scaleButton(forwardButton, ratio);
    }

    public void setShowByUser(boolean showByUser) {
        this.showByUser = showByUser;
    }

    public void toggleControls() {
        View controlPanel = this.controlPanel;
        // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE.
        controlPanel.setVisibility(controlPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            // Nulling the field makes a second call, or a call without a prior register, do
            // nothing.
            volumeReceiver = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerVolumeReceiver();
        lastVolume = AudioFocusHelper.getInstance().getVolume();
        if (showByUser && !PlaybackController.getInstance().isPlaying()) {
            PlaybackController.getInstance().resumePlayback();
        }
        loadMediaItems();
        volumeSyncPending = true;
        // currentItem was set in the constructor, so unless the item changed since then this takes
        // the short path that only refreshes the title, progress max and subtitles.
        onMediaItemChanged(ItemHolder.of(PlaybackController.getInstance().getCurrentMusic()));
        onMediaPlayStateChanged(ModeState.create(PlaybackController.getInstance().isPlaying(), 1));
        onSubtitleSettingChanged(new SubtitleStyleEvent());
        EventBus.getDefault().register(this);
        // The constructor already added this listener; removing it first keeps a single
        // registration.
        AudioController.getInstance().removeListener(this);
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.floatingPrevious) {
            // Previous and next need at least two queue items; with one or none, only a toast is
            // shown.
            if (PlaybackController.getInstance().getQueueSize() <= 1) {
                ToastUtils.show(getContext(), StringRes.noPreviousVideo);
            } else {
                PlaybackController.getInstance().playPrevious();
            }
        } else if (id == ResourceIds.floatingNext) {
            if (PlaybackController.getInstance().getQueueSize() <= 1) {
                ToastUtils.show(getContext(), StringRes.noNextVideo);
            } else {
                PlaybackController.getInstance().playNext();
            }
        } else if (id == ResourceIds.floatingPlay) {
            PlaybackRouter.getInstance().togglePlayPause();
        } else if (id == ResourceIds.floatingSwitchToActivity) {
            // Closes the floating window and sets a null-surface target before opening
            // VideoPlayActivity.
            PlaybackController.getInstance().destroyFloating();
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.ofSurface(null), true);
            VideoPlayActivity.launchFromFloat(context, true, false, false);
        } else if (id == ResourceIds.floatingPlayMode) {
            PlaybackController.getInstance().recordPlayedPosition(PlaybackController.getInstance().getProgress(), "float");
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
            PlaybackController.getInstance().pausePlayback();
            PlaybackController.getInstance().resumePlayer();
        } else if (id == ResourceIds.floatingRewind) {
            // The fast-forward setting indexes the skipSeconds array, and the seconds are turned
            // into milliseconds. For example, a 10 s skip at 4000 ms progress gives -6000, so the
            // toast shows and the seek goes to 1 ms rather than 0.
            int skipSeconds = getResources().getIntArray(ArrayIds.skipSeconds)[SettingsManager.getInstance().getFastForwardTime()];
            int skipMillis = skipSeconds * 1000;
            int currentProgress = PlaybackController.getInstance().getProgress();
            int newProgress = Math.max(0, currentProgress - skipMillis);
            
            if (currentProgress - skipMillis <= 0) {
                ToastUtils.show(context, StringRes.alreadyAtStart);
                PlaybackController.getInstance().seekTo(1);
                return;
            }
            PlaybackController.getInstance().seekTo(newProgress);
        } else if (id == ResourceIds.floatingForward) {
            // For example, a 10 s skip at 55000 ms in a 60000 ms item reaches 65000, so the toast
            // shows and the seek goes to 59999. Otherwise the seek goes to progress plus the skip.
            int skipSeconds = getResources().getIntArray(ArrayIds.skipSeconds)[SettingsManager.getInstance().getFastForwardTime()];
            int skipMillis = skipSeconds * 1000;
            int currentProgress = PlaybackController.getInstance().getProgress();
            int duration = PlaybackController.getInstance().getCurrentMusic().getDuration();
            int newProgress = Math.min(duration, currentProgress + skipMillis);
            
            if (currentProgress + skipMillis >= PlaybackController.getInstance().getCurrentMusic().getDuration()) {
                ToastUtils.show(context, StringRes.alreadyAtEnd);
                PlaybackController.getInstance().seekTo(PlaybackController.getInstance().getCurrentMusic().getDuration() - 1);
                return;
            }
            PlaybackController.getInstance().seekTo(newProgress);
        } else if (id == ResourceIds.floatingMute) {
            // The toggled selection is what setPlayingState receives; onVolumeChanged can later
            // overwrite the selection from the controller's volume state.
            muteButton.setSelected(!muteButton.isSelected());
            PlaybackController.getInstance().setPlayingState(muteButton.isSelected());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterVolumeReceiver();
        EventBus.getDefault().unregister(this);
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (PlaybackRouter.getInstance().getRenderTarget().getSurfaceType() == 2) {
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.ofSurfaceRender(new Surface(surface)), true);
            onMediaPrepared(MediaItemSelection.create(PlaybackController.getInstance().getCurrentMusic(), true));
        } else {
            PlaybackController.getInstance().destroyFloating();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture ignored) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }

    /**
     * The same listener goes on the touch layer and on this view, so touches reaching either one
     * share one gesture state.
     */
    public void setGestureDetector(VideoGestureListener gestureListener) {
        findViewById(ResourceIds.floatingTouchLayer).setOnTouchListener(gestureListener);
        setOnTouchListener(gestureListener);
    }

    @Subscribe
    public void onFastForwordChange(FastForwardChangeEvent ignored) {
        throw null;
    }

    @Subscribe
    public void onMediaDisplayChanged(InfoHolder holder) {
        if (holder.getInfo().getSurfaceType() != 2) {
            PlaybackController.getInstance().destroyFloating();
        } else {
            updateSkipIcons(SettingsManager.getInstance().getFastForwardTime());
        }
    }

    @Subscribe
    public void onMediaItemChanged(ItemHolder holder) {
        if (currentItem == null || !currentItem.equals(PlaybackController.getInstance().getCurrentMusic())) {
            hideVideoTexture();
            if (holder.getItem().getId() == -1) {
                PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
                PlaybackController.getInstance().stopPlayback(true);
            }
            currentItem = holder.getItem();
            titleView.setText(EditTextUtil.getDisplayName(currentItem));
            progressBar.setMax(currentItem.getDuration());
            SubtitleLoader.loadSubtitle(holder.getItem(), subtitleView);
            loadMediaItems();
            return;
        }
        currentItem = holder.getItem();
        titleView.setText(EditTextUtil.getDisplayName(currentItem));
        progressBar.setMax(currentItem.getDuration());
        SubtitleLoader.loadSubtitle(holder.getItem(), subtitleView);
    }

    @Subscribe
    public void onMediaPlayComplete(MetaAndFlag ignored) {
        PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
    }

    @Subscribe
    public void onMediaPlayStateChanged(ModeState event) {
        playButton.setSelected(event.isShuffled());
        subtitleView.setPlaying(event.isShuffled());
        if (event.isShuffled()) {
            PlaybackController.getInstance().setFloatingVisible(true);
        } else {
            PlaybackController.getInstance().setFloatingVisible(SettingsManager.getInstance().isShowFloatingWhenPaused());
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaItemSelection event) {
        volumeSyncPending = false;
        onVolumeChanged(CountBox.create(AudioFocusHelper.getInstance().getVolume()));
        if (hasValidSize(event.getItem())) {
            PlaybackController.getInstance().updateFloatingSize();
            MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                public void run() {
                    textureView.setAlpha(1);
                }
            }, 300);
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox event) {
        subtitleView.setCurrentTime(event.getIndex());
        progressBar.setProgress(event.getIndex());
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String subtitlePath = event.getSubtitlePath();
        MediaItem item = event.getRequest().getMediaItem();
        item.setSubtitlePath(subtitlePath);
        MediaDataFacade.updateLyrics(item.getId(), subtitlePath);
        EventBus.getDefault().post(new MediaItemEvent(item));
        PlaybackController.getInstance().updateQueueItem(item, new PlayQueue.ItemReplacer<MediaItem>() {
            public void accept(MediaItem existing, MediaItem replacement) {
                existing.setSubtitlePath(replacement.getSubtitlePath());
            }
        });
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        throw null;
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(MediaHolder holder) {
        if (StringUtils.isEqual(currentItem, holder.getItem())) {
            SubtitleLoader.reloadSubtitle(holder.getItem());
        }
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleStyleEvent event) {
        subtitleView.setTextColorWithAlpha(SettingsManager.getInstance().getSubtitleColor(), SettingsManager.getInstance().getSubtitleAlpha());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        subtitleView.setAlignment(SettingsManager.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleEnabled() ? VISIBLE : GONE);
        subtitleView.setOutline(SettingsManager.getInstance().getSubtitleBorderColor(), SettingsManager.getInstance().getSubtitleBorderSize());
        subtitleView.setShadow(SettingsManager.getInstance().isSubtitleShadowEnabled(), SettingsManager.getInstance().getSubtitleShadowSize());
        subtitleView.setBackgroundStyle(SettingsManager.getInstance().getSubtitleBackgroundColor(), SettingsManager.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setVisibility(SettingsManager.getInstance().isSubtitleEnabled() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onVolumeChanged(CountBox event) {
        if (muteButton != null) {
            muteButton.setSelected(PlaybackController.getInstance().isVolumeDefault() || event.getCount() == 0);
        }
    }

    /**
     * An inner class, so it can read and update the view's lastVolume.
     */
    public class VolumeChangeBroadcast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                // stream type 3 is the music stream
                if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action)
                        && stream == 3) {
                    // The direction comes from the stored volume versus the new one; for example,
                    // 7 then 6 gives volumeDown true, and equal values give false. The posted
                    // CountBox reaches onVolumeChanged. lastVolume is updated last, so the next
                    // broadcast compares against this one.
                    boolean volumeDown = lastVolume > AudioFocusHelper.getInstance().getVolume();
                    PlaybackController.getInstance().applyVolumeMode(volumeDown);
                    EventBus.getDefault().post(new CountBox(AudioFocusHelper.getInstance().getVolume()));
                    lastVolume = AudioFocusHelper.getInstance().getVolume();
                }
            }
        }
    }
}
