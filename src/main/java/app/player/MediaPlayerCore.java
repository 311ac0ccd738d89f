/*
 * Wraps one Android MediaPlayer behind the PlayerEngine interface. It prepares the player
 * synchronously from a media item's path and reports progress and failures to a
 * PlayerEventListener as integer codes. load releases any current player and calls prepare, which
 * builds a new player through createPlayer, opens the source, and only then publishes it into
 * mediaPlayer with state 2 under the lock. play prepares again on demand whenever state is not 2.
 * Volume, speed and pitch are kept in fields so they can be applied again to each new player, and
 * all players created by any instance share one static audio session id.
 */
package app.player;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.IOException;

import app.playback.AudioController;
import app.audio.effect.VolumeController;
import util.AppContext;
import util.FileUtils;
import util.ListUtils;
import util.Logger;

public class MediaPlayerCore implements PlayerEngine, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    private MediaItem mediaItem;
    private PlayerEventListener listener;
    /**
     * Guards mediaPlayer and state, which prepare and release swap together and which getState,
     * isPlaying and setDisplay read.
     */
    private final byte[] lock = new byte[0];
    private MediaPlayer mediaPlayer;
    /**
     * Position to restore after preparation: prepare seeks here when it is above zero, and
     * getPosition reports it while nothing is prepared; every failure path in prepare resets it to
     * 0.
     */
    private int seekPosition;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float speed;
    private float pitch;
    private int duration;
    private RenderTarget target;
    /**
     * Shared by all instances and -1 until the first player is created; after that, later players
     * join the same session so VolumeController keeps working on one id.
     */
    private static int sAudioSessionId = -1;
    /**
     * 0 after release, 1 while prepare is opening the source, and 2 once the player is prepared
     * and published.
     */
    private int state = 0;
    /**
     * When true, createPlayer does not attach the render target's surface; load sets it from its
     * last argument.
     */
    private boolean skipSurface;

    private boolean prepareDelay;

    /**
     * Set for every new player, and by setGain whenever it runs while not playing, so that play
     * applies speed and pitch right after start.
     */
    private boolean needsParamUpdate;
    private final AudioTrackInfo guard = new AudioTrackInfo();

    /**
     * Lets play start from an unprepared engine: any state other than 2 is reset to 0 and the
     * current item is prepared again, synchronously.
     */
    private void resetAndPrepare() {
        if (state != 2) {
            state = 0;
            prepare();
        }
    }

    @Override
    public MediaItem getCurrentItem() {
        return mediaItem;
    }

    /**
     * Builds a player with media and music audio attributes, a partial wake lock when an
     * Application is available, and the stored volume; the caller must still set the data source
     * and prepare it.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            player.setWakeMode(application, PowerManager.PARTIAL_WAKE_LOCK);
        }
        AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        player.setAudioAttributes(aa);
        if (!skipSurface && target != null) {
            target.attachSurface(player);
        }
        player.setLooping(false);
        // A fresh player's volume is already 1.0, so the call is made only when either side
        // differs, e.g. left 0.5 and right 1.0.
        if (!isApproxEqual(leftVolume, 1.0f) || !isApproxEqual(rightVolume, 1.0f)) {
            player.setVolume(leftVolume, rightVolume);
        }
        if (sAudioSessionId == -1) {
            sAudioSessionId = player.getAudioSessionId();
            VolumeController.getInstance().setAudioSessionId(sAudioSessionId);
        } else {
            // If joining the shared session throws, the new player's own session becomes the
            // shared one and VolumeController is told of the switch.
            try {
                player.setAudioSessionId(sAudioSessionId);
            } catch (Exception e) {
                Logger.error("TAG", e);
                sAudioSessionId = player.getAudioSessionId();
                VolumeController.getInstance().setAudioSessionId(sAudioSessionId);
            }
            if (Logger.DEBUG) {
                Log.e("MediaPlayerCore", "sAudioSessionId:" + sAudioSessionId);
            }
        }
        needsParamUpdate = true;
        return player;
    }

    /**
     * Uses a tolerance of 0.0001, so 0.99995 and 1.0 compare equal and a tiny change to volume,
     * speed or pitch counts as no change.
     */
    private boolean isApproxEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }

    private boolean isPrepared() {
        return state == 2;
    }

    @Override
    public void load(MediaItem mediaItem, boolean prepareDelay, boolean two) {
        if (Logger.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMedia:" + mediaItem.getPath() + " prepareDelay:" + prepareDelay);
        }
        // Releases the previous player first, so each engine holds only one MediaPlayer.
        this.release();
        this.skipSurface = two;
        this.mediaItem = mediaItem;
        this.prepare();
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setAutoPlay(boolean auto) {
        this.prepareDelay = auto;
    }

    @Override
    public boolean isReady() {
        return prepareDelay;
    }

    @Override
    public int getState() {
        synchronized (this.lock) {
            return state;
        }
    }

    @Override
    public void setCallback(PlayerEventListener playerEventListener) {
        listener = playerEventListener;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getPosition() {
        // While unprepared, returns the pending seek position, so a position restored before
        // preparation is visible at once.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : this.seekPosition;
    }

    @Override
    public boolean play() {
        resetAndPrepare();
        if (!isPrepared()) {
            return false;
        }
        // Returns false instead of restarting when the player is already playing.
        if (mediaPlayer.isPlaying()) {
            return false;
        }
        mediaPlayer.start();
        // Speed and pitch are applied after start, and only once per new player or pending change;
        // applyPlaybackParams skips them while either value is not above zero.
        if (needsParamUpdate) {
            needsParamUpdate = false;
            if (mediaItem != null) {
                applyPlaybackParams(this.speed, this.pitch);
            }
        }
        return true;
    }

    /**
     * Opens the current item synchronously and reports through the listener: onPrepareStarted with
     * state 1 and duration 0, then again with state 2 and the real duration. On failure,
     * onPlaybackStateChanged gets 1 when the path is not accepted, 3 for IllegalStateException, 2
     * for IOException and 4 for any other exception.
     */
    private void prepare() {
        final MediaItem local = mediaItem;
        if (Logger.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMediaPlayerData " + local.getPath());
        }
        // reported as error code 1 when the path can not be opened
        int error = 1;
        MediaPlayer created = null;
        try {
            String path = local.getPath();
            // A path is accepted when the file exists, when the item is a network item, or when it
            // is a storage-documents tree URI.
            if (path != null && (FileUtils.exists(local.getPath()) || mediaItem.isNetwork()
                    || local.getPath().contains("com.android.externalstorage.documents/tree/"))) {
                this.state = 1;
                listener.onPrepareStarted(local, this.state, 0);
                final MediaPlayer player = created = createPlayer();
                final String dataPath = local.getPath();
                // Tree URIs go through the content resolver, so they are parsed and passed with
                // the application context instead of as a plain path.
                if (dataPath.contains("com.android.externalstorage.documents/tree/")) {
                    player.setDataSource(AppContext.getInstance().getApplication(), Uri.parse(dataPath));
                } else {
                    player.setDataSource(dataPath);
                }
                // Blocks until the source is prepared; the listeners are attached only after this
                // call succeeds.
                player.prepare();
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnBufferingUpdateListener(this);
                duration = player.getDuration();
                // Only a positive duration is written back to the item and pushed to
                // AudioController, so a source that reports no duration leaves the item unchanged.
                if (duration > 0) {
                    local.setDuration(duration);
                    AudioController.getInstance().updateItems(ListUtils.listOf(local));
                }
                // Ownership passes from created to mediaPlayer here; clearing created stops the
                // catch blocks from releasing the published player a second time.
                synchronized (this.lock) {
                    mediaPlayer = player;
                    created = null;
                    this.state = 2;
                }
                if (this.seekPosition > 0) {
                    seekTo(this.seekPosition);
                }
                listener.onPrepareStarted(local, this.state, duration);
                error = 0;
            }
        } catch (IllegalStateException e) {
            Logger.error("MediaPlayerCore", e);
            seekPosition = 0;
            // release clears any published player and resets state, then releasePlayer frees a
            // player that failed before it was published.
            release();
            releasePlayer(created);
            listener.onPlaybackStateChanged(local, 3);
            return;
        } catch (IOException e) {
            Logger.error("MediaPlayerCore", e);
            seekPosition = 0;
            release();
            releasePlayer(created);
            listener.onPlaybackStateChanged(local, 2);
            return;
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
            seekPosition = 0;
            release();
            releasePlayer(created);
            listener.onPlaybackStateChanged(local, 4);
            return;
        }
        // error is still 1 here only when the path check failed, because every thrown case returns
        // early.
        if (error != 0) {
            seekPosition = 0;
            release();
            listener.onPlaybackStateChanged(local, error);
        }
    }

    /**
     * Detaches the listeners and the surface, then releases the player in finally, so it is freed
     * even if detaching throws.
     */
    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                if (target != null) {
                    target.releaseSurface(mediaPlayer);
                }
            } catch (Exception e) {
                Logger.error("TAG", e);
            } finally {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("TAG", e);
                }
            }
        }
    }

    @Override
    public void setDisplay(RenderTarget target) {
        // Swaps the target under the lock; a live player gets the new surface, or, when the new
        // target is null, the old target removes its surface.
        if (this.target != target) {
            synchronized (this.lock) {
                final RenderTarget old = this.target;
                this.target = target;
                MediaPlayer mediaPlayer = this.mediaPlayer;
                if (mediaPlayer != null) {
                    if (this.target != null) {
                        this.target.attachSurface(mediaPlayer);
                    } else {
                        old.releaseSurface(mediaPlayer);
                    }
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        synchronized (this.lock) {
            try {
                if (isPrepared() && this.mediaPlayer.isPlaying()) {
                    playing = true;
                }
            } catch (Exception e) {
                // An exception from the player is logged and reported as not playing.
                Logger.error(MediaPlayerCore.this.getClass().getSimpleName(), e);
            }
        }
        return playing;
    }

    @Override
    public void setSpeed(float rate) {
        // Scales the stored volumes by rate and applies them to a prepared player without storing
        // the result, e.g. left 0.8 and rate 0.5 give 0.4 while leftVolume stays 0.8.
        final float leftVol = leftVolume * rate;
        final float rightVol = rightVolume * rate;
        if (isPrepared()) {
            mediaPlayer.setVolume(leftVol, rightVol);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
        listener.onBufferingUpdate(this.mediaItem, progress);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        listener.onPlaybackStateChanged(mediaItem, 0);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (Logger.DEBUG) {
            Log.e(getClass().getSimpleName(), "onError what:" + what + " extra:" + extra);
        }
        // Maps errors to listener codes: what -38 or MEDIA_ERROR_SERVER_DIED gives 3,
        // MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_UNSUPPORTED or Integer.MIN_VALUE gives 2, and
        // anything else gives 4. Returning true tells MediaPlayer the error is handled, so
        // onCompletion is not called for it.
        listener.onPlaybackStateChanged(mediaItem, what == -38 || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? 3 : (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == Integer.MIN_VALUE)) ? 2 : 4);
        return true;
    }

    /**
     * Nothing happens here, because prepare runs synchronously and this object is never registered
     * as the prepared listener.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        listener.onSeekComplete(mediaItem);
    }

    @Override
    public boolean pause() {
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        final MediaPlayer mediaPlayer;
        duration = 0;
        // Clears the field and the state under the lock, then releases the old player outside the
        // lock.
        synchronized (this.lock) {
            mediaPlayer = this.mediaPlayer;
            this.mediaPlayer = null;
            this.state = 0;
        }
        releasePlayer(mediaPlayer);
    }

    @Override
    public void seekTo(int position) {
        // In state 3 the position is only stored for prepare to replay; otherwise the seek reaches
        // the player only when it is prepared, and nothing happens in states 0 and 1.
        if (this.state == 3) {
            this.seekPosition = position;
        } else if (isPrepared()) {
            // From API 26, SEEK_CLOSEST seeks to the exact position instead of a nearby sync
            // frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void setVolume(float left, float right) {
        // Values within tolerance of the current ones are ignored; changes are stored, so
        // createPlayer applies them to the next player even when none is prepared now.
        if (!isApproxEqual(leftVolume, left) || !isApproxEqual(this.rightVolume, right)) {
            this.leftVolume = left;
            this.rightVolume = right;
            if (isPrepared()) {
                mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
            }
        }
    }

    /**
     * Makes no change unless both values are above zero. It reads the player's current params,
     * writes them back only when pitch or speed differs by more than 0.0001, and logs any failure.
     */
    private void applyPlaybackParams(float targetSpeed, float targetPitch) {
        if (targetPitch <= 0.0f || targetSpeed <= 0.0f) {
            return;
        }
        try {
            final PlaybackParams params = this.mediaPlayer.getPlaybackParams();
            boolean changed = false;
            if (Math.abs(params.getPitch() - targetPitch) > 1.0E-4f) {
                params.setPitch(targetPitch);
                changed = true;
            }
            if (Math.abs(params.getSpeed() - targetSpeed) > 1.0E-4f) {
                params.setSpeed(targetSpeed);
                changed = true;
            }
            if (changed) {
                this.mediaPlayer.setPlaybackParams(params);
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    @Override
    public void setGain(float targetPitch, float targetSpeed) {
        if (targetPitch < 0.0F) targetPitch = this.pitch;
        if (targetSpeed < 0.0F) targetSpeed = this.speed;
        if (isApproxEqual(this.speed, targetSpeed) && isApproxEqual(this.pitch, targetPitch)) {
            return;
        }
        this.speed = targetSpeed;
        this.pitch = targetPitch;
        if (!isPrepared() || !isPlaying()) {
            needsParamUpdate = true;
            return;
        }
        this.applyPlaybackParams(this.speed, targetPitch);

    }
}
