/*
 * Plays one video on a single MediaPlayer within a range from rangeStart to rangeEnd, in
 * milliseconds. Calls that change the player (display, play, pause, seek, prepare, release) are
 * queued as prioritized tasks on a PriorityThreadPool, while listener callbacks and the progress
 * poll run on the main thread. While playing, a main-thread handler polls the position every 500
 * ms; once rangeEnd is reached it seeks back to rangeStart and stays paused. Play, seek and
 * position reads have no effect until prepare has succeeded, because each checks the prepared
 * flag.
 */
package app.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;

import java.io.IOException;

import app.concurrent.PriorityThreadPool;
import util.Logger;
import util.MainThreadExecutor;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Callbacks are delivered on the main thread: the position in milliseconds, the playing state,
     * and the entity once prepare has filled in its duration and size.
     */
    public interface PlayerListener {
        void onProgress(int position);

        void onPlayingChanged(boolean isPlaying);

        void onPrepared(ImageEntity imageEntity);
    }

    private MediaPlayer player;
    private PlayerListener listener;
    private int rangeStart;
    private int rangeEnd;
    /**
     * Set true after prepare succeeds and set false as soon as release is called; every player
     * call checks it.
     */
    private boolean prepared;
    /**
     * Playback state is tracked locally instead of being asked of MediaPlayer; it is set with
     * start and cleared on pause, completion and release.
     */
    private boolean playing = false;
    /**
     * Message 0 is the progress poll: dispatchPlaying(true) starts it and dispatchPlaying(false)
     * removes it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                int position = getCurrentPosition();
                // At or past rangeEnd the reported position is clamped, the player is sent back to
                // rangeStart with play false, and no further poll is scheduled.
                if (position >= rangeEnd) {
                    position = rangeEnd;
                    seekAndPlay(rangeStart, false);
                } else {
                    // Example: with rangeEnd 10000 and position 9800, the next poll comes about
                    // 500 ms later near 10300, which is clamped to 10000 and triggers the rewind.
                    sendEmptyMessageDelayed(0, 500);
                }
                dispatchProgress(position);
            }
        }
    };

    private final PriorityThreadPool executor = new PriorityThreadPool();

    public VideoRangePlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    private void reset() {
        // The field is cleared before the old player is released, and listeners are then told that
        // playback stopped.
        MediaPlayer old = player;
        player = null;
        if (old != null) {
            old.release();
        }
        dispatchPlaying(false);
    }

    private void dispatchPrepared(final ImageEntity imageEntity) {
        // Runs directly when already on the main thread; from any other thread it reposts itself
        // through MainThreadExecutor, so the listener only ever runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onPrepared(imageEntity);
            }
            // Assigned after the listener returns, so a setRangeEnd call made inside onPrepared is
            // overwritten with the full duration.
            rangeEnd = (int) imageEntity.getDuration();
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dispatchPrepared(imageEntity);
                }
            });
        }
    }

    private void dispatchProgress(final int position) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onProgress(position);
            }
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dispatchProgress(position);
                }
            });
        }
    }

    private void dispatchPlaying(final boolean play) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Any pending poll is removed first, so repeated play notifications never leave two
            // polls running.
            handler.removeMessages(0);
            if (play) {
                handler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.onPlayingChanged(play);
            }
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dispatchPlaying(play);
                }
            });
        }
    }

    public void setDisplay(final SurfaceHolder holder) {
        // Attaching the surface runs on the worker thread; if it throws, reset releases the
        // player.
        executor.execute(new PriorityThreadPool.PriorityRunnable(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDisplay(holder);
                } catch (Exception e) {
                    reset();
                }
            }
        }));
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        // seekTo pauses before seeking, so moving the start also stops playback, and the listener
        // sees the new position at once.
        this.rangeStart = rangeStart;
        seekTo(rangeStart);
        dispatchProgress(rangeStart);
    }

    public int getCurrentPosition() {
        try {
            // Returns 0 before prepare; an exception from the player triggers reset.
            if (isPrepared()) {
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.log("VideoRangePlayer", e);
            reset();
        }
        return 0;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                // Returns the local flag rather than MediaPlayer's own state, and false before
                // prepare.
                return playing;
            }
        } catch (Exception e) {
            Logger.log("VideoRangePlayer", e);
            reset();
        }
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag is cleared first, so the queued pause skips player.pause but still notifies
        // listeners; the player then rewinds to rangeStart.
        playing = false;
        pause();
        seekTo(rangeStart);
    }

    public void pause() {
        executor.execute(new PriorityThreadPool.PriorityRunnable(2, new Runnable() {
            @Override
            public void run() {
                try {
                    // dispatchPlaying(false) runs even when already paused, so listeners and the
                    // poll are brought in line either way.
                    if (isPlaying()) {
                        playing = false;
                        player.pause();
                    }
                    dispatchPlaying(false);
                } catch (Exception e) {
                    Logger.log("VideoRangePlayer", e);
                    reset();
                }
            }
        }));
    }

    public void play() {
        executor.execute(new PriorityThreadPool.PriorityRunnable(2, new Runnable() {
            @Override
            public void run() {
                try {
                    // Ignored until prepared; the flag is set before start, so the poll started by
                    // dispatchPlaying(true) sees playing as true.
                    if (isPrepared()) {
                        playing = true;
                        player.start();
                        dispatchPlaying(true);
                    }
                } catch (Exception e) {
                    Logger.log("VideoRangePlayer", e);
                    reset();
                }
            }
        }));
    }

    public void togglePlayback() {
        // The choice uses the local flag at call time on the caller's thread, before the queued
        // task runs.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void release() {
        // Cleared at once on the caller's thread, so queued seek, play and position calls stop
        // touching the player before the release task runs.
        prepared = false;
        executor.execute(new PriorityThreadPool.PriorityRunnable(3, new Runnable() {
            @Override
            public void run() {
                try {
                    pause();
                    player.release();
                    playing = false;
                } catch (Exception e) {
                    Logger.log("VideoRangePlayer", e);
                }
            }
        }));
    }

    public void seekTo(final int position) {
        // The pause and the seek are queued as separate tasks, and playback stays stopped after
        // seeking.
        pause();
        executor.execute(new PriorityThreadPool.PriorityRunnable(1, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        player.seekTo(position);
                    }
                } catch (Exception e) {
                    Logger.log("VideoRangePlayer", e);
                    reset();
                }
            }
        }));
    }

    public void seekAndPlay(final int position, final boolean play) {
        // Unlike seekTo, the pause, the seek and the optional restart all happen in one task, and
        // listeners are told the final playing state.
        executor.execute(new PriorityThreadPool.PriorityRunnable(1, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            playing = false;
                            player.pause();
                        }
                        player.seekTo(position);
                        if (play) {
                            playing = true;
                            player.start();
                        }
                        dispatchPlaying(play);
                    }
                } catch (Exception e) {
                    Logger.log("VideoRangePlayer", e);
                    reset();
                }
            }
        }));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the source and prepares it on the worker thread, then copies duration and video size
     * onto the entity before announcing it; on failure reset runs and prepared stays false.
     */
    public void prepare(final ImageEntity imageEntity) {
        executor.execute(new PriorityThreadPool.PriorityRunnable(3, new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(imageEntity.getPath());
                    // prepare blocks until the source is ready, which is why it runs on the
                    // executor rather than on the caller's thread.
                    player.prepare();
                    imageEntity.setDuration(player.getDuration());
                    imageEntity.setWidth(player.getVideoWidth());
                    imageEntity.setHeight(player.getVideoHeight());
                    prepared = true;
                    dispatchPrepared(imageEntity);
                } catch (IOException | RuntimeException e) {
                    Logger.log("VideoRangePlayer", e);
                    reset();
                }
            }
        }));
    }

}
