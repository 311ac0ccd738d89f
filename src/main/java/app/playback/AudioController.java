package app.playback;

import com.prisario.music.activity.base.CustomEventListener;

import org.greenrobot.eventbus.EventBus;
import selection.PlayFilter;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.database4.MediaDataFacade;
import app.player.AudioTrackInfo;
import app.player.CompleteInfo;
import app.player.RenderTarget;
import app.player.SurfaceTarget;
import app.player4.MediaPlayerEngine;
import app.playmode.AudioEffect2;
import app.playmode.AudioModeUtil;
import app.state3.ModeState;
import util.MainThreadExecutor;

/**
 * Controller of the music side of the player. The media module's custom events go through it:
 * a dispatched event is posted on the event bus (screens) and handed to the listeners added here
 * (views and fragments), always on the main thread. It also plays the audio queue (router mode 0)
 * on its own engine.
 */
public class AudioController {
    private static volatile AudioController instance;
    private final List<CustomEventListener> listeners = new CopyOnWriteArrayList<>();

    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    private AudioController() {
    }

    public void addListener(CustomEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CustomEventListener listener) {
        listeners.remove(listener);
    }

    /** Tells the lists and queues on screen that the music list changed (items hidden, restored or removed). */
    public void notifyMusicListChanged() {
        dispatchCustomEvent(PlayFilter.of(0, -1));
    }

    public void dispatchCustomEvent(final Object event) {
        MainThreadExecutor.getInstance().execute(() -> {
            EventBus.getDefault().post(event);
            for (CustomEventListener listener : listeners) {
                listener.onCustomEvent(event);
            }
        });
    }

    private final PlayQueue<MediaItem> queue = new PlayQueue<>(AudioModeUtil.getMusicMode());
    private MediaPlayerEngine player;
    private RenderTarget playMode = SurfaceTarget.createDefault();
    private boolean stopAfter;
    private int position;

