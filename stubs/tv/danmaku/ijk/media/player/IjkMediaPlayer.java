// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not served by any registry): hands
// every call on to android.media.MediaPlayer. Options are kept only where MediaPlayer has an
// equivalent (seek-at-start, start-on-prepared); audio pts offset and buffer-size updates have none.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Passes each call on to one android.media.MediaPlayer and wraps its callbacks so that listeners
 * receive this object. When the player is prepared, it first seeks to any stored seek-at-start
 * position, then starts playback unless start-on-prepared was set to 0, and only then calls the
 * prepared listener.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private long seekAtStart;
    private boolean startOnPrepared = true;
    private OnPreparedListener preparedListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            if (seekAtStart > 0) {
                player.seekTo((int) seekAtStart);
            }
            if (startOnPrepared) {
                player.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void setDataSource(String path) throws java.io.IOException {
        player.setDataSource(path);
    }

    public void setOption(int category, String name, long value) {
        if ("seek-at-start".equals(name)) {
            seekAtStart = value;
        } else if ("start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    /**
     * String options are all ignored, whereas ijkplayer hands them to its native engine.
     */
    public void setOption(int category, String name, String value) {
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.release();
    }

    public void reset() {
        player.reset();
    }

    public void seekTo(long position) {
        player.seekTo((int) position);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        try {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed(speed));
        } catch (RuntimeException e) {
            // not prepared yet, or not supported for this source
        }
    }

    public void setAudioPtsOffset(float offset) {
    }

    public IjkTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = player.getTrackInfo();
        } catch (RuntimeException e) {
            return null;
        }
        if (infos == null) {
            return null;
        }
        IjkTrackInfo[] result = new IjkTrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = new IjkTrackInfo(infos[i].getTrackType(), infos[i].getLanguage());
        }
        return result;
    }

    public int getSelectedTrack(int trackType) {
        try {
            return player.getSelectedTrack(trackType);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    public void deselectTrack(int index) {
        player.deselectTrack(index);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnBufferingSizeUpdateListener(OnBufferSizeUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The sample aspect ratio is always reported as 1:1 because MediaPlayer's callback gives
        // only width and height.
        player.setOnVideoSizeChangedListener(listener == null ? null : (mp, w, h) -> listener.onVideoSizeChanged(this, w, h, 1, 1));
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        player.setOnTimedTextListener(listener == null ? null
                : (mp, text) -> listener.onTimedText(this, new IjkTimedText(text == null ? null : text.getText())));
    }
}
