/*
 * Drives video playback as a singleton: it owns a play queue, forwards commands to a
 * MediaPlayerEngine and, as that engine's listener, turns its callbacks into EventBus posts,
 * AudioController events, notification and widget refreshes and play-position records. Methods
 * that change the queue share one path. A PlayQueue call returns a QueueResult, the old item's
 * position is recorded, a new current item is handed to the engine, and handleQueueResult posts
 * the matching events. Several methods touch the queue only on the main thread and re-post
 * themselves there from other threads. On completion and error it advances or stops depending on
 * surface type, queue mode and settings, and it coordinates with SleepTimer through the
 * stop-after-current flag.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import app.music.util.SettingsManager;
import app.playback.PlayQueue.QueueResult;
import app.player.AudioTrackInfo;
import app.player.CompleteInfo;
import app.player.PlaybackRouter;
import app.player.RenderTarget;
import app.player.SurfaceTarget;
import app.resources.StringRes;
import app.state3.BooleanBox;
import app.state3.IndexBox;
import app.state3.InfoHolder;
import app.state3.IntRange;
import app.state3.MediaItemSelection;
import app.state3.MetaAndFlag;
import app.state3.ModeState;
import app.state3.RatioBox;
import app.state3.SourceHolder;
import app.state3.VisibilityFlag;
import app.audio.effect.ListenerStore;
import app.audio.effect.VolumeController;
import org.greenrobot.eventbus.EventBus;
import app.player4.MediaPlayerEngine;
import events.BufferingEvent;
import events.PreparedEvent;
import events.PreparingEvent;
import events.TitleEvent;
import app.playmode.AudioEffect2;
import app.playmode.AudioModeUtil;
import selection.ItemHolder;
import selection.PlayFilter;
import speed.SpeedManager;
import util.AppContext;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.ToastUtils;

public class PlaybackController implements MediaPlayerEngine.PlaybackListener {
    @SuppressLint({"StaticFieldLeak"})
    private static PlaybackController instance;
    /**
     * Set through setStopAfterCurrent, which SleepTimer.stopAfterSong calls. When the current item
     * completes, onSeekComplete clears this flag and calls SleepTimer.onTimerFinished instead of
     * advancing.
     */
    private boolean stopAfterCurrent;
    /**
     * Set only when playPrevious moves to another item. It is cleared on every other kind of item
     * change.
     */
    private boolean previousPending;
    private VideoFloatingHelper floatingHelper;
    /**
     * Position in ms. It is set from engine callbacks, reset to 0 on an error, and seeded from an
     * item's stored play position when that item starts.
     */
    private int progress;
    /**
     * Together with rangeEnd this forms the inclusive bounds isInRange checks. setShuffle(false)
     * zeroes both.
     */
    private int rangeStart;
    private int rangeEnd;
    private boolean shuffleEnabled;
    private String lastTag = "";
    private String playlistName = "";
    /**
     * The queue starts in the stored video mode. activeQueue refers to this same object, so
     * getVideoMode and getQueueState read one mode.
     */
    private final PlayQueue<MediaItem> queue = new PlayQueue<>(AudioModeUtil.getVideoMode());
    private PlayQueue<MediaItem> activeQueue = queue;
    private final MediaPlayerEngine player = new MediaPlayerEngine();
    private Context context;

    private PlayRecordHelper recordHelper;

    private void handleQueueResult(PlayQueue.QueueResult result) {
        if (Logger.DEBUG) {
            Log.v("VideoController", result.toString());
        }
        // Nothing is posted for a failed result. A queue change alone notifies queue listeners and
        // refreshes the widget directly. A data change refreshes the notification and announces
        // the current item, and notifyMusicChanged refreshes the widget itself, so each result
        // refreshes the widget once.
        if (result.isSucceed()) {
            if (result.isQueueChanged() || result.isDataChanged()) {
                if (result.isQueueChanged()) {
                    notifyQueueChanged();
                    if (!result.isDataChanged()) {
                        updateWidget();
                    }
                }
                if (result.isDataChanged()) {
                    MediaItem item = getCurrentMusic();
                    updateNotification("handleQueueResult");
                    notifyMusicChanged(item);
                }
            }
        }
    }

    private void sendPlayStateBroadcast(MediaItem item, boolean playing) {
        // Only music items are broadcast on the com.android.music.playstatechanged action; video
        // items send nothing.
        if (item.isMusic()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", item.getId());
            intent.putExtra("track", item.getTitle());
            intent.putExtra("album", item.getAlbum());
            intent.putExtra("artist", item.getArtist());
            intent.putExtra("duration", item.getDuration());
            intent.putExtra("package", this.context.getPackageName());
            intent.putExtra("playing", playing);
            this.context.sendBroadcast(intent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.DEBUG) {
            Log.v("VideoController", "notifyModeChanged");
        }
        EventBus.getDefault().post(SourceHolder.create(getQueueState()));
        updateWidget();
    }

    private List<MediaItem> loadMediaItems(MediaSet set) {
        if (set == null) {
            // A null set becomes set id -1, and its negative id makes the third query argument
            // true.
            set = new MediaSet(-1);
        }
        return MediaDataFacade.queryMediaItems(1, set, set.getId() < 0);
    }

    private void clearPreviousPending() {
        if (previousPending) {
            previousPending = false;
        }
    }

    private void ensureQueueLoaded() {
        // Before next or previous, an empty queue is filled from the default set starting at index
        // 0. setMusic also starts playback.
        if (activeQueue.getCount() == 0) {
            setMusic(loadMediaItems(null), 0);
        }
    }

    private PlaybackController() {
        // Registering here routes every engine callback to the methods below. The context comes
        // from AppContext's application.
        this.player.addListener(this);
        this.context = AppContext.getInstance().getApplication();
        this.recordHelper = new PlayRecordHelper();
        this.lastTag = "";
    }

    public static PlaybackController getInstance() {
        if (instance == null) {
            synchronized (PlaybackController.class) {
                if (instance == null) {
                    instance = new PlaybackController();
                }
            }
        }
        return instance;
    }

    public RenderTarget getPlayMode() {
        RenderTarget display = PlaybackRouter.getInstance().getRenderTarget();
        // Without a router target a default SurfaceTarget is returned, so callers can read
        // getSurfaceType without a null check.
        return display == null ? SurfaceTarget.createDefault() : display;
    }

    public void setShuffle(boolean enabled) {
        // Turning shuffle off zeroes the range, so isInRange then matches only index 0. Turning it
        // on keeps whatever range was set.
        if (!enabled) {
            this.rangeEnd = 0;
            this.rangeStart = 0;
        }
        this.shuffleEnabled = enabled;
        EventBus.getDefault().post(BooleanBox.create(enabled));
    }

    public int getRangeEnd() {
        return this.rangeEnd;
    }

    public void setStopAfterCurrent() {
        this.stopAfterCurrent = true;
    }

    public int getRangeStart() {
        return this.rangeStart;
    }

    public void setSpeed(float speed, boolean storePref) {
        // The speed goes to the engine, to SpeedManager under key 1, and to settings when
        // storePref is true. It is then announced as a RatioBox and as a Bounds event on
        // AudioController.
        this.player.setPlaybackSpeedAsync(speed);
        SpeedManager.getInstance().setSpeed(1, speed);
        if (storePref) {
            SettingsManager.getInstance().setPlaySpeed(speed);
        }
        EventBus.getDefault().post(RatioBox.create(speed));
        AudioController.getInstance().dispatchCustomEvent(new MathUtils.Bounds(MathUtils.logScale(1.0f), MathUtils.curveScale(speed), 2));
    }

    public String getLastTag() {
        return this.lastTag;
    }

    public void setVideoMode(AudioEffect2 playMode) {
        this.activeQueue.setMode(playMode);
        AudioModeUtil.applyMode(playMode);
        updateNotification("setVideoMode");
        notifyModeChanged();
    }

    public int getQueueSize() {
        return this.activeQueue.size();
    }

    public void resetVolume() {
        // Both channels are set to 0 and then read back from VolumeController, so the engine
        // receives exactly the values VolumeController holds.
        VolumeController.getInstance().setLeft(0.0f, true);
        VolumeController.getInstance().setRight(0.0f, true);
        setVolumeGain(VolumeController.getInstance().getLeft(), VolumeController.getInstance().getRight());
    }

    public int getDefaultItemId() {
        // -1 is the id given to the placeholder that getCurrentMusic returns for an empty queue.
        return -1;
    }

    public void setVolumeGain(float leftVolume, float rightVolume) {
        this.player.setVolumeAsync(leftVolume, rightVolume);
    }

    public float getPlaybackSpeed() {
        return this.player.getPlaybackSpeed();
    }

    public void showFloating(boolean showOnFloat) {
        if (this.floatingHelper == null) {
            this.floatingHelper = new VideoFloatingHelper();
        }
        this.floatingHelper.show(showOnFloat);
    }

    public int getVideoHeight() {
        return this.player.resolveVideoHeight();
    }

    public void stopPlayback(boolean closeAfter) {
        // The position is recorded and stop-after-current is cleared, showing its toast if it was
        // set, before the asynchronous stop. The exit action is sent only from the engine's stop
        // callback, and only when closeAfter is true.
        recordPlayedPosition(getProgress(), "stop");
        clearStopAfterCurrent();
        AudioFocusHelper.getInstance().setPausedByFocus(false);
        this.player.stopAsync(new Runnable() {
            @Override
            public void run() {
                if (closeAfter) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    public AudioEffect2 getVideoMode() {
        return this.queue.getMode();
    }

    public int getVideoWidth() {
        return this.player.resolveVideoWidth();
    }

    public void swapQueueItems(int fromIndex, int toIndex) {
        handleQueueResult(activeQueue.swapItems(fromIndex, toIndex));
    }

    public void updateQueueItem(MediaItem source, PlayQueue.ItemReplacer<MediaItem> replacer) {
        handleQueueResult(activeQueue.replaceMatching(source, replacer));
    }

    public void updateNotification(String eventTag) {
        // Surface type 3 refreshes the service notification. Any other type sends the exit action
        // instead, and only when the service is running.
        if (getPlayMode().getSurfaceType() == 3) {
            MusicPlayService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
        } else if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(this.context, "opraton_action_exit");
        }
    }

    public boolean isInRange(int index) {
        // Both bounds are inclusive: with start 2 and end 5, indexes 2 through 5 match.
        return index >= this.rangeStart && index <= this.rangeEnd;
    }

    public void setFloatingVisible(boolean visible) {
        if (this.floatingHelper != null) {
            this.floatingHelper.setFocusable(visible);
        }
    }

    public boolean isStopped() {
        // "Stopped" here means AudioFocusHelper's volume is 0, not anything about the engine's
        // state.
        return AudioFocusHelper.getInstance().getVolume() == 0;
    }

    public boolean isCurrent(MediaItem item) {
        // Objects.equals lets a null item be compared. The empty-queue placeholder is compared
        // like any other item.
        return Objects.equals(getCurrentMusic(), item);
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public boolean isShuffle() {
        return this.shuffleEnabled;
    }

    public boolean isStopAfterCurrent() {
        return this.stopAfterCurrent;
    }

    public boolean isPlayerReady() {
        return this.player.isPrepared();
    }

    public boolean isVolumeDefault() {
        return VolumeController.getInstance().isDefault();
    }

    public void playNext() {
        if (Logger.DEBUG) {
            Log.d("VideoController", "next");
        }
        ensureQueueLoaded();
        // The current item is captured before the queue moves. If next leaves the same item
        // current, nothing is recorded or played.
        MediaItem current = getCurrentMusic();
        QueueResult result = activeQueue.next(false);
        if (!isCurrent(current)) {
            if (result.isDataChanged()) {
                clearPreviousPending();
                // Recording happens before playItem, while the engine still holds the old item, so
                // the position is stored against the item being left.
                recordPlayedPosition(getProgress(), "next");
            }
            this.player.playItem(getCurrentMusic(), true);
            if (result.isDataChanged()) {
                handleQueueResult(result);
            }
        }
    }

    public void playNextOnError(boolean flag) {
        if (Logger.DEBUG) {
            Log.d("VideoController", "next");
        }
        ensureQueueLoaded();
        MediaItem current = getCurrentMusic();
        // flag is passed through to next. The failed item is recorded at 0, and the new item is
        // handed over with false where playNext passes true.
        QueueResult result = activeQueue.next(flag);
        if (!isCurrent(current)) {
            if (result.isDataChanged()) {
                clearPreviousPending();
                recordPlayedPosition(0, "error");
            }
            this.player.playItem(getCurrentMusic(), false);
            if (result.isDataChanged()) {
                handleQueueResult(result);
            }
        }
    }

    public void notifyMusicChanged(MediaItem item) {
        if (Logger.DEBUG) {
            Log.v("VideoController", "notifyMusicChanged");
        }

        EventBus.getDefault().post(ItemHolder.of(item));
        updateWidget();
    }

    public void notifyQueueChanged() {
        if (Logger.DEBUG) {
            Log.v("VideoController", "notifyMusicListChanged");
        }
        EventBus.getDefault().post(PlayFilter.of(1, -1));
    }

    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.v("VideoController", "updateWidget");
        }
        // Scheduled through MainTaskHandler under the key "updateWidget" with a 50 ms delay
        // instead of being broadcast at once.
        MainTaskHandler.replaceDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Log.v("VideoController", "updateWidget2");
                }
                Intent appwidget = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                // setPackage limits the update broadcast to this app's own components.
                appwidget.setPackage(context.getPackageName());
                // Widgets of a stopped package still get the update.
                appwidget.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(appwidget);
            }
        }, 50L);
    }

    @Override
    public void onBufferingSizeText(String title) {
        AudioController.getInstance().dispatchCustomEvent(new TitleEvent(title));
    }

    public void pausePlayback() {
        this.player.pause();
        EventBus.getDefault().post(new VisibilityFlag(false));
    }

    @Override
    public void onSeekComplete() {
        // Ended well before the track's duration: handle it as a playback error
        if (getProgress() <= getCurrentMusic().getDuration() - 2000) {
            // Example: a 120 000 ms item at progress 117 000 is at or below 118 000, so it goes
            // through onItemChanged with error 2. At 118 500 it counts as complete.
            onItemChanged(CompleteInfo.create(getCurrentMusic(), true, 2));
            return;
        }
        // Progress is pinned to the full duration, so the record marks the item as played to the
        // end.
        this.progress = getCurrentMusic().getDuration();
        recordPlayedPosition(this.progress, "onCompleted");
        clearPreviousPending();
        // Stop-after-current takes priority over advancing: the flag is cleared and SleepTimer
        // ends playback.
        if (this.stopAfterCurrent) {
            this.stopAfterCurrent = false;
            SleepTimer.getInstance().onTimerFinished();
            return;
        }
        boolean promoteFirst = false;
        // promoteFirst is true when the surface type is 0 or the mode index is 4. Either case
        // skips advancing and takes the stop path.
        if (getPlayMode().getSurfaceType() != 0 && AudioModeUtil.modeIndex(getQueueState()) != 4) {
            promoteFirst = false;
        } else {
            promoteFirst = true;
        }

        // The queue advances unless promoteFirst is set. In mode index 1 it advances only when
        // auto-play-next is on and the cursor is not at the last item. Example: mode 1, auto-play
        // off, surface type 1 falls through to the stop path.
        if ((AudioModeUtil.modeIndex(getQueueState()) != 1 || (SettingsManager.getInstance().isAutoPlayNext() && !activeQueue.isLast())) && !promoteFirst) {
            QueueResult result = activeQueue.next(true);
            // If next keeps the same item, it is rewound to 0 so it plays again. playItem starts
            // it only when the queue move succeeded.
            if (!result.isDataChanged()) {
                seekTo(0);
            }
            player.playItem(getCurrentMusic(), result.isSucceed());
            handleQueueResult(result);
            return;
        }
        // Ends the session: it announces completion, empties the queue and stops with the service
        // exit.
        EventBus.getDefault().post(new MetaAndFlag(false, new CompleteInfo()));
        clearQueueIfNeeded();
        stopPlayback(true);
    }

    public void resumePlayback() {
        this.player.start();
        EventBus.getDefault().post(new VisibilityFlag(true));
    }

    @Override
    public void onBufferingStart() {
        AudioController.getInstance().dispatchCustomEvent(new PreparingEvent());
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // Every step below runs on the main thread. A call from another thread is re-posted there
        // with the same value.
        if (ThreadPools.isMainThread()) {
            ListenerStore.setAudible(isPlaying);
            updateNotification("onPlayStateChanged");
            updateWidget();
            EventBus.getDefault().post(ModeState.create(isPlaying, 1));
            sendPlayStateBroadcast(getCurrentMusic(), isPlaying);
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onPlayingChanged(isPlaying);
            }
        });
    }

    public void playPrevious() {
        if (Logger.DEBUG) {
            Log.d("VideoController", "previous");
        }
        ensureQueueLoaded();
        MediaItem current = getCurrentMusic();
        QueueResult result = activeQueue.previous();
        if (!isCurrent(current)) {
            if (result.isDataChanged()) {
                previousPending = true;
                recordPlayedPosition(getProgress(), "previous");
            }
            this.player.playItem(getCurrentMusic(), true);
            if (result.isDataChanged()) {
                handleQueueResult(result);
            }
        }
    }

    @Override
    public void onVideoSizeUpdate(int width, int height) {
        AudioController.getInstance().dispatchCustomEvent(IntRange.create(width, height));
    }

    @Override
    public void onProgressChanged(int current, int total) {
        // progress takes the total argument, and that same value is posted as an IndexBox and
        // passed to the record helper.
        this.progress = total;
        EventBus.getDefault().post(IndexBox.create(total));
        recordHelper.onProgress(total);
    }

    public void resumePlayer() {
        this.player.startAsync();
    }

    @Override
    public void onItemChanged(final CompleteInfo info) {
        // Resetting progress keeps the failed item's position from reaching a later record.
        this.progress = 0;


        MediaItem item = info.getMediaItem();
        if (!TextUtils.isEmpty(item.getTitle())) {
            // The error code picks the toast: 2 means it ended early, 1 means play failed, and any
            // other code except 5 gets the generic error text. An empty title skips the toast but
            // not the delayed advance.
            if (info.getError() == 2) {
                ToastUtils.showText(this.context, this.context.getString(StringRes.playEndedEarly, item.getTitle()));
            } else if (info.getError() == 5) {
                info.setError(5);
                // Code 5 shows no toast and does not advance. It only posts the error event 500 ms
                // later.
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MetaAndFlag(true, info));
                    }
                }, 500L);
                return;
            } else if (info.getError() == 1) {
                ToastUtils.showText(this.context, this.context.getString(StringRes.playFailed, item.getTitle()));
            } else {
                ToastUtils.showText(this.context, this.context.getString(StringRes.playError, item.getTitle()));
            }
        }
        // After 2 s under the key TAG_PLAY_NEXT, the failed item is recorded at 0. Surface type 1
        // posts the error event when the queue has at most one item and the mode count is not 0,
        // and advances otherwise. Type 3 advances only with more than one item or a mode count of
        // 0. Other types do nothing.
        MainTaskHandler.replaceDelayed("TAG_PLAY_NEXT", new Runnable() {
            @Override
            public void run() {
                recordPlayedPosition(0, "error");
                if (getPlayMode().getSurfaceType() == 1) {
                    if (getQueueSize() <= 1 && getQueueState().getCount() != 0) {
                        EventBus.getDefault().post(new MetaAndFlag(true, info));
                    } else {
                        playNextOnError(true);
                    }
                }
                if (getPlayMode().getSurfaceType() == 3 && (getQueueSize() > 1 || getQueueState().getCount() == 0)) {
                    playNextOnError(true);
                }
            }
        }, 2000L);
    }

    public QueueResult removeMusic(MediaItem item) {
        MediaItem current = getCurrentMusic();
        // Recording happens after the removal but before playItem, so the engine's current item,
        // the one being left, gets the position.
        QueueResult result = activeQueue.removeItem(item);
        if (result.isDataChanged()) {
            clearPreviousPending();
            clearStopAfterCurrent();
            recordPlayedPosition(getProgress(), "removeMusic");
            if (!isCurrent(current)) {
                // A new current item starts playing only if the engine was already prepared.
                this.player.playItem(getCurrentMusic(), isPlayerReady());
            }
            // An emptied queue stops with the service exit.
            if (this.activeQueue.size() == 0) {
                stopPlayback(true);
            }
        }
        handleQueueResult(result);
        return result;
    }

    @Override
    public void onBufferingPercent(int percent) {
        AudioController.getInstance().dispatchCustomEvent(BufferingEvent.of(percent));
    }

    public QueueResult removeMusicList(final List<MediaItem> items) {
        // Runs only on the main thread. From any other thread it re-posts itself and returns null,
        // so those callers get no result.
        if (ThreadPools.isMainThread()) {
            MediaItem prev = getCurrentMusic();
            QueueResult result = activeQueue.removeAllItems(items);
            if (result.isSucceed() && result.isQueueChanged() && activeQueue.size() == 0) {
                // Emptying the queue resets the render target to the default surface and stops
                // without the service exit.
                PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
                stopPlayback(false);
            }
            if (result.isDataChanged()) {
                clearPreviousPending();
                clearStopAfterCurrent();
                recordPlayedPosition(getProgress(), "removeMusic");
                // The new item is loaded only for a non-zero surface type and a real item, and it
                // keeps the current playing state. After the queue empties, getCurrentMusic gives
                // the -1 placeholder, so nothing is loaded.
                if (getPlayMode().getSurfaceType() != 0 && !isCurrent(prev) && getCurrentMusic().getId() != -1) {

                    player.playItem(getCurrentMusic(), isPlaying());
                }
            }
            handleQueueResult(result);
            // A result without a queue change still notifies queue listeners here.
            // handleQueueResult covers successful results that changed the queue.
            if (!result.isQueueChanged()) {
                notifyQueueChanged();
            }
            return result;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                removeMusicList(items);
            }
        });
        return null;
    }

    @Override
    public void onBufferingEnd() {
        AudioController.getInstance().dispatchCustomEvent(new PreparedEvent());
    }

    public void updateFloatingSize() {
        if (this.floatingHelper != null) {
            this.floatingHelper.updateLayoutSize();
        }
    }

    @Override
    public void onMediaItemChanged(final MediaItem item) {
        // A newly started item resumes progress from its stored play position. Its last-play time
        // is set to now before it is added to recent plays.
        this.progress = item.getPlayPosition();
        EventBus.getDefault().post(MediaItemSelection.create(item, true));
        item.setLastPlayTime(System.currentTimeMillis());
        recordHelper.recordRecentPlay(item);
    }

    public void releasePlayer() {
        this.player.releaseAsync();
    }

    public void setAudioOffset(float offset) {
        this.player.setAudioOffset(offset);
    }

    public void recordPlayedPosition(int playedPositionMs, final String playRecordState) {
        // Records against the engine's current item, not the queue's, which is why callers that
        // move the queue call this before playItem.
        recordHelper.recordPlayPosition(player.getCurrentItem(), playedPositionMs);
    }

    public void applyVolumeMode(boolean force) {
        // The maximum volume is applied when forced, or when the focus volume is not 0.
        if (force || !isStopped()) {
            applyMaxVolume();
        }
    }

    public void seekTo(int position) {
        this.player.seekAsync(position);
        updateNotification("seek");
    }

    public void clearStopAfterCurrent() {
        // Does nothing unless the flag is set. When it is set, SleepTimer is reset and a
        // timer-closed toast is shown.
        if (this.stopAfterCurrent) {
            this.stopAfterCurrent = false;
            SleepTimer.getInstance().reset();
            ToastUtils.show(this.context, StringRes.timerClosed);
        }
    }

    public void updateMusicRating(int rating) {
        // The rating is written to the engine, to the current queue item and to the database.
        this.player.setRating(rating);
        MediaItem item = getCurrentMusic();
        item.setRating(rating);
        MediaDataFacade.updateMediaItems(ListUtils.listOf(item));

    }

    public void applyMaxVolume() {
        // Both channels are raised to 1 and applied only while VolumeController reports its
        // default state.
        if (isVolumeDefault()) {
            VolumeController.getInstance().setLeft(1.0f, true);
            VolumeController.getInstance().setRight(1.0f, true);
            setVolumeGain(VolumeController.getInstance().getLeft(), VolumeController.getInstance().getRight());
        }
    }

    public void setDisplayMode(RenderTarget display, boolean attach) {
        // With attach false the engine keeps its target. Only the notification refresh and the
        // InfoHolder post happen.
        if (attach) {
            this.player.setAttachment(display);
        }
        updateNotification("setDisplay");
        EventBus.getDefault().post(InfoHolder.create(display));
    }

    public void setFavourite(boolean favourite) {
        MediaItem music = getCurrentMusic();
        music.setMarked(favourite);
        MediaDataFacade.updateMediaItems(ListUtils.listOf(music));

        this.player.setMarked(favourite);
    }

    public void clearQueueIfNeeded() {
        if (activeQueue != null && activeQueue.size() > 0) {
            activeQueue.clear();
        }
    }

    public void restoreSpeed() {
        // Applies the stored long-press speed option and announces it. Unlike setSpeed, it leaves
        // SpeedManager and settings untouched.
        float speed = SettingsManager.getInstance().getLongPressSpeedOption();
        this.player.setPlaybackSpeedAsync(speed);
        EventBus.getDefault().post(RatioBox.create(speed));
    }

    public void destroyFloating() {
        if (this.floatingHelper != null) {
            this.floatingHelper.hide();
        }
    }

    public void setRangeEnd(int end) {
        this.rangeEnd = end;
    }

    public boolean toggleFavourite(MediaItem item) {
        // A null item or the placeholder id -1 shows an invalid-media toast and returns false
        // without changing anything.
        if (item == null || item.getId() == -1) {
            ToastUtils.show(this.context, StringRes.invalidMedia);
            return false;
        }
        // The flag is flipped first, and its new value decides whether the item is added to set 3
        // or updated in it. The same flag is then copied onto every matching queue entry.
        item.setFavourite(!item.isFavourite());
        if (item.isFavourite()) {
            MediaDataFacade.addItemToSet(item.getId(), 3);
        } else {
            MediaDataFacade.updateMediaItemsSet(3, MediaListUtils.singletonList(item));
        }
        updateQueueItem(item, new PlayQueue.ItemReplacer<MediaItem>() {
            @Override
            public void accept(MediaItem target, MediaItem source) {
                target.setFavourite(source.isFavourite());
            }
        });
        notifyQueueChanged();
        return true;
    }

    public void setRangeStart(int start) {
        this.rangeStart = start;
    }

    public void setMusic(List<MediaItem> items, int index) {
        // setMusic and setMusicList both end in setMusicQueue with preserveStop false, so loading
        // a list this way clears stop-after-current.
        setMusicList(items, index, true);
    }

    public AudioEffect2 getQueueState() {
        return this.activeQueue.getMode();
    }

    public void setMusicList(List<MediaItem> items, int index, boolean play) {
        setMusicQueue(items, index, play, false);
    }

    /** 0 turns the audio off; otherwise selects the player's track id (AudioTrackInfo.getTrackId). */
    public void selectAudioTrack(int trackId) {
        player.selectAudioTrackAsync(trackId);
    }

    public AudioTrackInfo getPlayerInfo() {
        return player.getTrackManager();
    }

    public void setMusicQueue(final List<MediaItem> items, final int index, final boolean play, final boolean preserveStop) {
        if (ThreadPools.isMainThread()) {
            QueueResult result;
            // A null list keeps the queue and moves the cursor to index. A list replaces the queue
            // and starts at index. Only a change of current item records the old position and
            // hands the new one to the engine, and play decides whether it starts.
            if (items == null) {
                result = activeQueue.jumpTo(index);
            } else {
                result = activeQueue.replaceAllAt(items, index);
            }
            if (result.isDataChanged()) {
                recordPlayedPosition(this.progress, "setMusic");
                clearPreviousPending();
                if (!preserveStop) {
                    clearStopAfterCurrent();
                }

                player.playItem(getCurrentMusic(), play);
            }
            handleQueueResult(result);
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The re-posted call passes preserveStop through, so other threads get the same
                // stop-after handling as the main thread.
                setMusicQueue(items, index, play, preserveStop);
            }
        });
    }

    public MediaItem getCurrentMusic() {
        // An empty queue gives a placeholder; see getDefaultItemId.
        MediaItem current = activeQueue.getCurrent();
        // An empty queue gives a placeholder video item rather than null, so callers can
        // dereference it; its id -1 marks it as the placeholder.
        if (current == null) {
            current = MediaItem.createEmpty(1);
            current.setId(getDefaultItemId());
        }
        return current;
    }

    public void setMusicWithItem(List<MediaItem> items, MediaItem current) {
        setMusicAtItem(items, current, true);
    }

    public List<MediaItem> getQueueCopy(boolean reference) {
        // With reference true the caller gets activeQueue.getItems() as is. With false it gets a
        // new ArrayList snapshot of it.
        return reference ? activeQueue.getItems() : new ArrayList(activeQueue.getItems());
    }

    public void setMusicAtItem(List<MediaItem> queue, MediaItem current, boolean play) {
        // The index is looked up in the new list when one is given, and in the current queue
        // otherwise. 0 is passed as the fallback index.
        List<MediaItem> activeList = queue != null ? queue : activeQueue.getItems();
        this.setMusicList(queue, MediaListUtils.indexOfOr(activeList, current, 0), play);
    }

    public int getQueueIndex() {
        return activeQueue.getCursor();
    }

    public void setPlayingState(boolean playing) {
        // true, the path setMute(true) takes, sets both channels to 0. false first restores an
        // audible focus volume if it was 0, then raises the channels to 1 when at default.
        if (playing) {
            resetVolume();
            return;
        }
        if (isStopped()) {
            AudioFocusHelper.getInstance().ensureAudibleVolume();
        }
        applyMaxVolume();
    }

    public int getProgress() {
        return this.progress;
    }

    public void setLastTag(String tag) {
        this.lastTag = tag;
    }

    /** Name of the playlist the queue came from, kept across the player's recreation. */
    public String getPlaylistName() {
        return this.playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    // Names the full video player (music VideoPlayActivity) calls.

    public void playPause() {
        togglePlayPause();
    }

    public void play() {
        resumePlayback();
    }

    public void showFloatingWindow(boolean showOnFloat) {
        showFloating(showOnFloat);
    }

    public MediaItem getCurrentItem() {
        return getCurrentMusic();
    }

    public List<MediaItem> getItemList(boolean reference) {
        return getQueueCopy(reference);
    }

    /** The queue cursor. */
    public int getCurrentIndex() {
        return getQueueIndex();
    }

    /** Stores the played position under the tag (the resume point). */
    public void seekTo(int position, String tag) {
        recordPlayedPosition(position, tag);
    }

    public RenderTarget getSurfaceTarget() {
        return getPlayMode();
    }

    public void setQueue(List<MediaItem> items, int index) {
        setMusic(items, index);
    }

    public void stop() {
        // stop keeps the service alive because it passes closeAfter false.
        stopPlayback(false);
    }

    public void release() {
        releasePlayer();
    }

    public void reset() {
        // Empties the queue only. The engine is neither stopped nor released.
        clearQueueIfNeeded();
    }

    public void setMute(boolean mute) {
        setPlayingState(mute);
    }

    /** The progress is pushed to the video controls while the video surface is the target. */
    public boolean needsProgressSync() {
        return getPlayMode().getSurfaceType() == 1;
    }
}