    /**
     * Completion moves on in the queue's mode (or stops after the track when asked); errors skip.
     */
    private final MediaPlayerEngine.PlaybackListener engineListener = new MediaPlayerEngine.PlaybackListener() {
        @Override
        public void onItemChanged(CompleteInfo info) {
            next();
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            EventBus.getDefault().post(ModeState.create(playing, 0));
        }

        @Override
        public void onProgressChanged(int duration, int position) {
            AudioController.this.position = position;
        }

        @Override
        public void onSeekComplete() {
            if (stopAfter) {
                stopAfter = false;
                return;
            }
            PlayQueue.QueueResult result = queue.next(true);
            if (result.isSucceed() && queue.getCurrent() != null) {
                engine().playItem(queue.getCurrent(), true);
            }
        }

        @Override
        public void onBufferingSizeText(String bufferedBytes) {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onBufferingPercent(int percent) {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onMediaItemChanged(MediaItem item) {
            position = item.getPlayPosition();
        }

        @Override
        public void onVideoSizeUpdate(int width, int height) {
        }
    };

    private MediaPlayerEngine engine() {
        if (player == null) {
            player = new MediaPlayerEngine();
            player.addListener(engineListener);
        }
        return player;
    }

    private void load(boolean play) {
        MediaItem item = queue.getCurrent();
        if (item != null) {
            engine().playItem(item, play);
        }
    }

    public MediaItem getCurrentItem() {
        MediaItem current = queue.getCurrent();
        return current == null ? MediaItem.createEmpty(0) : current;
    }

    public List<MediaItem> getQueueItems() {
        return queue.getItems();
    }

    /** With reference the live queue list, else a copy. */
    public List<MediaItem> getQueueItems(boolean reference) {
        return reference ? queue.getItems() : new java.util.ArrayList<>(queue.getItems());
    }

    /** Moves the queue entry at from to to; the playing item stays current. */
    public void moveItem(int from, int to) {
        queue.swapItems(from, to);
    }

    /** Plays items (the current queue when null) from start. */
    public void playQueueFrom(List<MediaItem> items, MediaItem start) {
        if (items != null) {
            queue.replaceAllAt(items, 0);
        }
        queue.jumpTo(Math.max(0, queue.getItems().indexOf(start)));
        load(true);
        notifyMusicListChanged();
    }

    public void playItem(MediaItem item) {
        playQueueFrom(null, item);
    }

    public int getQueueIndex() {
        return queue.getCursor();
    }

    public int getQueueSize() {
        return queue.size();
    }

    public int getPlayPosition() {
        return position;
    }

    public AudioEffect2 getAudioMode() {
        return queue.getMode();
    }

    public void setAudioMode(AudioEffect2 mode) {
        queue.setMode(mode);
        AudioModeUtil.applyMode(mode);
    }

    public float getPlaybackSpeed() {
        return player == null ? 1.0f : player.getPlaybackSpeed();
    }

    /**
     * Speed of the music player. Its engine (MediaPlayerWrapper) has a speed setting only, so the
     * pitch is not applied; nothing is stored, whatever save says.
     */
    public void setSpeedAndPitch(float speed, float pitch, boolean save) {
        engine().setPlaybackSpeedAsync(speed);
    }

    public void setVolume(float left, float right) {
        engine().setVolumeAsync(left, right);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public AudioTrackInfo getPlayerInfo() {
        return engine().getTrackManager();
    }

    public RenderTarget getPlayMode() {
        return playMode;
    }

    public void setPlayMode(RenderTarget target) {
        this.playMode = target;
        engine().setAttachment(target);
    }

    public void setStopAfter(boolean stopAfter) {
        this.stopAfter = stopAfter;
    }

    public void play() {
        load(true);
    }

    public void resume() {
        engine().startAsync();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else if (player != null && player.isPrepared()) {
            resume();
        } else {
            play();
        }
    }

    public void next() {
        if (queue.next(false).isDataChanged()) {
            load(true);
        }
    }

    public void previous() {
        if (queue.previous().isDataChanged()) {
            load(true);
        }
    }

    public void seekTo(int index, boolean play) {
        queue.jumpTo(index);
        load(play);
    }

    public PlayQueue.QueueResult replaceQueue(List<MediaItem> items) {
        PlayQueue.QueueResult result = queue.replaceAllAt(items, 0);
        if (result.isDataChanged()) {
            load(isPlaying());
        }
        return result;
    }

    /**
     * With an empty queue, the library's music fills it.
     */
    public void playDefault() {
        if (queue.size() == 0) {
            queue.replaceAllAt(MediaDataFacade.queryMediaItems(0, new com.prisario.mediaplayer.entity.MediaSet(-1), true), 0);
        }
    }

    /** Plays the items of a set from the given item (the first when null). */
    public void playMediaSet(com.prisario.mediaplayer.entity.MediaSet set, MediaItem start) {
        List<MediaItem> items = MediaDataFacade.queryMediaItems(0, set, true);
        queue.replaceAllAt(items, start == null ? 0 : Math.max(0, items.indexOf(start)));
        load(true);
    }

    public void stop() {
        if (player != null) {
            player.stopPlayer();
        }
    }

    public void exitPlayer(boolean release) {
        stop();
        if (release && player != null) {
            player.releaseAsync();
            player = null;
        }
    }

    /** Queue entries of these items take their new state (the action dialogs' updates). */
    public void updateItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            queue.replaceMatching(item, (target, source) -> target.copyFrom(source));
        }
        notifyMusicListChanged();
    }

    /** Empties the queue; the caller stops playback and notifies. */
    public void clearQueue() {
        queue.clear();
    }

    /** The play queue (set -9) was deleted: playback stops and the queue starts empty. */
    public void playFromDefaultQueue() {
        stop();
        queue.clear();
        notifyMusicListChanged();
    }

    /** Sets the favourite flag of every queued item (the favourites set deleted: false). */
    public void setAllFavorite(boolean favourite) {
        for (MediaItem item : queue.getItems()) {
            item.setFavourite(favourite);
        }
        notifyMusicListChanged();
    }

    public void updateItemWithCallback(MediaItem item, PlayQueue.ItemReplacer<MediaItem> replacer) {
        queue.replaceMatching(item, replacer);
    }

    public boolean toggleFavorite(MediaItem item) {
        return PlaybackController.getInstance().toggleFavourite(item);
    }
}
