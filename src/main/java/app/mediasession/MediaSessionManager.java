/*
 * Connects the app's player to Android's media session. It lazily builds one MediaSessionCompat
 * tied to MediaButtonReceiver, publishes item metadata and playback state, and turns system
 * transport commands into PlaybackRouter calls. One shared instance keeps the session, an int
 * state (0 none, 1 ready, 2 failed), the last playing or paused state and two speeds picked by an
 * int key. Some publishing calls build the session on demand, while others act only once it
 * exists. deactivate releases the session and resets state to 0, so the next building call makes a
 * fresh one.
 */
package app.mediasession;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MediaButtonReceiver;

import app.player.PlaybackRouter;
import app.playback.AudioController;

import util.AppContext;
import util.Logger;

public class MediaSessionManager  extends MediaSessionCompat.Callback {

    // 0: not created yet, 1: session ready, 2: creation failed
    private int state;
    private MediaSessionCompat mediaSession;
    /**
     * Reported with every published state. It stays 0, which is PlaybackStateCompat.STATE_NONE,
     * until setPlayingState first stores playing or paused.
     */
    private int playbackState;
    /**
     * Key 0 reports speed and any other key reports altSpeed. speed is overwritten from
     * AudioController whenever ensureSession runs with state 0, so a value set earlier through
     * setSpeed(0, ...) is replaced.
     */
    private float speed = 1.0f;
    private float altSpeed = 1.0f;

    private MediaSessionManager() {
    }

    private static volatile MediaSessionManager instance;

    /**
     * Builds the session once under the class lock and rechecks state inside it. A null
     * application returns with state still 0, so a later call retries. The media-button
     * PendingIntent targets MediaButtonReceiver explicitly, and this object is set as the callback
     * before state becomes 1.
     */
    private void ensureSession() {
        if (state != 0) return;
        speed = AudioController.getInstance().getPlaybackSpeed();
        synchronized (MediaSessionManager.class) {
            if (state != 0) return;
            try {
                Context context = AppContext.getInstance().getApplication();
                if (context == null) return;

                ComponentName mediaButtonReceiver = new ComponentName(context, MediaButtonReceiver.class);

                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonReceiver);

                int updateFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, intent, updateFlag);

                mediaSession = new MediaSessionCompat(context, context.getPackageName() + ".MUSIC", mediaButtonReceiver, mbrIntent);
                mediaSession.setCallback(this);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                state = 1;
            } catch (Exception e) {
                // After a failure no session is built again: ensureSession returns at its first
                // check, and deactivate only resets from state 1.
                state = 2;
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void onStop() {
        PlaybackRouter.getInstance().exitPlayer();
    }

    public MediaSessionCompat getMediaSession() {
        ensureSession();
        return mediaSession;
    }

    public boolean isActive() {
        return state == 1;
    }

    /**
     * Needs a non-null item. Unlike the state methods it has no try/catch, so a throwing getter
     * reaches the caller. Video items add album artist; other items add genre.
     */
    public void updateMetadata(MediaItem item, Bitmap cover) {
        ensureSession();
        if (state != 1) return;
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getCategory());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtistName());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbumName());
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getPosition());
        if (item.isVideo()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, item.getArtistName());
        } else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, item.getGenre());
        }
        mediaSession.setMetadata(builder.build());
    }

    /**
     * Publishes only on an existing session and never builds one. The speed is chosen by key, so
     * key 0 at speed 1.5 lets controllers advance the shown position 1.5 times real time.
     */
    public void updatePlaybackState(int key, long position) {
        if (state != 1) return;
        try {
            PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                    .setState(playbackState, position, key == 0 ? speed : altSpeed).build();
            mediaSession.setPlaybackState(playbackStateCompat);
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
    }

    /**
     * Stores the speed even with no session, so the next published state reports it. The state is
     * then republished with the router's current position.
     */
    public void setSpeed(int key, float speed) {
        if (key == 0) {
            this.speed = speed;
        } else {
            this.altSpeed = speed;
        }
        if (state != 1) return;
        try {
            PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                    .setState(playbackState, PlaybackRouter.getInstance().getPlayPosition(),
                            key == 0 ? this.speed : this.altSpeed).build();
            mediaSession.setPlaybackState(playbackStateCompat);
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
    }

    /**
     * playbackState is set before ensureSession, so the value survives a failed or delayed session
     * build.
     */
    public void setPlayingState(int key, boolean playing) {
        playbackState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (state != 1) return;

        try {
            PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                    .setState(playbackState, PlaybackRouter.getInstance().getPlayPosition(), key == 0 ? speed : altSpeed)
                    .build();

            mediaSession.setPlaybackState(playbackStateCompat);
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
    }

    public void activate() {
        ensureSession();
        if (state != 1) return;
        try {
            mediaSession.setActive(true);
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        }
    }

    /**
     * state returns to 0 in finally even if setActive or release throws. The next activate,
     * setPlayingState, updateMetadata or getMediaSession then builds a new session.
     */
    public void deactivate() {
        if (state != 1) return;
        try {
            mediaSession.setActive(false);
            mediaSession.release();
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        } finally {
            state = 0;
        }
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            MediaButtonReceiver.handleIntent(application, intent);
        }
        return true;
    }

    /**
     * Both onPlay() and onPause() toggle between playing and paused.
     */
    @Override
    public void onPlay() {
        PlaybackRouter.getInstance().togglePlayPause();
    }

    @Override
    public void onPause() {
        PlaybackRouter.getInstance().togglePlayPause();
    }

    @Override
    public void onSeekTo(long pos) {
        // pos is narrowed to int, so positions past Integer.MAX_VALUE wrap. The current item's
        // kind then picks which speed the republished state uses.
        PlaybackRouter.getInstance().playAt((int) pos, false);
        updatePlaybackState(PlaybackRouter.getInstance().getCurrentItem().getKind(), pos);
    }

    @Override
    public void onSkipToNext() {
        PlaybackRouter.getInstance().playNext();
    }

    @Override
    public void onSkipToPrevious() {
        PlaybackRouter.getInstance().playPrevious();
    }
}
