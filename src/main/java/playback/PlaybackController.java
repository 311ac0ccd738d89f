/*
 * Plays one video at a time through a single android MediaPlayer and reports to one registered
 * PlayerListener. playEntity releases any previous player, opens the entity's path and prepares
 * asynchronously. The prepared callback applies the stored speed and volume, seeks to the entity's
 * start time and starts playback if asked. Surface, speed and volume are kept in fields that
 * outlive each player and are applied again to the next one. While a video plays, a task on the
 * main-thread Handler sends position events every 500 ms; completion and errors also go to the
 * listener.
 */
package playback;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.prisario.gallery.entity.ImageEntity;

import events.PlayCompleteEvent;
import events.PreparedEvent;
import events.PositionEvent;
import videoplayer.VideoSettings;

/**
 * Plays one video of the gallery at a time with android.media.MediaPlayer and reports to its
 * PlayerListener: playing state, position twice a second, completion and errors.
 */
public class PlaybackController {
    private static final long POSITION_INTERVAL = 500;
    /**
     * Bound to the main looper, so position events are delivered on the UI thread whichever thread
     * called start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private MediaPlayer player;
    private ImageEntity activeEntity;
    private PlayMode playMode;
    private Surface surface;
    private float speed = 1f;
    private float volume = 1f;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean buffering;
    private boolean seeking;
    /** True once a video is prepared; PlayerManager also sets it when recovering from errors. */
    public boolean ready;

    /**
     * Sends one position event, then posts itself again only while playing, so a pause or
     * completion ends the 500 ms chain without any explicit cancel.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && listener != null) {
                listener.onEvent(new PositionEvent(player.getCurrentPosition(), player.getDuration()));
            }
            if (isPlaying()) {
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public void register(PlayerListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Opens the entity's file; playType 1 starts playing once prepared, 0 only prepares it. The
     * video starts at its saved start time.
     */
    public void playEntity(ImageEntity entity, int playType) {
        // Frees any earlier player and stops its position task before the new one is created, so
        // only one MediaPlayer exists at a time.
        release();
        activeEntity = entity;
        startWhenPrepared = playType == 1;
        prepared = false;
        ready = false;
        buffering = true;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            // A prepare started for an earlier entity can finish after playEntity has already
            // replaced the player; such a stale callback is ignored.
            if (mp != player) {
                return;
            }
            prepared = true;
            ready = true;
            buffering = false;
            applySpeed();
            // Only the stored left volume is applied, to both channels, because setVolume keeps
            // only the left value.
            mp.setVolume(volume, volume);
            // The start time is used only when it lies strictly inside the video. For example,
            // 5000 ms in a 3000 ms video plays from the beginning.
            if (entity.getStartTime() > 0 && entity.getStartTime() < mp.getDuration()) {
                mp.seekTo(entity.getStartTime());
            }
            if (startWhenPrepared) {
                start();
            }
            if (listener != null) {
                listener.postEvent(new PreparedEvent());
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            notifyPlaying(false);
            if (listener != null) {
                listener.postEvent(new PlayCompleteEvent());
                // Deciding what plays after the finished video is left to the listener.
                listener.playNextOrSkip();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> seeking = false);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            buffering = false;
            notifyPlaying(false);
            if (listener != null) {
                // Uses extra when it is non-zero and what otherwise. For example, what=1 and
                // extra=-1004 reports code -1004, while what=100 and extra=0 reports 100.
                listener.onError(new PlayerError(1, extra != 0 ? extra : what));
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        });
        try {
            mediaPlayer.setDataSource(entity.getPath());
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource or prepareAsync failed, so no prepared callback will come; buffering
            // is cleared here, and Integer.MIN_VALUE serves as the code because the exception has
            // none.
            buffering = false;
            if (listener != null) {
                listener.onError(new PlayerError(2, Integer.MIN_VALUE));
            }
        }
    }

    private void start() {
        if (player != null && prepared) {
            player.start();
            notifyPlaying(true);
            // Removing first keeps a repeated start() from running two position chains at once.
            handler.removeCallbacks(positionTask);
            handler.post(positionTask);
        }
    }

    private void notifyPlaying(boolean playing) {
        if (listener != null) {
            listener.setPlaying(playing);
        }
    }

    /** Pauses; resume goes on from here. */
    public void stop() {
        // Clearing the flag means that a pause arriving while the video is still preparing stops
        // it from auto-starting.
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            notifyPlaying(false);
        }
    }

    public void resume() {
        // Setting the flag means that a resume called before prepare completes still starts
        // playback once the prepared callback runs.
        startWhenPrepared = true;
        start();
    }

    public boolean isActive() {
        return player != null;
    }

    public ImageEntity getActiveEntity() {
        return activeEntity;
    }

    public void seekTo(int position) {
        if (player != null && prepared) {
            seeking = true;
            player.seekTo(position);
        }
    }

    public void setPlayMode(PlayMode mode) {
        this.playMode = mode;
        // A mode of the player screen carries its surface (PlayMode.of / empty).
        if (mode != null && (mode.getType() == 1 || mode.getType() == 4)) {
            setSurface(mode.getSurface());
        }
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setVolume(float left, float right) {
        // Only the left value is remembered for the next player, while the current player receives
        // both values.
        volume = left;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /** The gallery player has no separate effect channel; it sets the same volume. */
    public void setEffectVolume(float left, float right) {
        setVolume(left, right);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (player != null && prepared) {
            try {
                // With a non-zero speed, setPlaybackParams can start a paused MediaPlayer, so the
                // playing state is read first and a player that was paused is paused again.
                boolean playing = player.isPlaying();
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                if (!playing) {
                    player.pause();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Stops and releases the player, then runs onClosed (if given).
     */
    public void close(boolean keepEntity, Runnable onClosed) {
        release();
        if (!keepEntity) {
            activeEntity = null;
        }
        if (onClosed != null) {
            onClosed.run();
        }
    }

    /** Drops the player after an error; the next playEntity opens a new one. */
    public void reset() {
        release();
    }

    private void release() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            // Read before release(), because a released MediaPlayer can no longer be asked whether
            // it is playing.
            boolean wasPlaying = prepared && player.isPlaying();
            player.release();
            player = null;
            prepared = false;
            if (wasPlaying) {
                notifyPlaying(false);
            }
        }
    }

    public int getPosition() {
        // Returns 0 while nothing is open or preparing, so callers never query an unprepared
        // player.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getLoopType() {
        return VideoSettings.getInstance().getLoopType();
    }

    public int getResumeType() {
        return VideoSettings.getInstance().getResumeType();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isSeeking() {
        return seeking;
    }
}
