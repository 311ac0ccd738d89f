/*
 * Drives a MediaPlayerWrapper, whose callbacks use ijkplayer's IMediaPlayer interfaces, for the
 * current MediaItem and reports its state to PlaybackListener objects through BasePlayer's
 * main-thread messages. Opening, starting, pausing, seeking and releasing mostly run as
 * PriorityRunnable tasks on a private pool, while player callbacks post messages 1 to 4 to the
 * handler. The flags prepared, idle and playing and the int playState are shared across these
 * threads and partly guarded by the engine's monitor. The usual order is playItem, then openMedia,
 * then onPrepared, which sets state 3, applies volume and speed and posts the playing message that
 * starts the progress loop.
 */
package app.player4;

import android.os.Message;
import android.text.TextUtils;

import app.audio.effect.VolumeController;
import app.music.util.AudioFileChecker;
import app.music.util.SettingsManager;
import app.player.AudioTrackInfo;
import app.player.MediaNativeUtil;
import app.player.PlaybackRouter;
import app.player.PlaybackState;
import app.player.RenderTarget;
import app.player3.PlayParams;
import app.player3.MediaPlayerWrapper;
import app.player3.PlaybackCallback;
import app.playback.AudioController;
import app.playback.AudioFocusHelper;
import app.playback.MediaListUtils;
import app.playback.PlayQueue;
import app.playback.PlaybackController;
import app.priority.PriorityRunnable;
import app.priority.PriorityThreadPool;
import app.concurrent.ThreadPools;
import app.transfer.SpeedCalculator;
import app.videoplay.FrameParser;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util.Logger;
import util.MainThreadExecutor;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class MediaPlayerEngine extends BasePlayer<MediaPlayerEngine.PlaybackListener> implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferSizeUpdateListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, PlaybackCallback, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Shared by all engines. It stays -1 until savePosition reads a positive session id from a
     * player, and that id is also handed to VolumeController.
     */
    private static int audioSessionId = -1;
    private boolean autoPlay;
    private RenderTarget attachment;
    private MediaItem currentMedia;
    /**
     * Holds the item's stored length from getPosition while opening, then the player's duration
     * once savePosition runs; getDuration reports it only while a player is active.
     */
    protected int duration;
    /**
     * Holds the item last taken as new; setCurrentItem compares against it to decide whether to
     * reopen, so clearing it forces a reopen.
     */
    private final PlaybackState queue;
    private final PriorityThreadPool executor;
    private float leftVolume;
    private boolean newItem;
    /**
     * Set by restartCurrentItem so that playItem reopens the same item; cleared once the queued
     * task has run.
     */
    private boolean pendingPrepare;
    private boolean playing;
    protected float playbackSpeed;
    protected MediaPlayerWrapper player;
    protected boolean prepared;
    /**
     * True after reset, stopPlayer, completion, error or release; false once openMedia, a seek,
     * start or pause acts on the player.
     */
    protected boolean idle;
    /**
     * Is 1 after construction, reset or release, 2 while openMedia builds a player, and 3 from
     * onPrepared; isPrepared holds only at 3.
     */
    private int playState;
    private float rightVolume;
    private final AudioTrackInfo trackManager;
    private SpeedCalculator bufferTracker;
    private boolean startedByUser;
    /**
     * Set by openMedia when playback starts at a nonzero position; read and cleared by the first
     * progress tick.
     */
    private AtomicBoolean initialSeekPending;
    /**
     * Set by onVideoSizeChanged and zeroed by openMedia; a nonzero value overrides what the player
     * reports.
     */
    private int videoHeight;
    private int videoWidth;

    public interface PlaybackListener extends BasePlayer.Listener {
        void onBufferingSizeText(String bufferedBytes);

        void onBufferingEnd();

        void onBufferingPercent(int percent);

        void onBufferingStart();

        void onMediaItemChanged(MediaItem item);

        void onVideoSizeUpdate(int width, int height);
    }

    public MediaPlayerEngine() {
        super();
        this.prepared = false;
        this.idle = true;
        this.playbackSpeed = 1.0f;
        this.leftVolume = 1.0f;
        this.rightVolume = 1.0f;
        this.newItem = true;
        this.playState = 1;
        this.playing = false;
        this.initialSeekPending = new AtomicBoolean(false);
        this.queue = new PlaybackState();
        this.executor = new PriorityThreadPool();
        this.trackManager = new AudioTrackInfo();
        this.bufferTracker = new SpeedCalculator();
        // A saved volume pair replaces the 1.0 defaults; onPrepared applies whichever pair is
        // held.
        if (VolumeController.getInstance().isVolumeSaved()) {
            this.leftVolume = VolumeController.getInstance().getLeftVolume();
            this.rightVolume = VolumeController.getInstance().getRightVolume();
        }
    }

    /**
     * Refreshes trackManager from the player's track list and its selected type-2 track; called
     * after onPrepared has reselected the saved track. A null list leaves trackManager unchanged.
     */
    private void updateTracks() {
        synchronized (this) {
            if (hasActivePlayer()) {
                IjkTrackInfo[] trackInfo = this.player.getTrackInfo();
                List arrayList = new ArrayList();
                if (trackInfo != null) {
                    for (IjkTrackInfo ijkTrackInfo : trackInfo) {
                        if (ijkTrackInfo.getTrackType() == 2) {
                            arrayList.add(ijkTrackInfo);
                        } else {
                            // For each type-3 entry, the current item takes its title, or
                            // TIMEDTEXT when it has none, and one ClearSubtitleEvent is
                            // dispatched.
                            if (ijkTrackInfo.getTrackType() == 3) {
                                MediaItem mediaItem = this.currentMedia;
                                if (mediaItem != null) {
                                    if (TextUtils.isEmpty(ijkTrackInfo.getTitle())) {
                                        this.currentMedia.setTitle("TIMEDTEXT");
                                    } else {
                                        this.currentMedia.setTitle(ijkTrackInfo.getTitle());
                                    }
                                    AudioController.getInstance().dispatchCustomEvent(new ClearSubtitleEvent());
                                }
                            }
                        }
                    }
                    // Stays 0 if the query throws, so trackManager is still updated.
                    int selectedTrack = 0;

                    try {
                        selectedTrack = this.player.getSelectedTrack(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.trackManager.setTrackInfo(trackInfo, selectedTrack);
                }
            }
        }
    }

    /**
     * Runs on the caller's thread before any task is queued, so playItem reads newItem right after
     * it.
     */
    private void setCurrentItem(MediaItem mediaItem) {
        PlaybackRouter.getInstance().setMode(mediaItem.getKind());
        // A saved speed setting overrides the current speed; without one, the speed from before
        // carries over.
        playbackSpeed = SettingsManager.getInstance().isPlaySpeedSaved() ? SettingsManager.getInstance().getPlaySpeed() : playbackSpeed;
        currentMedia = mediaItem;
        boolean isSameMedia = MediaListUtils.isSameMedia(queue.getMediaItem(), mediaItem);
        newItem = !isSameMedia;
        // A different item turns off shuffle, which scheduleProgressUpdate uses as a range loop
        // for video, and is recorded in queue.
        if (!isSameMedia) {
            PlaybackController.getInstance().setShuffle(false);
            queue.setMediaItem(currentMedia);
        }
    }

    /**
     * Stops and resets the current player but keeps the object; with notifyStopped it also posts
     * playing=false. It does nothing unless hasActivePlayer holds, and exceptions are only
     * printed.
     */
    private void resetPlayer(boolean notifyStopped) {
        try {
            if (hasActivePlayer()) {
                this.setPlaying(false);
                this.bufferTracker.reset();
                this.playState = 1;
                synchronized (this) {
                    if (this.player.isPlaying()) {
                        this.player.stop();
                    }
                    this.player.reset();
                }
                this.duration = 0;
                this.idle = true;
                this.prepared = false;
                // Dropping queued ticks ends the progress loop, because the loop renews itself
                // only when a tick is handled.
                this.handler.removeMessages(2);
                if (notifyStopped) {
                    this.handler.obtainMessage(1, false).sendToTarget();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * A player is attached only to a target whose surface type is 1 or 2; a null target or any
     * other type is not ready.
     */
    private boolean isAttachmentReady(RenderTarget target) {
        boolean ready = true;
        if(target==null){
            ready = false;
        }else {
            if(target.getSurfaceType()!=1) {
                if(target.getSurfaceType()!=2) {
                    ready = false;
                }else {
                    ready = true;
                }
            }else {
                ready = true;
            }
        }
        return ready;
    }
    private void savePosition() {
        synchronized(this){
            if (this.hasActivePlayer() && this.currentMedia != null) {
                // toIntExact throws ArithmeticException for a length beyond int range.
                this.duration = Math.toIntExact(this.player.getDuration());
                // A nonzero length is written into the item and, through the router, into its
                // queued copy; zero keeps the item's stored length instead.
                if (this.duration != 0) {
                    this.currentMedia.setPosition(this.duration);
                    PlaybackRouter.getInstance().requestItem(this.currentMedia, new PlayQueue.ItemReplacer<MediaItem>() {
                        @Override
                        public void accept(MediaItem item, MediaItem source) {
                            item.setPosition(duration);
                        }
                    });
                } else {
                    this.duration = this.currentMedia.getPosition();
                }

                int sessionId = this.player.getAudioSessionId();
                if (sessionId > 0) {
                    audioSessionId = sessionId;
                    VolumeController.getInstance().setAudioSessionId(audioSessionId);
                }
            }
        }
    }
    /**
     * getOrder holds a resume point, which restartCurrentItem fills with the current position, and
     * getPosition holds the stored length. Resume setting 1 always starts at 0; otherwise playback
     * resumes only at a point more than 1000 ms before the end. Example: length 120000 with order
     * 30000 gives 30000; order 119500 gives 0, since it is not below 119000.
     */
    private int computeStartPosition(MediaItem mediaItem) {
        int startPos;
        if (SettingsManager.getInstance().getResumePlayVideo() == 1) {
            startPos = 0;
        } else if (mediaItem.getOrder() < mediaItem.getPosition() - 1000) {
            startPos = mediaItem.getOrder();
        } else {
            startPos = 0;
        }
        return startPos;
    }
    /**
     * The result becomes refreshInterval; scheduleProgressUpdate uses 1000 for any value under
     * 100.
     */
    protected int scaleBufferProgress(int mediaDuration) {
        return MediaNativeUtil.getUpdateInterval(mediaDuration);
    }
    public int getVideoHeight() {
        return resolveVideoHeight();
    }
    public int getVideoWidth() {
        return resolveVideoWidth();
    }
    /**
     * A size from onVideoSizeChanged wins. The player is queried only while none is stored, and a
     * 0 from it falls back to the stored value. Example: stored 0 and player 1280 gives 1280;
     * stored 640 gives 640 with no query.
     */
    public int resolveVideoWidth() {
        int width;
        if(this.player!=null){
            if(this.videoWidth==0) {
                width = this.player.getVideoWidth();
            }else {
                width = 0;
            }
        }else {
            width = 0;
        }
        if(width==0){
            width = this.videoWidth;
        }
        return width;
    }
    public boolean isPrepared() {
        boolean ready;
        if(this.playState==3) {
            ready = true;
        }else {
            ready = false;
        }
        return ready;
    }
    public boolean isStartedByUser() {
        return this.startedByUser;
    }
    /**
     * Needs prepared, a player and an item; most commands do nothing without all three.
     */
    public boolean hasActivePlayer() {
        boolean active;
        if(this.prepared && this.player != null && this.currentMedia != null) {
            active = true;
        }else {
            active = false;
        }
        return active;
    }
    /**
     * Off the main thread it reposts itself through MainThreadExecutor, so listeners get
     * onMediaItemChanged on the main thread.
     */
    public void notifyItemChanged(MediaItem mediaItem) {
        if(ThreadPools.isMainThread()) {
            for (PlaybackListener listener : this.listeners) {
                listener.onMediaItemChanged(mediaItem);
            }
        }else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(mediaItem);
                }
            });
        }
    }
    public void pauseAsync() {
        this.executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                pause();
            }
        });
    }
    public void startAsync() {
        this.executor.execute(new PriorityRunnable(32) {
            @Override
            public void onRun() {
                start();
            }
        });
    }
    /**
     * Builds and publishes a fresh player for mediaItem; preparation finishes later in onPrepared.
     */
    public void openMedia(MediaItem mediaItem, boolean playing, boolean newItem) {

        this.autoPlay = playing;
        this.videoWidth = 0;
        this.videoHeight = 0;
        // Reset without posting playing=false.
        resetPlayer(false);
        int startPosition;
        try {
            // The item's stored length seeds duration until savePosition replaces it.
            this.duration = mediaItem.getPosition();
            this.playState = 2;
            PlayParams params = new PlayParams();
            // Sort index 2 marks a network item, the same test that gates the buffering reports
            // below.
            params.setNet(mediaItem.getSortIndex() == 2);
            params.setPath(mediaItem.getFilePath());
            startPosition = this.computeStartPosition(mediaItem);
            // A nonzero start lets the first tick show the start point while the player still
            // reports 0.
            this.initialSeekPending.set(startPosition != 0);
            // dateAdded carries a decoder choice here. Only -1 falls back to the settings value,
            // and onInfo 10101 sets it to 0.
            params.setDecode(mediaItem.getDateAdded() == -1L ? SettingsManager.getInstance().getDecoderPriority() : mediaItem.getDateAdded());
            params.setStartTime(startPosition);
            params.setSpeed(this.playbackSpeed);
            params.setVolume(1.0f);
            params.setAutoPlay(this.autoPlay);
            params.setSurface(null);
            // Local videos are probed for their size. When videoInfo[3] is 90 or 270, entries 0
            // and 1 are stored swapped and replace any size already set; otherwise they fill the
            // size only when width is 0. Example: {1920, 1080, _, 90} stores 1080 x 1920.
            if (mediaItem.isVideo() && mediaItem.getSortIndex() != 2) {
                FrameParser frameParser = new FrameParser();
                try {
                int[] videoInfo = frameParser.getVideoInfo(mediaItem);
                if (videoInfo[3] != 90 && videoInfo[3] != 270) {
                    if (mediaItem.getWidth() == 0) {
                        mediaItem.setWidth(videoInfo[0]);
                        mediaItem.setHeight(videoInfo[1]);
                    }
                } else {
                    mediaItem.setWidth(videoInfo[1]);
                    mediaItem.setHeight(videoInfo[0]);
                }
                } finally {
                    frameParser.release();
                }
                params.setWidth(mediaItem.getWidth());
                params.setHeight(mediaItem.getHeight());
            }
            this.prepared = true;
            this.idle = false;
            this.playing = playing;
            // The engine is also the wrapper's PlaybackCallback, and each listener set below
            // routes a player event to the matching on method of the engine.
            MediaPlayerWrapper player = new MediaPlayerWrapper(params, this);
            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnCompletionListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnBufferSizeUpdateListener(this);
            player.setOnErrorListener(this);
            player.setOnTimedTextListener(this);
            // When called from playItem, currentMedia is the same item as mediaItem.
            this.refreshInterval = this.scaleBufferProgress(this.currentMedia.getPosition());
            // Assignment and surface attach happen under the engine monitor, so locked methods see
            // the new player with its surface already attached.
            synchronized (this) {
                this.player = player;
                if (this.isAttachmentReady(this.attachment)) {
                    this.attachment.attachSurface(this.player);
                }
            }

        } catch (Exception e) {
            // On failure, an active player is reset with a playing=false message; otherwise the
            // flags are cleared by hand and the same message is posted.
            if (hasActivePlayer()) {
                this.stopPlayback();
            } else {
                this.setPlaying(false);
                this.playState = 1;
                this.idle = true;
                this.prepared = false;
                this.handler.obtainMessage(1, false).sendToTarget();
            }
        }
    }
    /**
     * Unlike stopPlayback, this releases the player and sets it to null, so only a later openMedia
     * can play again. It also restores volume and speed to 1.0 and clears the queued item.
     */
    public void releaseAsync() {
        this.executor.execute(new PriorityRunnable(96, new Runnable() {
            @Override
            public void run() {
                synchronized (MediaPlayerEngine.this) {
                    if (player != null) {
                        // isPlaying reads the playing flag, not the player.
                        if (isPlaying()) {
                            player.stop();
                        }
                        leftVolume = 1.0f;
                        rightVolume = 1.0f;
                        playbackSpeed = 1.0f;
                        idle = true;
                        startedByUser = false;
                        playState = 1;
                        player.reset();
                        player.release();
                        player = null;
                        setPlaying(false);
                        // Without a saved volume, VolumeController is reset to the 1.0 defaults as
                        // well.
                        if (!VolumeController.getInstance().isVolumeSaved()) {
                            VolumeController.getInstance().setLeftVolume(leftVolume, false);
                            VolumeController.getInstance().setRightVolume(rightVolume, false);
                        }
                        // With queue empty, the next playItem treats any item as new and reopens
                        // it.
                        queue.setMediaItem(null);
                        handler.removeMessages(2);
                        handler.obtainMessage(1, false).sendToTarget();
                    }
                }
            }
        }));
    }
    public void stopPlayback() {
        resetPlayer(true);
    }
    public void clearQueueMedia() {
        queue.setMediaItem(null);
    }
    /**
     * After dropping queued ticks, posts an immediate tick with the target position, so the
     * display jumps at once and a single progress loop carries on from there.
     */
    public void seekInternal(int currentPosition) {
        synchronized (this) {
            if (hasActivePlayer()) {
                this.idle = false;
                this.player.seekTo(currentPosition);
                this.handler.removeMessages(2);
                this.handler.obtainMessage(2, duration, currentPosition).sendToTarget();
            }
        }
    }
    public void seekAsync(int currentPosition) {
        this.executor.execute(new PriorityRunnable(16) {
            @Override
            public void onRun() {
                seekInternal(currentPosition);
            }
        });
    }
    /**
     * The chosen index is stored in the item's folderId, which onPrepared reapplies after each
     * open. Index 0 deselects the selected track, a positive index selects that track, and a
     * negative one is only stored; when index equals the selected track, the player is left alone.
     */
    public void selectAudioTrack(int index) {
        synchronized (this) {
            try {
                if(this.hasActivePlayer()) {
                    int trackId = this.player.getSelectedTrack(2);
                    if(this.currentMedia.getFolderId()!=index) {
                        this.currentMedia.setFolderId(index);
                    }
                    if(trackId!= index) {
                        if(index==0) {
                            this.player.deselectTrack(trackId);
                        }else
                        if(index>0) {
                            this.player.selectTrack(index);
                        }
                    }
                }
            }catch(Exception e) {
                Logger.d("VideoPlayer", e);
            }
        }
    }
    public void setAudioOffset(float offset) {
        synchronized (this) {
            if (this.hasActivePlayer()) {
                this.player.setAudioPtsOffset(offset);
            }
        }
    }
    public void selectAudioTrackAsync(int trackIndex) {
        this.executor.execute(
                new PriorityRunnable(-1)  { // anonymous class extending PriorityRunnable
                    @Override
                    public void onRun() {
                        // Here this is the runnable; the engine monitor is taken inside
                        // selectAudioTrack.
                        synchronized (this) {
                            MediaPlayerEngine.this.selectAudioTrack(trackIndex);
                        }
                    }
                }
        );
    }
    public void playItem(MediaItem item, boolean playState) {
        // Null items and source type -1 are ignored.
        if (item == null || item.getSourceType() == -1) {
            return;
        }
        this.setCurrentItem(item);
        // Reopen for a different item, after a reset or release (state 1), or on a restart
        // request.
        boolean shouldReprepare = this.newItem
                || this.playState == 1
                || this.pendingPrepare;
        // A player that has been used and needs no reopen is toggled at once on the caller's
        // thread, and the playState argument is ignored.
        if (!this.idle && !shouldReprepare) {
            this.togglePlayPause();
            return;
        }
        final boolean open = shouldReprepare;
        this.executor.execute(new PriorityRunnable(64, new Runnable() {
            @Override
            public void run() {
                // playState here is the boolean parameter, not the int field. Example: after
                // stopPlayer the same item is idle in state 3, so playItem(item, true) only starts
                // the existing player.
                if (open) {
                    openMedia(currentMedia, playState, newItem);
                } else if (playState) {
                    MediaPlayerEngine.this.start();
                } else {
                    MediaPlayerEngine.this.pause();
                }
                if (pendingPrepare) {
                    pendingPrepare = false;
                }
            }
        }));
    }
    /**
     * The target is kept for the next openMedia and is attached now if a player is active.
     */
    public void setAttachment(RenderTarget target) {
        this.attachment = target;
        executor.execute(new PriorityRunnable(80) {
            @Override
            public void onRun() {
                synchronized (this) {
                    if (hasActivePlayer()) {
                        target.attachSurface(player);
                    }
                }
            }
        });
    }
    /**
     * Reopens the current item at its current position by saving it into order;
     * computeStartPosition uses that point unless resume setting 1 is on or the point lies within
     * 1000 ms of the end.
     */
    public void restartCurrentItem(final boolean restart) {
        this.executor.execute(new PriorityRunnable(48) {
            @Override
            public void onRun() {
                MediaPlayerEngine.this.currentMedia.setOrder(MediaPlayerEngine.this.getCurrentPosition());
                MediaPlayerEngine.this.pendingPrepare = true;
                MediaPlayerEngine.this.playItem(MediaPlayerEngine.this.currentMedia, true);
            }
        });
    }
    public void setPlaying(boolean playing) {
        synchronized(this){
            this.playing = playing;
        }
    }
    /**
     * The speed is always stored for later opens, but the player gets it only in state 3;
     * onPrepared applies the stored value.
     */
    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        synchronized (this) {
            if (hasActivePlayer() && isPrepared()) {
                this.player.setSpeed(playbackSpeed);
            }
        }
    }
    public void setPlaybackSpeedAsync(float playbackSpeed) {
        this.executor.execute(new PriorityRunnable(-1) {
            @Override
            public void onRun() {
                setPlaybackSpeed(playbackSpeed);
            }
        });
    }
    @Override
    protected void scheduleProgressUpdate() {
        if (this.getUpdateEnabled()) {
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int interval = refreshInterval < 100 ? 1000 : refreshInterval;
                    int position = getCurrentPosition();
                    // On the first tick after an open with a nonzero start, the computed start
                    // stands in while the player still reports 0; getAndSet clears the flag either
                    // way.
                    if (initialSeekPending.getAndSet(false) && position == 0) {
                        position = computeStartPosition(currentMedia);
                    }
                    // For a video with shuffle on, passing rangeEnd jumps back to rangeStart.
                    // seekInternal posts its own tick, so the loop continues without a delayed
                    // post here.
                    if (currentMedia != null && currentMedia.isVideo()) {
                        boolean shuffle = PlaybackController.getInstance().isShuffle();
                        int rangeEnd = PlaybackController.getInstance().getRangeEnd();
                        int rangeStart = PlaybackController.getInstance().getRangeStart();
                        if (shuffle && position > rangeEnd) {
                            seekInternal(rangeStart);
                            return;
                        }
                    }
                    // The delay shrinks with speed: interval 1000 at speed 2.0 waits 500 ms.
                    // Without an active player no tick is posted and the loop ends.
                    if (hasActivePlayer()) {
                        handler.sendMessageDelayed(
                                handler.obtainMessage(2, getDuration(), position),
                                (long) (interval / getPlaybackSpeed())
                        );
                    }
                }
            });
        }
    }
    /**
     * Volumes are always stored, but the player gets them only in state 3; onPrepared reapplies
     * the stored pair.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        synchronized (this) {
            if (hasActivePlayer() && isPrepared()) {
                this.player.setVolume(leftVolume, rightVolume);
            }
        }
    }
    public void setVolumeAsync(float leftVolume, float rightVolume) {
        this.executor.execute(new PriorityRunnable(-1) {
            @Override
            public void onRun() {
                setVolume(leftVolume, rightVolume);
            }
        });
    }
    /**
     * Pauses without a reset, keeping prepared and playState, so playItem on the same item can
     * start it again without reopening; idle=true sends that call through the task path.
     */
    public void stopPlayer() {
        synchronized (this) {
            if (hasActivePlayer()) {
                if (player.isPlaying()) {
                    player.pause();
                }
                playing = false;
                handler.removeMessages(2);
                handler.obtainMessage(1, false).sendToTarget();
                idle = true;
            }
        }
    }

    /**
     * Uses a plain Runnable rather than a PriorityRunnable; the callback runs on the pool thread
     * after stopPlayer.
     */
    public void stopAsync(final Runnable callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopPlayer();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
    @Override
    public int getDuration() {
        return hasActivePlayer() ? duration : 0;
    }

    /**
     * Reports the flag set by start, pause, stop and error paths, not a query of the player.
     */
    @Override
    public boolean isPlaying() {
        return playing;
    }
    /**
     * The tracker sees every update while a player is active, but only network items (sort index
     * 2) forward its text; resetPlayer resets the tracker.
     */
    @Override
    public void onBufferingSizeUpdate(final IMediaPlayer mediaPlayer, final long bufferedBytes, final long totalBytes) {
        if (hasActivePlayer()) {
            String totalSpeed = bufferTracker.computeSpeed(bufferedBytes);
            if (currentMedia.getSortIndex() == 2) {
                for (PlaybackListener listener : listeners) {
                    listener.onBufferingSizeText(totalSpeed);
                }
            }
        }
    }

    /**
     * Buffer percentages reach listeners only for an active network item.
     */
    @Override
    public void onBufferingUpdate(final IMediaPlayer mediaPlayer, final int bufferingPercent) {
        if (!this.hasActivePlayer() || this.currentMedia.getSortIndex() != 2) {
            return;
        }

        for (PlaybackListener listener : this.listeners) {
            listener.onBufferingPercent(bufferingPercent);
        }
    }

    @Override
    public void onCompletion(final IMediaPlayer mediaPlayer) {
        this.idle = true;
        this.setPlaying(false);
        this.handler.removeMessages(2);
        this.handler.sendEmptyMessage(3);
    }

    @Override
    public boolean onError(IMediaPlayer player, int code, int extra) {
        handler.removeMessages(2);
        idle = true;
        prepared = false;
        setPlaying(false);

        // For code -10000 with a file that passes AudioFileChecker, listeners get code 5 instead
        // and the queued item is kept.
        if (code == -10000 && AudioFileChecker.check(currentMedia.getFilePath())) {
            handler.sendMessage(Message.obtain(handler, 4, 5, extra, currentMedia));
            return true;
        }

        handler.sendMessage(Message.obtain(handler, 4, code, extra, currentMedia));
        // With queue empty, playItem treats this item as new next time and opens it fresh.
        queue.setMediaItem(null);
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        // Info 10101 sets the decoder choice (dateAdded) to 0 on this item and, through the
        // router, on its queued copy, so later opens pass 0 instead of the settings value. Every
        // code returns false.
        if (what == 10101) {
            if (hasActivePlayer()) {
                currentMedia.setDateAdded(0L);
                PlaybackRouter.getInstance().requestItem(currentMedia, new PlayQueue.ItemReplacer<MediaItem>() {
                    @Override
                    public void accept(MediaItem item, MediaItem source) {
                        item.setDateAdded(0L);
                    }
                });
            }
        } else if (what == 701) {
            if (currentMedia.getSortIndex() == 2) {
                for (PlaybackListener listener : listeners) {
                    listener.onBufferingStart();
                }
            }
        } else if (what == 702) {
            if (currentMedia.getSortIndex() == 2) {
                for (PlaybackListener listener : listeners) {
                    listener.onBufferingEnd();
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepared(final IMediaPlayer mediaPlayer) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                playState = 3;
                setAudioOffset(-currentMedia.getPlaybackSpeed());
                setVolume(leftVolume, rightVolume);
                setPlaybackSpeed(playbackSpeed);

                if (autoPlay) {
                    AudioFocusHelper.getInstance().requestFocus();
                }

                notifyItemChanged(currentMedia);
                savePosition();
                handler.obtainMessage(1, autoPlay).sendToTarget();
                selectAudioTrack(currentMedia.getFolderId());
                updateTracks();
            }
        });
    }

    @Override
    public void onTimedText(final IMediaPlayer mediaPlayer, final IjkTimedText ijkTimedText) {
        // Timed text is dispatched as a SubtitleEvent only when the current item has no lyrics
        // text.
        if (currentMedia != null && TextUtils.isEmpty(currentMedia.getLyrics())) {
            AudioController.getInstance().dispatchCustomEvent(new SubtitleEvent(ijkTimedText.getText()));
        }
    }

    @Override
    public void onVideoSizeChanged(final IMediaPlayer mediaPlayer, final int width, final int height, final int sarNum, final int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;

        for (PlaybackListener listener : listeners) {
            listener.onVideoSizeUpdate(width, height);
        }
    }


    @Override
    public void pause() {
        synchronized (this) {
            if (!(hasActivePlayer() && isPlaying())) {
                return;
            }
            idle = false;
            player.pause();
            playing = false;
            startedByUser = false;
            handler.removeMessages(2);
            handler.obtainMessage(1, false).sendToTarget();
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            if (!(AudioFocusHelper.getInstance().requestFocus()
                    && hasActivePlayer()
                    && !isPlaying())) {
                return;
            }
            idle = false;
            player.start();
            playing = true;
            startedByUser = true;
            handler.removeMessages(2);
            handler.obtainMessage(1, true).sendToTarget();
        }
    }
    public AudioTrackInfo getTrackManager() {
        return this.trackManager;
    }
    /**
     * Returns 0 without an active player; otherwise the player's long position is cast to int.
     */
    public int getCurrentPosition() {
        synchronized (this){
            if(!this.hasActivePlayer()){
                return 0;
            }else {
                return (int)this.player.getCurrentPosition();
            }
        }
    }
    /**
     * Returns the item in queue, which releaseAsync and most errors clear, so it can be null while
     * currentMedia is not.
     */
    public MediaItem getCurrentItem() {
        return this.queue.getMediaItem();
    }
    /**
     * Follows the same rule as resolveVideoWidth, using the stored height.
     */
    public int resolveVideoHeight() {
        int height = 0;
        if(this.player!=null){
            if(this.videoHeight==0)
                height = this.player.getVideoHeight();
        } else{
            height = 0;
        }
        if(height== 0) {
            height = this.videoHeight;
        }
        return height;
    }
    public float getPlaybackSpeed() {
        return this.playbackSpeed;
    }

    // Rating and favourite mark of the playing item, kept on the engine's copy.
    public void setRating(int rating) {
        MediaItem item = getCurrentItem();
        if (item != null) item.setRating(rating);
    }

    /**
     * Like setRating, does nothing while queue holds no item, as after releaseAsync or most
     * errors.
     */
    public void setMarked(boolean marked) {
        MediaItem item = getCurrentItem();
        if (item != null) item.setMarked(marked);
    }
}
