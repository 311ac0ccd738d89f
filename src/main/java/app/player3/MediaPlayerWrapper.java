/*
 * Wraps one IjkMediaPlayer configured from a PlayParams. The constructor creates the player,
 * attaches the surface and source, applies player and format options and starts asynchronous
 * preparation, so preparation is already requested when callers register listeners through the
 * setters. The remaining methods forward to the player. stop, pause, release and seekTo print
 * rather than throw IllegalStateException, and getters return null, 0 or false as fallbacks when
 * no player is held.
 */
package app.player3;

import android.view.Surface;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

final public class MediaPlayerWrapper {

    private final PlaybackCallback callback;

    private final PlayParams params;

    private IjkMediaPlayer player;

    public MediaPlayerWrapper(PlayParams params, PlaybackCallback callback) throws IOException {
        // Rejects a null params before anything is built. setDataSource may throw IOException,
        // which propagates out of the constructor.
        Intrinsics.checkNotNullParameter(params, "param");
        this.params = params;
        this.callback = callback;
        player = new IjkMediaPlayer();
        // The surface from params may be null, as in PlayParams' default, which leaves video
        // output unset until setSurface.
        player.setSurface(params.getSurface());
        
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDataSource(params.getPath());
        }
        
        IjkMediaPlayer ijkMediaPlayer2 = this.player;
        if (ijkMediaPlayer2 != null) {
            // Category 4 is IjkMediaPlayer's player option category and 1 is its format category.
            // All options are set before prepareAsync, which reads them, so later changes would
            // not affect this preparation.
            ijkMediaPlayer2.setOption(4, "framedrop", 1L);
        }
        
        IjkMediaPlayer ijkMediaPlayer3 = this.player;
        if (ijkMediaPlayer3 != null) {
            ijkMediaPlayer3.setOption(4, "mediacodec-auto-rotate", 1L);
        }
        
        IjkMediaPlayer ijkMediaPlayer4 = this.player;
        if (ijkMediaPlayer4 != null) {
            ijkMediaPlayer4.setOption(4, "subtitle", 1L);
        }

        IjkMediaPlayer ijkMediaPlayer5 = this.player;
        if (ijkMediaPlayer5 != null) {
            // analyzeduration is a format option for how long the stream is probed; 1 keeps
            // probing as short as possible before playback.
            ijkMediaPlayer5.setOption(1, "analyzeduration", 1L);
        }

        IjkMediaPlayer ijkMediaPlayer6 = this.player;
        if (ijkMediaPlayer6 != null) {
            // soundtouch turns on ijkplayer's time stretching, so speed changes from setSpeed keep
            // audio pitch.
            ijkMediaPlayer6.setOption(4, "soundtouch", 1L);
        }
        
        IjkMediaPlayer ijkMediaPlayer8 = this.player;
        if (ijkMediaPlayer8 != null) {
            // seek-at-start makes preparation begin at params' startTime, in milliseconds, instead
            // of at zero.
            ijkMediaPlayer8.setOption(4, "seek-at-start", params.getStartTime());
        }
        
        IjkMediaPlayer ijkMediaPlayer9 = this.player;
        if (ijkMediaPlayer9 != null) {
            // hard_decode receives params' decode value unchanged; PlayParams defaults it to -1.
            ijkMediaPlayer9.setOption(4, "hard_decode", params.getDecode());
        }
        // With autoPlay true, start-on-prepared is 1 and playback begins once prepared. With false
        // it is 0 and the player waits for start().
        int autoPlay = params.isAutoPlay() ? 1 : 0;
        IjkMediaPlayer ijkMediaPlayer10 = this.player;
        if (ijkMediaPlayer10 != null) {
            ijkMediaPlayer10.setOption(4, "start-on-prepared", autoPlay);
        }
        
