/*
 * Routes player commands to one of two singleton controllers by an int mode: 0 selects
 * AudioController and 1 selects PlaybackController. A few calls choose by the item or an argument
 * instead. BassPlayer.playItem sets the mode from the item's media type, and setMode stops the
 * controller being switched away from. The render target is kept here as well as forwarded, so it
 * can be read back whatever the mode.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import app.playmode.AudioEffect2;
import app.playback.AudioController;
import app.playback.PlaybackController;
import app.playback.PlayQueue;

import java.util.List;

public class PlaybackRouter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to threads that skip the synchronized block.
     */
    private static volatile PlaybackRouter instance;
    /**
     * Starts at 0, so calls go to AudioController until setMode changes it.
     */
    private int mode = 0;
    private RenderTarget target = SurfaceTarget.createDefault(); // 播放界面


    private PlaybackRouter() { }

    public static PlaybackRouter getInstance() {
        if (instance == null) {
            synchronized (PlaybackRouter.class) {
                if (instance == null) {
                    instance = new PlaybackRouter();
                }
            }
        }
        return instance;
    }

    public void setAudioOffset(float offset) {
        PlaybackController.getInstance().setAudioOffset(offset);
    }

    /**
     * The controller is picked by the item's type, not by mode.
     */
    public void toggleFavourite(MediaItem mediaItem) {
        if (mediaItem.isAudio()) {
            AudioController.getInstance().toggleFavorite(mediaItem);
        } else {
            PlaybackController.getInstance().toggleFavourite(mediaItem);
        }
    }

    // 获取当前模式
    public int getMode() {
        return mode;
    }

    // 获取当前播放项
    public MediaItem getCurrentItem() {
        // Tests mode == 1, so every other value reads from AudioController.
        if (mode == 1) {
            return PlaybackController.getInstance().getCurrentMusic();
        } else {
            return AudioController.getInstance().getCurrentItem();
        }
    }

    public int getQueueIndex() {
        if (mode == 0) {
            return AudioController.getInstance().getQueueIndex();
        } else {
            return PlaybackController.getInstance().getQueueIndex();
        }
    }

    public int getPlayPosition() {
        if (mode == 0) {
            return AudioController.getInstance().getPlayPosition();
        } else {
            return PlaybackController.getInstance().getProgress();
        }
    }

    public RenderTarget getRenderTarget() {
        return target;
    }

    /**
     * Chooses by the type argument, not by mode: 1 gives PlaybackController's queue state, and any
     * other value gives AudioController's audio mode.
     */
    public AudioEffect2 getEffect(int type) {
        if (type == 1) {
            return PlaybackController.getInstance().getQueueState();
        } else {
            return AudioController.getInstance().getAudioMode();
        }
    }

    public int getQueueSize() {
        if (mode == 0) {
            return AudioController.getInstance().getQueueSize();
        } else {
            return PlaybackController.getInstance().getQueueSize();
        }
    }

    // 获取当前播放速度
    public float getSpeed() {
        if (mode == 0) {
            return AudioController.getInstance().getPlaybackSpeed();
        } else {
            return PlaybackController.getInstance().getPlaybackSpeed();
        }
    }

    // 检查是否正在播放
    public boolean isPlaying() {
        if (mode == 1) {
            return PlaybackController.getInstance().isPlaying();
        } else {
            return AudioController.getInstance().isPlaying();
        }
    }

    public void playNext() {
        if (mode == 1) {
            PlaybackController.getInstance().playNext();
        } else {
            AudioController.getInstance().next();
        }
    }

    public void setPlaying(boolean isPlay) {
        if (mode == 1) {
            PlaybackController.getInstance().pausePlayback();
        } else {
            if (isPlay) {
                AudioController.getInstance().resume();
            } else {
                AudioController.getInstance().pause();
            }
        }
    }

    public void play() {
        if (mode == 1) {
            PlaybackController.getInstance().resumePlayback();
        } else {
            AudioController.getInstance().play();
        }
    }

    public void togglePlayPause() {
        if (mode == 1) {
            PlaybackController.getInstance().togglePlayPause();
        } else {
            AudioController.getInstance().togglePlayPause();
        }
    }

    public void playPrevious() {
        if (mode == 1) {
            PlaybackController.getInstance().playPrevious();
        } else {
            AudioController.getInstance().previous();
        }
    }

    public PlayQueue.QueueResult setPlaylist(List<MediaItem> items) {
        if (mode == 1) {
            return PlaybackController.getInstance().removeMusicList(items);
        } else {
            return AudioController.getInstance().replaceQueue(items);
        }
    }

    // 播放指定曲目
    public void playAt(int index, boolean play) {
        if (mode == 0) {
            // Mode 0 passes the play flag on, while PlaybackController.seekTo takes only the
            // index.
            AudioController.getInstance().seekTo(index, play);
        } else {
            PlaybackController.getInstance().seekTo(index);
        }
    }

    public void setAudioEffect(AudioEffect2 mode) {
        // The parameter shadows the field, hence this.mode for the routing test.
        if (this.mode == 1) {
            PlaybackController.getInstance().setVideoMode(mode);
        } else {
            AudioController.getInstance().setAudioMode(mode);
        }
    }

    public void setMode(int mode) {
        // The field changes before the other side is stopped. Switching to 0 stops a playing
        // PlaybackController with false, calls resumePlayer, then clears its queue if needed. Any
        // other value exits and stops a playing AudioController, then calls playDefault.
        this.mode = mode;
        if (mode == 0) {
            if (PlaybackController.getInstance().isPlaying()) {
                PlaybackController.getInstance().stopPlayback(false);
                PlaybackController.getInstance().resumePlayer();
            }
            PlaybackController.getInstance().clearQueueIfNeeded();
        } else {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().exitPlayer(false);
                AudioController.getInstance().stop();
            }
            AudioController.getInstance().playDefault();
        }
    }

    // 设置播放目标
    public void setRenderTarget(RenderTarget target, boolean play) {
        // Stored before forwarding, so getRenderTarget returns it in either mode; the audio side
        // receives it through setPlayMode.
        this.target = target;
        if (mode == 1) {
            PlaybackController.getInstance().setDisplayMode(target, play);
        } else {
            AudioController.getInstance().setPlayMode(target);
        }
    }

    /**
     * Mode 0 forwards left and right to the audio controller's setVolume.
     */
    public void setVolume(float left, float right) {
        if (mode == 0) {
            AudioController.getInstance().setVolume(left, right);
        } else {
            PlaybackController.getInstance().setVolumeGain(left, right);
        }
    }

    public void exitPlayer() {
        if (mode == 1) {
            PlaybackController.getInstance().stopPlayback(true);
        } else {
            AudioController.getInstance().exitPlayer(true);
        }
    }

    public void requestItem(MediaItem mediaItem, PlayQueue.ItemReplacer<MediaItem> callback) {
        // Chooses by isVideo, so any item that is not video goes to AudioController.
        if (mediaItem.isVideo()) {
            PlaybackController.getInstance().updateQueueItem(mediaItem, callback);
        } else {
            AudioController.getInstance().updateItemWithCallback(mediaItem, callback);
        }
    }

    // Names the full video player (music VideoPlayActivity) calls.

    public void setSurface(RenderTarget target, boolean play) {
        // These aliases only delegate; getSource returns the queue index.
        setRenderTarget(target, play);
    }

    public RenderTarget getSurfaceTarget() {
        return getRenderTarget();
    }

    public int getSource() {
        return getQueueIndex();
    }

    public void start(int index, boolean play) {
        playAt(index, play);
    }
}
