/*
 * Turns playback events into messages on a main-thread Handler and passes them to registered
 * listeners. Subclasses post message 1 for a playing change, 2 for a progress tick, 3 for
 * completion and 4 for an error, and handleMessage turns each into Listener calls. A playing=true
 * message starts a progress loop through scheduleProgressUpdate that keeps renewing itself.
 */
package app.player4;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.CompleteInfo;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.LinkedList;
import java.util.List;

public abstract class BasePlayer<Callback extends BasePlayer.Listener> implements Handler.Callback, MediaPlayerControl {
    private boolean completed = false;
    protected int refreshInterval = 1000;
    protected Handler handler;
    protected final List<Callback> listeners;
    private boolean updateEnabled = true;

    public interface Listener {
        void onItemChanged(CompleteInfo completeInfo);

        void onPlayingChanged(boolean playing);

        void onProgressChanged(int duration, int position);

        void onSeekComplete();
    }

    public BasePlayer() {
        // Because the handler is bound to the main looper, every message and every listener
        // callback runs on the main thread, whichever thread sent it.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.listeners = new LinkedList();
    }

    public void addListener(Callback callback) {
        // A listener already present by equals is not added again, so it is notified once per
        // event.
        if (!this.listeners.contains(callback)) {
            this.listeners.add(callback);
        }
    }

    public boolean getUpdateEnabled() {
        return updateEnabled;
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Called when a playing=true message or a progress tick is handled; MediaPlayerEngine posts
     * the next message 2 from here, which keeps the loop going until queued 2s are removed.
     */
    protected abstract void scheduleProgressUpdate();

    // 1: playing state changed, 2: progress tick, 3: playback completed, 4: playback error
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                boolean playing = (Boolean) message.obj;

                for (Listener listener : this.listeners) {
                    listener.onPlayingChanged(playing);
                }

                if (playing) {
                    this.scheduleProgressUpdate();
                }
                return true;
            case 2:
                // The senders shown put the duration in arg1 and the position in arg2, so each of
                // these two locals holds the other's value.
                int currentProgress = message.arg1;
                int totalDuration = message.arg2;
                // Taken when the position has passed a positive duration. Example: arg1 60000,
                // arg2 60500 pauses and reports (60000, 60000); arg2 30000 reports (60000, 30000)
                // and schedules the next tick.
                if (totalDuration > 0 && currentProgress > 0 && totalDuration > currentProgress) {
                    this.pause();

                    for (Listener listener : this.listeners) {
                        listener.onProgressChanged(currentProgress, currentProgress);
                        if (!this.completed) {
                            listener.onPlayingChanged(false);
                        }
                        listener.onSeekComplete();
                    }
                } else {
                    if (this.updateEnabled) {
                        for (Listener listener : this.listeners) {
                            listener.onProgressChanged(message.arg1, message.arg2);
                        }
                    }
                    this.scheduleProgressUpdate();
                }

                return true;
            case 3:
                int duration = this.getDuration();
                for (Listener listener : this.listeners) {
                    listener.onProgressChanged(duration, duration);
                    if (!this.completed) {
                        listener.onPlayingChanged(false);
                    }
                    listener.onSeekComplete();
                }
                return true;
            case 4:
                // arg1 carries the error code and obj the failing MediaItem, and both go into the
                // CompleteInfo.
                for (Listener listener : this.listeners) {
                    listener.onPlayingChanged(false);
                    listener.onItemChanged(CompleteInfo.create((MediaItem) message.obj, true, message.arg1));
                }
                return true;
            default:
                return false;
        }
    }
}