        IjkMediaPlayer ijkMediaPlayer19 = this.player;
        if (ijkMediaPlayer19 != null) {
            // prepareAsync returns immediately. Preparation completes later and is reported to the
            // prepared listener if one is set by then.
            ijkMediaPlayer19.prepareAsync();
        }
    }

    public final void start() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
    }

    /**
     * Stops playback and prints rather than throws an IllegalStateException, for example when the
     * player is in a state that cannot stop.
     */
    public void stop() {
        try {
            IjkMediaPlayer ijkMediaPlayer = this.player;
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
            }
            EmptyPlayParams.companion.getEmpty();
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void deselectTrack(int trackIndex) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.deselectTrack(trackIndex);
        }
    }

    /**
     * Boxed getters like this one return null rather than a number when no player is held, so
     * callers must check before unboxing.
     */
    public final Integer getAudioSessionId() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getAudioSessionId();
        }
        return null;
    }

    /**
     * Unlike the boxed getters, returns 0 with no player, which cannot be told apart from a
     * position at the start.
     */
    public long getCurrentPosition() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public final Long getDuration() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getDuration();
        }
        return null;
    }

    public final IjkTrackInfo[] getTrackInfo() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getTrackInfo();
        }
        return null;
    }

    public final Integer getSelectedTrack(int trackType) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getSelectedTrack(trackType);
        }
        return null;
    }

    public final Integer getVideoHeight() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getVideoHeight();
        }
        return null;
    }

    public final Integer getVideoWidth() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getVideoWidth();
        }
        return null;
    }

    /**
     * Reports false with no player, the same as for a paused one.
     */
    public boolean isPlaying() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Pauses only a playing player, so a call while preparing or already paused does nothing.
     */
    public void pause() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer == null || !ijkMediaPlayer.isPlaying()) {
            return;
        }
        try {
            IjkMediaPlayer ijkMediaPlayer2 = this.player;
            if (ijkMediaPlayer2 != null) {
                ijkMediaPlayer2.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * stop and release share one try, so if stop throws IllegalStateException the trace is printed
     * and release is not reached.
     */
    public void release() {
        try {
            IjkMediaPlayer ijkMediaPlayer = this.player;
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
            }
            IjkMediaPlayer ijkMediaPlayer2 = this.player;
            if (ijkMediaPlayer2 != null) {
                ijkMediaPlayer2.release();
            }
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset is not wrapped, so its exceptions reach the caller.
     */
    public void reset() {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.reset();
        }
    }

    /**
     * position is passed straight to ijkplayer's seekTo in milliseconds; an IllegalStateException
     * is printed instead of thrown.
     */
    public void seekTo(long position) {
        try {
            IjkMediaPlayer ijkMediaPlayer = this.player;
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.seekTo(position);
            }
            EmptyPlayParams.companion.getEmpty();
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void setAudioPtsOffset(float offset) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioPtsOffset(offset);
        }
    }

    /**
     * Each listener setter rejects null, so a listener cannot be removed through these methods.
     */
    public final void setOnBufferSizeUpdateListener(IMediaPlayer.OnBufferSizeUpdateListener onBufferSizeUpdateListener) {
        Intrinsics.checkNotNullParameter(onBufferSizeUpdateListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnBufferingSizeUpdateListener(onBufferSizeUpdateListener);
        }
    }

    public final void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        Intrinsics.checkNotNullParameter(onBufferingUpdateListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        }
    }

    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        Intrinsics.checkNotNullParameter(onCompletionListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnCompletionListener(onCompletionListener);
        }
    }

    public final void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        Intrinsics.checkNotNullParameter(onErrorListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnErrorListener(onErrorListener);
        }
    }

    public final void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        Intrinsics.checkNotNullParameter(onInfoListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnInfoListener(onInfoListener);
        }
    }

    public final void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        Intrinsics.checkNotNullParameter(onPreparedListener, "listerner");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    public final void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener onTimedTextListener) {
        Intrinsics.checkNotNullParameter(onTimedTextListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnTimedTextListener(onTimedTextListener);
        }
    }

    public final void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        Intrinsics.checkNotNullParameter(onVideoSizeChangedListener, "listener");
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        }
    }

    /**
     * Takes effect on the running player; with soundtouch enabled in the constructor, the pitch is
     * preserved.
     */
    public void setSpeed(float speed) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setSpeed(speed);
        }
    }

    /**
     * Replaces the video output after construction, for example when the display surface is
     * recreated.
     */
    public void setSurface(Surface surface) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setSurface(surface);
        }
    }

    public final void selectTrack(int trackIndex) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.selectTrack(trackIndex);
        }
    }

    /**
     * Sets left and right channel gain separately on the player.
     */
    public final void setVolume(float left, float right) {
        IjkMediaPlayer ijkMediaPlayer = this.player;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setVolume(left, right);
        }
    }
}
