/*
 * Wraps a PlayerEngine so that most engine commands run on a PriorityThreadPool, mostly under a
 * shared ReentrantLock, while results reach the listener on the main thread as PlayerHandler
 * messages. Public calls first update PlaybackState on the caller's thread (seek target, current
 * item, render target) and then queue a prioritized task. Engine callbacks arrive through
 * PlayerEventListener and are dropped unless they concern the current item. FadeAnimator carries
 * out play and pause: applyGapless fades in once audio focus is granted, and refreshPlaybackState
 * fades out. While the engine reports ready, PlayerHandler runs a Timer that posts progress.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.concurrent.MainTaskHandler;
import app.music.util.MusicPreferences;
import app.playback.AudioFocusHelper;
import app.playback.FadeAnimator;
import app.playback.MediaListUtils;
import app.priority.PriorityRunnable;
import app.priority.PriorityThreadPool;
import app.state3.IndexBox;
import app.state3.IntBox;
import app.util.BitFlagUtil;
import util.Logger;
import util.StringUtils;
import app.util.ThrowableUtil;
import app.audio.effect.VolumeController;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeAnimator.FadeListener, PlayerEventListener {
    /**
     * Message codes sent to PlayerHandler; handleMessage has a case for each one.
     */
    private static final int HANDLER_CHANGE_STATE = 1;
    private static final int HANDLER_BUFFER_STATE = 2;
    private static final int HANDLER_TIME_UPDATE = 3;
    private static final int HANDLER_PLAY_COMPLETE = 4;
    private static final int HANDLER_BUFFER_START = 5;
    private static final int HANDLER_UPDATE_SPEED = 6;

    /**
     * Not final because playItem can swap in a new lock. Each task therefore copies the current
     * lock into a local before it is queued, and unlocks the same instance it locked.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Read and written without the lock. A cached position of -1 makes getCurrentPosition fall
     * back to the engine.
     */
    private final PlaybackState playbackState = new PlaybackState();
    private final PlayerHandler handler = new PlayerHandler(this);
    private final PlayerEngine engine = new MediaPlayerCore();
    private final PriorityThreadPool executor;
    private final FadeAnimator controller;

    /**
     * Applies the saved pitch and speed, and either the custom left/right volume or 1f on both
     * channels, before any item is loaded. Fade-out follows the volume-fade preference, and
     * fade-in follows gapless_playback, which defaults to true.
     */
    public BassPlayer() {
        engine.setCallback(this);
        engine.setGain(MusicPreferences.getInstance().getPlayPitch(),
                MusicPreferences.getInstance().getPlaySpeed());
        // 设置播放声音
        float leftvolume, rightvolume;
        if (VolumeController.getInstance().isCustomVolume()) {
            leftvolume = VolumeController.getInstance().getLeftVolume();
            rightvolume = VolumeController.getInstance().getRightVolume();
        } else {
            leftvolume = 1f;
            rightvolume = 1f;
        }
        engine.setVolume(leftvolume, rightvolume);
        executor = new PriorityThreadPool();
        controller = new FadeAnimator(this);
        controller.setFadeOutEnabled(MusicPreferences.getInstance().isVolumeFade());
        controller.setFadeInEnabled(MusicPreferences.getInstance().getBoolean("gapless_playback", true));
    }

    /**
     * Pauses output: an audio item fades out at once through fadeOutNow, and any other item uses
     * fadeOut.
     */
    private void refreshPlaybackState() {
        MediaItem mediaItem = playbackState.getMediaItem();
        if (mediaItem != null && mediaItem.isAudio()) {
            controller.fadeOutNow();
        } else {
            controller.fadeOut();
        }
    }

    /**
     * Output starts only if audio focus is granted; otherwise the player fades out. hasOther is
     * passed to FadeAnimator.fade, and for a non-audio item the controller is then reset.
     */
    private void applyGapless(boolean hasOther) {
        if (AudioFocusHelper.getInstance().requestFocus()) {
            controller.fade(hasOther);
            MediaItem mediaItem = playbackState.getMediaItem();
            if (mediaItem != null && mediaItem.isAudio()) {
                controller.fade(hasOther);
            } else {
                controller.reset();
            }
        } else {
            controller.fadeOut();
        }
    }

    /*************************************************** 播放控制 ******************************************************/

    /**
     * 移动到指定位置
     *
     * @param msec     位置
     * @param autoPlay 是否让播放器处于播放状态
     */
    public void seekTo(final int msec, boolean autoPlay) {
        if (autoPlay) {
            engine.setAutoPlay(true);
        }
        // The target is cached at once, so getCurrentPosition reports msec while the seek is
        // queued or running; onSeekComplete sets it back to -1.
        playbackState.setPosition(msec);
        final ReentrantLock lock = this.lock;
        executor.execute(new PriorityRunnable(16) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    engine.seekTo(msec);
                    // arg1 carries the position and arg2 the duration; the handler forwards only
                    // arg1 as progress.
                    handler.obtainMessage(HANDLER_TIME_UPDATE, getCurrentPosition(), getDuration()).sendToTarget();
                } catch (Exception error) {
                    // On failure the cached target is dropped and the state is re-read and sent to
                    // the listener.
                    playbackState.setPosition(-1);
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    Logger.error("BassPlayer2", error);
                } finally {
                    lock.unlock();
                }
                // Runs after the lock is released, so the focus request and fade do not hold the
                // engine lock.
                if (autoPlay) {
                    applyGapless(false);
                }
            }
        });
    }

    public void playItem(final MediaItem item, int playFlag) {
        // Switches PlaybackRouter to the item's media type first; setMode there can stop the other
        // controller.
        PlaybackRouter.getInstance().setMode(item.getMediaType());
        MainTaskHandler.cancel("TAG_PLAY_NEXT");
        engine.setGain(MusicPreferences.getInstance().getPlayPitch(), MusicPreferences.getInstance().getPlaySpeed());// 设置播放速度和音调
        final int flag = playFlag;
        // differ is true when MediaListUtils.isSameMedia rejects the pair. It decides both the
        // state update below and whether the task must reload.
        final boolean differ = !MediaListUtils.isSameMedia(playbackState.getMediaItem(), item);
        if (differ) {
            MediaItem currentItem = playbackState.getMediaItem();
            // When leaving an item whose id is -7 and the pool is idle, the pool is shut down, the
            // engine is released and a fresh lock is installed for later tasks.
            if (currentItem != null && currentItem.getId() == -7) {
                if (executor.isIdle()) {
                    executor.shutdown();
                    lock = new ReentrantLock();
                    engine.release();
                }
            }
        }
        if (differ) {
            playbackState.setMediaItem(item);
            // Publishes position 0 and the item's duration right away, so the UI resets before
            // loading finishes.
            handler.obtainMessage(HANDLER_TIME_UPDATE, 0, item.getDuration()).sendToTarget();
        }
        // A null or empty path is never loaded. The item is still stored as current, and
        // stop(true, null) pauses and rewinds.
        if (TextUtils.isEmpty(item.getPath())) {
            stop(true, null);
            return;
        }
        // Resets the saved progress for this item id to 0.
        MusicPreferences.getInstance().setMusicProgress(item.getId(), 0);
        final ReentrantLock lock = this.lock;
        executor.execute(new PriorityRunnable(64) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    // 解析播放标志位
                    boolean reset = BitFlagUtil.hasFlag(flag, 4);
                    boolean forcePlay = BitFlagUtil.hasFlag(flag, 1);
                    final boolean forceSeekTo0 = BitFlagUtil.hasFlag(flag, 8);
                    final boolean pause = BitFlagUtil.hasFlag(flag, 2);
                    BitFlagUtil.hasFlag(flag, 16);
                    int state = engine.getState();
                    boolean load = false, pausedWhilePlaying = false;
                    // Fast path: no reset, the same item, and engine state 2. Nothing is reloaded;
                    // the code only decides whether to play or pause.
                    if (!reset && !differ && state == 2) {
                        if (StringUtils.isSameItem(item, playbackState.getMediaItem())) {
                            playbackState.setReady(false);
                        }
                        // With bit 2 the current state is flipped: if playing, pausedWhilePlaying
                        // pauses it; if not, load starts it.
                        if (pause) {
                            pausedWhilePlaying = engine.isPlaying();
                            load = !pausedWhilePlaying;
                        } else if (forcePlay) {
                            load = true;
                            pausedWhilePlaying = false;
                        } else {
                            // Neither bit 2 nor bit 1 is set: the item is paused.
                            load = false;
                            pausedWhilePlaying = true;
                        }
                        engine.setAutoPlay(load);
                    } else {
                        // Any other case reloads, with auto-play requested when bit 1 or bit 2 is
                        // set. Playback starts only if the load leaves state 2 and bit 8 is clear;
                        // otherwise only a state message is sent.
                        engine.setAutoPlay(forcePlay || pause);
                        engine.load(item, forceSeekTo0, differ);
                        int afterLoadState = engine.getState();
                        if (!forceSeekTo0 && afterLoadState == 2) {
                            load = forcePlay || pause;
                            pausedWhilePlaying = false;
                        } else {
                            load = false;
                        }
                    }

                    if (load) {
                        // hasOther is false only on the fast path and true after a reload. For
                        // example, flag 1 with a new item gives applyGapless(true).
                        applyGapless(!reset && !differ ? false : true);
                    } else if (pausedWhilePlaying) {
                        refreshPlaybackState();
                    } else { // 更新播放状态
                        // Neither play nor pause was chosen, so the listener just gets the current
                        // state.
                        handler.obtainMessage(HANDLER_CHANGE_STATE).sendToTarget();
                    }
                } catch (Exception e) {
                    Logger.error("BassPlayer2", e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * 设置播放界面
     */
    public void setDisplay(final RenderTarget renderTarget) {
        // Cached on the caller's thread. The task reads it back under the lock, so each queued
        // task applies whatever target is current when it runs.
        playbackState.setTarget(renderTarget);
        final ReentrantLock lock = this.lock;
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    engine.setDisplay(playbackState.getTarget());
                } catch (Exception error) {
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    if (Logger.DEBUG) Log.e("BassPlayer", "setDisplay failed:" + ThrowableUtil.describe(error));
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setListener(PlayerController controller) {
        handler.setListener(controller);
    }

    /**
     * 设置音量
     *
     * @param volumeLeft  左声道
     * @param volumeRight 右声道
     */
    public void setVolume(final float volumeLeft, final float volumeRight, final boolean restore) {
        // Not run under the lock. With restore set, the engine call is bracketed by
        // beginVolumeChange and endVolumeChange on VolumeController.
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void onRun() {
                if (restore) VolumeController.getInstance().beginVolumeChange();
                engine.setVolume(volumeLeft, volumeRight);
                if (restore) VolumeController.getInstance().endVolumeChange();
            }
        });
    }

    public void stop(final boolean isStop, final Runnable preparedRunnable) {
        if (Logger.DEBUG) Log.v("BassPlayer2", "stop");
        // Caller-side state is reset first; the engine work follows in the task.
        playbackState.clearPosition();
        engine.setAutoPlay(false);
        final ReentrantLock lock = this.lock;
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    // A state message is sent only when pause() returns true, and only then does
                    // isStop rewind to 0. preparedRunnable is posted to the main thread unless an
                    // exception is thrown first.
                    if (engine.pause()) {
                        handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                        if (isStop) {
                            engine.seekTo(0);
                        }
                    }
                    if (preparedRunnable != null) {
                        handler.post(preparedRunnable);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    Logger.error("BassPlayer2", e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    @Override
    public void onStart() {
        if (Logger.DEBUG) Log.e("BassPlayer2", "play");
        final ReentrantLock lock = this.lock;
        // Queues a play command. A state message follows only when engine.play() returns true, and
        // the cached seek position is cleared after the lock is released.
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    if (engine.play()) {
                        handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    }
                } catch (Exception e) {
                    Logger.error("BassPlayer2", e);
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                } finally {
                    lock.unlock();
                    playbackState.clearPosition();
                }
            }
        });
    }

    @Override
    public void onSeekComplete(final MediaItem mi) {
        // Ignores events for any other item, so a previously loaded item cannot move the progress.
        if (StringUtils.isSameItem(mi, playbackState.getMediaItem())) {
            // Dropping the cached target makes getCurrentPosition read the engine again.
            playbackState.setPosition(-1);
            handler.obtainMessage(HANDLER_TIME_UPDATE, engine.getPosition(), engine.getDuration()).sendToTarget();
        }

    }

    @Override
    public void onPlaybackStateChanged(MediaItem mediaItem, int state) {
        if (Logger.DEBUG)
            Log.v(getClass().getSimpleName(), "onPlayCompleted:" + mediaItem.getPath() + " error:" + state);

        if (StringUtils.isSameItem(mediaItem, playbackState.getMediaItem())) {
            // A non-zero state clears the pending flag. Progress is then pinned to the end by
            // sending the duration as both values, and completion is reported with
            // engine.isReady() as playingWhenComplete.
            if (state != 0) {
                playbackState.setPending(false);
            }
            handler.obtainMessage(HANDLER_TIME_UPDATE, mediaItem.getDuration(), mediaItem.getDuration()).sendToTarget();
            handler.obtainMessage(HANDLER_PLAY_COMPLETE, CompleteInfo.create(mediaItem, engine.isReady(), state)).sendToTarget();
        }
    }

    @Override
    public void onEnd() {
        if (Logger.DEBUG) Log.e("BassPlayer2", "pause");
        final ReentrantLock lock = this.lock;
        // Queues a pause. Unlike stop, it sends the state message whether or not pause() reports a
        // change.
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    engine.pause();
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                } catch (Exception e) {
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    Logger.error("BassPlayer2", e);
                } finally {
                    lock.unlock();
                    playbackState.clearPosition();
                }
            }
        });
    }

    @Override
    public void onPrepareStarted(final MediaItem mediaItem, int state, int duration) {
        if (StringUtils.isSameItem(mediaItem, playbackState.getMediaItem())) {
            // State 2 records the duration. The state is forwarded as arg1, and the handler
            // reports the item as prepared only when it equals 1.
            if (state == 2) {
                playbackState.setDuration(duration);
                playbackState.setReady(false);
            }
            handler.obtainMessage(HANDLER_BUFFER_START, state, 0, mediaItem).sendToTarget();
        }
    }

    @Override
    public void onBufferingUpdate(MediaItem mc, int percent) {
        if (StringUtils.isSameItem(mc, playbackState.getMediaItem())) {
            handler.obtainMessage(HANDLER_BUFFER_STATE, percent, 0).sendToTarget();
            playbackState.setReady(false);
        }
    }

    @Override
    public void onVolumeChanged(final float speed) {
        // The value goes to engine.setSpeed; HANDLER_UPDATE_SPEED then restarts the progress timer
        // at the new rate.
        executor.execute(new PriorityRunnable(-1) {
            @Override
            public void onRun() {
                engine.setSpeed(speed);
                handler.sendEmptyMessage(HANDLER_UPDATE_SPEED);
            }
        });
    }

    /*************************************************** 获取播放器状态 ******************************************************/
    public float getSpeed() {
        return engine.getSpeed();
    }

    public int getCurrentPosition() {
        // Resolution order: the cached seek target when it is not -1, else 0 when playbackState is
        // ready, else the engine position clamped at 0. For example, after seekTo(5000) and before
        // onSeekComplete, it returns 5000 even if the engine still reports 1200.
        int p = playbackState.getPosition();
        if (p != -1) {
            return p;
        } else {
            if (playbackState.isReady()) {
                return 0;
            } else {
                return Math.max(0, engine.getPosition());
            }
        }
    }

    public MediaItem getCurrentItem() {
        return playbackState.getMediaItem();
    }

    public int getDuration() {
        return engine.getDuration();
    }

    public float getPlaybackRate() {
        // Falls back to 1 when the engine has no item, which keeps the timer period at 1000 ms.
        if (engine.getCurrentItem() == null) {
            return 1f;
        } else {
            return getSpeed();
        }
    }

    public boolean hasCurrentItem() {
        return playbackState.getMediaItem() != null;
    }

    public boolean isReady() {
        return engine.isReady();
    }

    public void playNext() {
        // Loads nothing: it cancels the pending TAG_PLAY_NEXT task, turns off auto-play and pauses
        // through refreshPlaybackState.
        MainTaskHandler.cancel("TAG_PLAY_NEXT");
        playbackState.clearPosition();
        engine.setAutoPlay(false);
        executor.execute(new PriorityRunnable(32) {
            @Override
            public void onRun() {
                refreshPlaybackState();
            }
        });
    }

    public void pausePlayer() {
        MainTaskHandler.cancel("TAG_PLAY_NEXT");
        playbackState.clearPosition();
        engine.setAutoPlay(false);
        executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                controller.fadeOut();
            }
        });
    }

    public void resumePlayback() {
        // Auto-play is set on the caller's thread before the fade-in task is queued.
        engine.setAutoPlay(true);
        playbackState.clearPosition();
        executor.execute(new PriorityRunnable(32) {
            @Override
            public void onRun() {
                applyGapless(false);
            }
        });
    }

    public void releasePlayer() {
        final ReentrantLock lock = this.lock;
        executor.execute(new PriorityRunnable(96) {
            @Override
            public void onRun() {
                try {
                    lock.lock();
                    // After releasing, forgets the current item and restores the default render
                    // target; the state message then reports the engine's readiness.
                    engine.release();
                    engine.setAutoPlay(false);
                    playbackState.setMediaItem(null);
                    playbackState.setTarget(SurfaceTarget.createDefault());
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    playbackState.clearPosition();
                } catch (Exception e) {
                    handler.sendEmptyMessage(HANDLER_CHANGE_STATE);
                    Logger.error("BassPlayer2", e);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Bound to the main looper, so every listener call runs on the main thread. It also owns the
     * progress Timer, whose ticks come back here as HANDLER_TIME_UPDATE.
     */
    static class PlayerHandler extends Handler {
        BassPlayer player;
        PlayerController listener;
        private boolean playing;
        private Timer timer;

        PlayerHandler(BassPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        // 启动计时器，用于定时更新时间信息
        private void startTimer() {
            if (Logger.DEBUG) Log.v("BassPlayer2", "startTimer");
            // Only one timer runs at a time and a running one is kept, so a rate change relies on
            // HANDLER_UPDATE_SPEED to cancel it first.
            if (timer != null) return;
            timer = new Timer();
            // Fires at once and then every 1000 / rate ms, so a rate of 2.0 gives 500 ms and a
            // non-positive rate falls back to 1000 ms. The task reads the player from the Timer's
            // own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PlayerHandler.this.obtainMessage(HANDLER_TIME_UPDATE, player.getCurrentPosition(), player.getDuration()).sendToTarget();
                }
            }, 0, player.getPlaybackRate() > 0 ? (long) (1000f / player.getPlaybackRate()) : 1000);
        }

        // 停止计时器
        private void stopTimer() {
            if (Logger.DEBUG) Log.v("BassPlayer2", "stopTimer");
            if (timer != null) {
                timer.cancel(); //停止计时器
                timer = null; // 清空计时器
            }
        }

        public void setListener(PlayerController listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PLAY_COMPLETE: // 播放完成
                    // Queues a state refresh, which runs after the listener call below.
                    sendEmptyMessage(HANDLER_CHANGE_STATE);
                    if (listener != null) {
                        listener.onPlayComplete((CompleteInfo) msg.obj); // 通知监听器播放完成
                    }
                    break;
                case HANDLER_BUFFER_START: // 缓冲开始
                    MediaItem item = (MediaItem) msg.obj;
                    int state = msg.arg1;
                    if (listener != null) {
                        listener.onPrepareStateChanged(item, state == 1); // 通知监听器准备状态
                        // 更新进度条
                        listener.onProgressUpdate(IndexBox.create(player.getCurrentPosition()));
                    }
                    break;
                case HANDLER_BUFFER_STATE: // 缓冲状态更新
                    if (listener != null) {
                        listener.onBufferingUpdate(IntBox.create(msg.arg1));// 通知监听器加载状态变化
                    }
                    break;
                case HANDLER_TIME_UPDATE: // 时间更新
                    if (listener != null) {
                        listener.onProgressUpdate(IndexBox.create(msg.arg1)); // 通知监听器时间更新
                    }
                    break;
                case HANDLER_CHANGE_STATE: // 状态变化
                    // An explicit Boolean in obj would win, but every sender in this class leaves
                    // obj unset, so engine.isReady() decides.
                    playing = msg.obj instanceof Boolean ? (boolean) msg.obj : player.isReady();
                    if (playing) {
                        startTimer();
                    } else {
                        stopTimer();
                    }
                    if (listener != null) {
                        listener.onPlayStateChanged(playing); // 通知监听器状态变化
                    }
                    break;
                case HANDLER_UPDATE_SPEED: // 重启计时器
                    // Rebuilds the timer so its period follows the new speed; if not playing, it
                    // stays stopped.
                    Timer oldtimer = timer;
                    if (oldtimer != null) {
                        oldtimer.cancel(); //停止上一个计时器
                        timer = null; // 清空上一个计时器
                    }
                    if (playing) {
                        startTimer();
                    }
                    break;
            }
        }
    }
}
