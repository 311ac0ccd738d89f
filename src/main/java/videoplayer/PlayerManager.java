/*
 * Keeps the app-wide video playlist and the index of the entry being played, and drives a
 * PlaybackController with them. The single instance registers itself as the controller's listener,
 * so error, completion, position and playing-state callbacks come back here. Playlist and index
 * changes happen on the main thread: methods called from other threads re-post themselves through
 * MainThreadExecutor via small private deferred wrappers. Moving through the list saves the
 * leaving entry's position with updateProgress, sets lastPosition from the new entry's stored
 * start time and plays it. State changes go out as EventBus events, and the last block of methods
 * gives second names that forward to the first.
 */
package videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.service.VideoPlayService;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.floatwindow.FloatWindowController;
import app.res.StringIds2;
import playback.PlaybackController;
import playback.PlayMode;
import playback.PlayModes;
import playback.PlayerError;
import playback.PlayerListener;
import events.ErrorEvent;
import events.ExitEvent;
import events.PlayModeEvent;
import events.PlayerEvent;
import events.PlayingEvent;
import events.PositionEvent;
import events.ScreenEvent;
import events.SpeedEvent;
import events.VideoChangeEvent;
import state.PlaybackState;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import util.AppContext;
import util.FileUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

public class PlayerManager implements PlayerListener {
    @SuppressLint("StaticFieldLeak")
    private static PlayerManager instance;

    /**
     * Application context from AppContext, used for toasts, string lookups and service actions.
     */
    private final Context context;
    private final List<ImageEntity> playlist;
    private final PlaybackController controller;
    /**
     * Position in the playlist. It may be -1 or stale after removals, and getCurrentEntity clamps
     * it to 0 when it is out of range.
     */
    private int index;
    private FloatWindowController player;
    /**
     * Last known position in ms, updated by position events and set to an entry's start time on a
     * track change. getCurrentPosition asks the controller only when this is negative.
     */
    private int lastPosition;
    /**
     * Plays the current entry again. stopPlayback removes any pending posting of it, so it cannot
     * restart playback after a stop.
     */
    private final Runnable refreshTask = this::playCurrent;
    /**
     * Set from outside through setPaused. onError uses it to choose between a toast with auto-skip
     * and a plain ErrorEvent.
     */
    private boolean paused;
    private boolean muted;

    private PlayerManager() {
        playlist = new ArrayList<>();
        controller = new PlaybackController();
        // Registering here makes this instance receive every PlayerListener callback of the
        // controller.
        controller.register(this);
        context = AppContext.getInstance().getContext();
    }

    /**
     * Each deferred wrapper runs on the main thread and re-enters its public method, which then
     * passes its thread check and does the work.
     */
    private void setPlayingDeferred(boolean playing) {
        setPlaying(playing);
    }

    private void updateDeferred(ImageEntity first, ImageEntity second) {
        removeEntities(first, second);
    }

    /**
     * Passed to controller.close in stopAndExit as the callback that shuts the player service.
     */
    private void exitVideoService() {
        VideoPlayService.sendAction(context, "opraton_action_exit");
    }

    private void setListDeferred(List list, ImageEntity entity, int defaultPlayType) {
        setPlayListAndShow(list, entity, defaultPlayType);
    }

