/*
 * Wraps the system AudioManager for the music stream. It reads the current and maximum volume,
 * sets the volume, and requests audio focus with itself as the focus listener. One lazily created
 * shared instance holds the AudioManager taken from the application context. Before setting the
 * volume, it tries to switch off the platform's safe-volume limit through reflection. A permanent
 * or transient focus loss stops playback through PlayerManager, which ties audio focus to the
 * player's state.
 */
package videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;


import java.lang.reflect.Method;

import hook.reflect.MethodInvoker;

import util.AppContext;

public class AudioVolumeHelper implements AudioManager.OnAudioFocusChangeListener {

    @SuppressLint("StaticFieldLeak")
    private static AudioVolumeHelper instance;
    private final AudioManager audioManager;
    private long lastFocusTime;

    private AudioVolumeHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Double-checked locking creates the single instance on first use. The context comes from
     * AppContext, so AppContext must be set up before the first call.
     */
    public static AudioVolumeHelper getInstance() {
        if (instance == null) {
            synchronized (AudioVolumeHelper.class) {
                if (instance == null) {
                    instance = new AudioVolumeHelper(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @SuppressLint("SoonBlockedPrivateApi")
    public void disableSafeVolume() {
        // The hidden method is looked up and invoked reflectively. Any failure, such as the method
        // not existing on a device, is swallowed and leaves the volume limit as it was.
        try {
            Method disableSafeMediaVolumeMethod = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
            disableSafeMediaVolumeMethod.setAccessible(true);
            MethodInvoker.invoke(disableSafeMediaVolumeMethod, audioManager, new Object[0]);
        } catch (Exception ignored) {
        }
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED. On API 26+ the request accepts a delayed
     * grant, but a delayed grant reports false here, just as a failure does.
     */
    public boolean requestFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            // Before API 26 the older listener-and-stream overload is used.
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void setVolume(int volume) {
        // The safe-volume switch is tried again on every set. FLAG_SHOW_UI is not passed, so the
        // change does not ask for the system volume panel.
        disableSafeVolume();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain and ducking changes fall through with no action. Only the two loss kinds record the
        // loss time and stop playback.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                lastFocusTime = SystemClock.elapsedRealtime();
                PlayerManager.getInstance().stopPlayback();
                break;
        }
    }
}
