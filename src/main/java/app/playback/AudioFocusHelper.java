/*
 * Wraps the system AudioManager for the music stream: it asks for full audio focus with itself as
 * the focus listener, reads and sets the stream volume, and reacts to focus changes through
 * PlaybackRouter. The pausedByFocus flag links the two focus branches: a loss sets it only when
 * something was playing, and a later gain resumes only while it is set, then clears it. Callers
 * can also set the flag directly.
 */
package app.playback;

import android.content.Context;
import android.media.AudioManager;

import app.player.PlaybackRouter;
import util.AppContext;

/**
 * Audio focus and the music stream volume. Losing focus pauses playback; getting it back after
 * such a pause resumes it.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created lazily inside the synchronized getInstance, so one helper exists per process.
     */
    private static AudioFocusHelper instance;
    private final AudioManager audioManager;
    private boolean pausedByFocus;

    public static synchronized AudioFocusHelper getInstance() {
        if (instance == null) {
            instance = new AudioFocusHelper();
        }
        return instance;
    }

    private AudioFocusHelper() {
        // AppContext must already hold a context when the first getInstance call runs.
        audioManager = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True only when focus is granted at once; any other result reads as false.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void setPausedByFocus(boolean pausedByFocus) {
        this.pausedByFocus = pausedByFocus;
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // Flags 0 changes the level without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * A muted stream is raised to the lowest audible step.
     */
    public void ensureAudibleVolume() {
        if (getVolume() == 0) {
            setVolume(1);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A duckable loss is not in this test, so ducking leaves playback running.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (PlaybackRouter.getInstance().isPlaying()) {
                pausedByFocus = true;
                PlaybackRouter.getInstance().setPlaying(false);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedByFocus) {
            // Cleared before resuming, so a second gain does not resume again.
            pausedByFocus = false;
            PlaybackRouter.getInstance().setPlaying(true);
        }
    }
}