    private void updateEntityDeferred(ImageEntity entity) {
        updateEntityInfo(entity);
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Wraps to the first entry after the last: with 3 entries, index 2 becomes 3 and is reset to
     * 0. The old entry's position is saved before index moves.
     */
    public void playNext() {
        paused = false;
        updateProgress(getCurrentPosition());
        index++;
        if (index >= playlist.size()) index = 0;
        ImageEntity entity = getCurrentEntity();
        lastPosition = entity.getStartTime();
        controller.playEntity(entity, 1);
        postPlayEvent();
    }

    public void postPlayEvent() {
        EventBus.getDefault().post(new VideoChangeEvent());
    }

    /**
     * Also cancels the "next" task that onError may have scheduled, so a stopped player is not
     * advanced two seconds later.
     */
    public void stopPlayback() {
        MainThreadExecutor.getInstance().remove(refreshTask);
        MainTaskHandler.cancel("next");
        controller.stop();
    }

    /**
     * An empty data path, including the placeholder returned for an empty playlist, only shows a
     * toast. When the controller is active on this same entry it resumes instead of reopening the
     * file.
     */
    public void playCurrent() {
        ImageEntity entity = getCurrentEntity();
        if (TextUtils.isEmpty(entity.getDataPath())) {
            ToastUtils.showToast(context, StringIds2.videoPlayError);
            return;
        }
        if (controller.isActive() && entity.equals(controller.getActiveEntity())) {
            controller.resume();
        } else {
            controller.playEntity(entity, 1);
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            stopPlayback();
        } else {
            playCurrent();
        }
    }

    public void playPrevious() {
        paused = false;
        updateProgress(getCurrentPosition());
        index--;
        if (index < 0) index = playlist.size() - 1;
        ImageEntity entity = getCurrentEntity();
        lastPosition = entity.getStartTime();
        controller.playEntity(entity, 1);
        postPlayEvent();
    }

    /** A video was deleted or moved: copy (its old state) and entity leave the playlist. */
    public void updateEntity(ImageEntity copy, ImageEntity entity) {
        removeEntities(copy, entity);
    }

    /**
     * Both entities must be non-null and the first must not be an image. Off the main thread the
     * call is re-posted. The current entry is read before removal so that a removed playing entry
     * is still recognised.
     */
    public void removeEntities(ImageEntity first, ImageEntity second) {
        if (first == null || first.isImage() || second == null) return;
        if (ThreadPools.isMainThread()) {
            ImageEntity current = getCurrentEntity();
            // The non-short-circuit | makes both removes run even when the first succeeds. Index
            // keeps its number after removal. With [A,B,C] at index 1, removing B plays C.
            // Removing C at index 2 leaves the index out of range, so getCurrentEntity falls back
            // to A.
            if (playlist != null && playlist.remove(first) | playlist.remove(second)) {
                if (isPlaying()) {
                    // If the removed entries were not the one playing, playback is left alone.
                    if (!current.equals(first) && !current.equals(second)) return;
                    if (playlist.isEmpty()) {
                        stopAndExit();
                        return;
                    }
                    playCurrent();
                    postPlayEvent();
                }
            }
        } else {
            MainThreadExecutor.getInstance().execute(() -> updateDeferred(first, second));
        }

    }

    /**
     * A position within 1000 ms of the end stores the full duration: with duration 60000, position
     * 59500 saves 60000 while 30000 saves 30000. The database write runs on the IO executor, into
     * the privacy store or the main database by the entry's flag, and is followed by a DataEvent.
     */
    public void updateProgress(int position) {
        ImageEntity entity = getCurrentEntity();
        if (entity == null) return;
        entity.setStartTime(Math.abs(entity.getDuration() - position) < 1000 ? (int) entity.getDuration() : position);
        ThreadPools.getIoExecutor().execute(() -> {
            if (entity.isInPrivacy()) {
                HideDbManager.getInstance().updateVideoStartTime(entity);
            } else {
                ImageDatabase.getInstance().updateVideoStart(entity);
            }
            EventBus.getDefault().post(DataEvent.of(0));
        });
    }

    public void seekTo(int position) {
        controller.seekTo(position);
    }

    /** Auto next on: the list plays on after a video (PlayModes.defaultMode); off: it stops after it. */
    public void setAutoNext(boolean autoNext) {
        setPlayMode(autoNext ? PlayModes.defaultMode() : PlayModes.fallbackMode());
    }

    /**
     * After the controller's mode changes, the notification is refreshed with force, so the
     * service check cannot skip it.
     */
    public void setPlayMode(PlayMode mode) {
        controller.setPlayMode(mode);
        updateNotification(true);
        EventBus.getDefault().post(PlayModeEvent.of(mode));
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Both channels get 0 or 1, and the flag is kept for isMuted. setMutedEffects below changes
     * only the effect volume and leaves this flag alone.
     */
    public void setMuted(boolean mute) {
        muted = mute;
        float value = mute ? 0 : 1f;
        controller.setVolume(value, value);
    }

    public void setMutedEffects(boolean mute) {
        float value = mute ? 0 : 1f;
        controller.setEffectVolume(value, value);
    }

    /**
     * The new speed also goes to listeners and into PlaybackState.
     */
    public void setPlaybackSpeed(float speed) {
        controller.setSpeed(speed);
        EventBus.getDefault().post(SpeedEvent.of(speed));
        PlaybackState.getInstance().setSpeed(speed);
    }

    /**
     * The float window controller is created once and reused. release dismisses it but keeps the
     * reference for the next show.
     */
    public void showFloatWindow() {
        if (player == null) {
            player = new FloatWindowController();
        }
        player.show();
    }

    /**
     * The pending auto-skip is cancelled and the position saved before the controller closes. The
     * service exit action is sent from close's callback.
     */
    public void stopAndExit() {
        MainTaskHandler.cancel("next");
        updateProgress(getCurrentPosition());
        controller.close(false, this::exitVideoService);
    }

    public void updateNotification(boolean force) {
        // Without force, nothing happens unless the service runs. Mode types 0, 1 and 2 tell a
        // running service to exit, and any other type updates its notification.
        if (!force && !VideoPlayService.isRunning()) return;
        int mode = getPlayMode().getType();
        if (mode != 1 && mode != 0 && mode != 2) {
            VideoPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
        } else if (VideoPlayService.isRunning()) {
            VideoPlayService.sendAction(context, "opraton_action_exit");
        }
    }

    public <K extends ImageEntity> void setPlayListAndShow(List<K> list, K entity, int defaultPlayType) {
        // Off the main thread the call is re-posted, so the playlist is only filled on the main
        // thread.
        if (isMainThread()) {
            playlist.clear();
            playlist.addAll(list);
            // indexOf gives -1 when the entity is not in the list; getCurrentEntity then resets
            // index to 0 and the first entry plays.
            index = list.indexOf(entity);
            // A play mode of type 4 is replaced with the default mode whenever a non-empty list is
            // loaded.
            if (!list.isEmpty() && PlayerManager.getInstance().getPlayMode().getType() == 4) {
                setPlayMode(PlayModes.defaultMode());
            }
            controller.playEntity(getCurrentEntity(), defaultPlayType);
            postPlayEvent();
        } else {
            MainThreadExecutor.getInstance().execute(() -> setListDeferred(list, entity, defaultPlayType));
        }
    }

    /** (gallery-app) The video's subtitle settings changed: the playlist copy takes them over. */
    public void setVideo(ImageEntity entity) {
        updateEntityInfo(entity);
    }

    public void updateEntityInfo(ImageEntity entity) {
        // Entries are matched with equals, and only subtitle path, offset and position are copied
        // onto the stored entry. An entity not in the list is ignored.
        if (ThreadPools.isMainThread()) {
            int index = playlist.indexOf(entity);
            if (index >= 0) {
                ImageEntity imageEntity = playlist.get(index);
                imageEntity.setSubtitlePath(entity.getSubtitlePath());
                imageEntity.setSubtitleOffset(entity.getSubtitleOffset());
                imageEntity.setSubtitlePosition(entity.getSubtitlePosition());
            }
        } else {
            MainThreadExecutor.getInstance().execute(() -> updateEntityDeferred(entity));
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // Whatever thread the controller reports from, the notification refresh and the
        // PlayingEvent happen on the main thread.
        if (ThreadPools.isMainThread()) {
            updateNotification(true);
            EventBus.getDefault().post(PlayingEvent.of(playing));
        } else {
            MainThreadExecutor.getInstance().execute(() -> setPlayingDeferred(playing));
        }
    }

    @Override
    public void playNextOrSkip() {
        // The loop type from VideoSettings decides what follows the end of a video. The finished
        // entry is first saved at its full duration.
        int loopMode = VideoSettings.getInstance().getLoopType();
        updateProgress((int) getCurrentEntity().getDuration());
        // Loop type 0 reopens the same entry with play type 0, seeks to 0 and posts an ExitEvent.
        if (loopMode == 0) {
            lastPosition = 0;
            controller.playEntity(getCurrentEntity(), 0);
            controller.seekTo(0);
            EventBus.getDefault().post(new ExitEvent());
        } else {
            int mode = getPlayMode().getType();
            // Play mode type 0 stops here. Loop type 2 advances with wrap-around, and any other
            // loop type reopens the current entry from its stored start time.
            if (mode == 0) {
                return;
            }
            if (loopMode == 2) {
                index++;
                if (index >= playlist.size()) index = 0;
            }
            ImageEntity entity = getCurrentEntity();
            lastPosition = entity.getStartTime();
            controller.playEntity(entity, 1);
        }
    }

    @Override
    public void postEvent(PlayerEvent e) {
        EventBus.getDefault().post(e);
    }

    @Override
    public void onEvent(PositionEvent e) {
        lastPosition = e.getPosition();
        EventBus.getDefault().post(e);
        PlaybackState.getInstance().setPosition(e.getPosition());
    }

    @Override
    public void onError(PlayerError e) {
        // The entry's saved start time is reset to 0. When not paused, a toast names the failed
        // file. With a play mode other than type 0 and loop type 2, the next entry is scheduled
        // 2000 ms later under the tag "next", and that path returns without resetting the
        // controller.
        updateProgress(0);
        lastPosition = 0;
        if (!paused) {
            ImageEntity entity = getCurrentEntity();
            ToastUtils.showToast(context, context.getString(StringIds2.videoPlayError, FileUtils.getFileName(entity.getDataPath())));
            if (getPlayMode().getType() != 0 && VideoSettings.getInstance().getLoopType() == 2) {
                MainTaskHandler.postDelayed("next", this::playNext, 2000L);
                return;
            }
        } else {
            EventBus.getDefault().post(new ErrorEvent());
        }
        // Category 1 with code -19 or -38 returns without a reset, and code Integer.MIN_VALUE
        // marks the controller ready before the reset.
        if (e.getCategory() == 1) {
            if(e.getCode() == -19 || e.getCode() == -38)
                return;
            if (e.getCode() == Integer.MIN_VALUE) {
                controller.ready = true;
            }
        }
        controller.reset();
    }

    @Override
    public void postScreenEvent(boolean fullScreen) {
        EventBus.getDefault().post(ScreenEvent.of(fullScreen));
    }

    public void release() {
        if (player != null) {
            player.dismiss();
        }
    }

    public int getCurrentPosition() {
        // lastPosition wins whenever it is 0 or more.
        return lastPosition >= 0 ? lastPosition : controller.getPosition();
    }

    /**
     * An empty playlist yields a fresh placeholder with an empty data path rather than null, which
     * playCurrent checks for. An out-of-range index is reset to 0 here, so this getter can change
     * index.
     */
    public ImageEntity getCurrentEntity() {
        if (playlist == null || playlist.isEmpty()) {
            ImageEntity entity = new ImageEntity();
            entity.setDataPath("");
            return entity;
        }
        if (index < 0 || index >= playlist.size()) index = 0;
        return playlist.get(index);
    }

    public PlayMode getPlayMode() {
        PlayMode mode = controller.getPlayMode();
        // A null controller mode falls back to PlayModes.fallbackMode, so callers can call getType
        // without a null check.
        return mode != null ? mode : PlayModes.fallbackMode();
    }

    public boolean isReady() {
        return controller.ready;
    }

    public int getPlaylistSize() {
        return playlist.size();
    }

    public float getPlaybackSpeed() {
        float speed = controller.getSpeed();
        // A negative controller speed is reported as 1.
        return speed < 0 ? 1 : speed;
    }

    public int getLoopType() {
        return controller.getLoopType();
    }

    public int getResumeType() {
        return controller.getResumeType();
    }

    public boolean isMainThread() {
        // Compares against the main Looper's thread. The other thread checks in this class use
        // ThreadPools.isMainThread for the same test.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public boolean isBuffering() {
        return controller.isBuffering();
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    public boolean isSeeking() {
        return controller.isSeeking();
    }
    // ---- the names the gallery player screens use ----

    /** The play mode (getType(): 1 plays in the player screen, 0/1/2 need no service). */
    public PlayMode getPlayerState() {
        return getPlayMode();
    }

    public ImageEntity getCurrentVideo() {
        return getCurrentEntity();
    }

    /** The playback position in ms. */
    public int getPosition() {
        return getCurrentPosition();
    }

    public float getSpeed() {
        return getPlaybackSpeed();
    }

    public boolean isMediaPrepared() {
        return isReady();
    }

    public boolean isMuted() {
        return muted;
    }

    public void play() {
        playCurrent();
    }

    public void resume() {
        playCurrent();
    }

    /**
     * Maps to stopPlayback, which also cancels a pending auto-skip.
     */
    public void pause() {
        stopPlayback();
    }

    /** Leaves the player: the position is saved and the player service closes. */
    public void stop() {
        stopAndExit();
    }

    public <K extends ImageEntity> void play(List<K> list, K entity, int defaultPlayType) {
        setPlayListAndShow(list, entity, defaultPlayType);
    }

    public <K extends ImageEntity> void setPlaylist(List<K> list, K entity, int defaultPlayType) {
        setPlayListAndShow(list, entity, defaultPlayType);
    }

    public void startFloatWindow() {
        showFloatWindow();
    }
}
