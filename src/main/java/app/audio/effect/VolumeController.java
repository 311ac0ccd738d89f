/*
 * Keeps one process-wide set of sound settings, loads each from preferences once in the private
 * constructor, and forwards effect values to the static effect controllers. Setters always update
 * the field but write preferences only when their save flag is true, so a caller can preview a
 * value and persist it later. setAudioSessionId must run whenever the player's session changes: it
 * hands the id to every controller, then reapplies the stored equalizer, bass and boost state.
 * setMode swaps the effect group, detaching the old one first.
 */
package app.audio.effect;

import android.content.Context;
import android.content.SharedPreferences;

import app.equalizer2.EffectGroup;
import audio.EffectManager;
import audio.Equalizer;
import effect.EffectModules;

import org.greenrobot.eventbus.EventBus;

import util.AppContext;

/**
 * Volume and sound settings of the player: channel gains (left/right), the saved player volume,
 * balance, bass, fade, boost (loudness) and the equalizer switch. Values are 0..1 unless noted and
 * are stored in the "volume_controller" preferences when a setter is asked to save. The audio
 * effects follow the player's audio session.
 */
public class VolumeController {
    /**
     * Created lazily by the synchronized getInstance; the constructor reads preferences through
     * AppContext, which must hold a context by then.
     */
    private static VolumeController instance;
    private final SharedPreferences prefs;
    private float left;
    private float right;
    private float leftVolume;
    private float rightVolume;
    private float balance;
    private float bass;
    private float fade;
    private float volume;
    private float boostLevel;
    private boolean boostEnabled;
    private boolean balanceEnabled;
    private boolean equalizerEnabled;
    private int currentMode;
    /**
     * Nesting count of beginVolumeChange calls; endVolumeChange never lowers it below zero.
     */
    private int changeDepth;
    private Equalizer equalizer;
    private EffectGroup effectGroup;

    public static synchronized VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }
        return instance;
    }

    private VolumeController() {
        // Defaults when no key is stored: gains and volumes 1, balance 0.5 (centred), bass, fade
        // and boost 0, every switch off, mode 0.
        prefs = AppContext.getInstance().getContext().getSharedPreferences("volume_controller", Context.MODE_PRIVATE);
        left = prefs.getFloat("left", 1f);
        right = prefs.getFloat("right", 1f);
        leftVolume = prefs.getFloat("left_volume", 1f);
        rightVolume = prefs.getFloat("right_volume", 1f);
        balance = prefs.getFloat("balance", 0.5f);
        bass = prefs.getFloat("bass", 0f);
        fade = prefs.getFloat("fade", 0f);
        volume = prefs.getFloat("volume", 1f);
        boostLevel = prefs.getFloat("boost_level", 0f);
        boostEnabled = prefs.getBoolean("boost_enabled", false);
        balanceEnabled = prefs.getBoolean("balance_enabled", false);
        equalizerEnabled = prefs.getBoolean("equalizer_enabled", false);
        currentMode = prefs.getInt("mode", 0);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background; with
     * save false nothing is stored and only the field holds the value.
     */
    private void save(boolean save, String key, float value) {
        if (save) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    private void save(boolean save, String key, boolean value) {
        if (save) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Hands the player's session to every audio effect.
     */
    public void setAudioSessionId(int sessionId) {
        EqualizerController.setSessionId(sessionId);
        BassBoostController.setSessionId(sessionId);
        LoudnessController.setSessionId(sessionId);
        PresetReverbController.setSessionId(sessionId);
        VirtualizerController.setSessionId(sessionId);
        // Reapplies the stored state once the new id is set: bass 0.25 becomes strength 250, boost
        // 0.5 becomes gain 500, and bass at 0 turns bass boost off.
        EqualizerController.setEnabled(equalizerEnabled);
        BassBoostController.setEnabled(bass > 0f);
        BassBoostController.setStrength((int) (bass * 1000));
        LoudnessController.setEnabled(boostEnabled);
        LoudnessController.setGain((int) (boostLevel * 1000));
    }

    /** Volume changes between begin and end come from the player itself, not the user. */
    public void beginVolumeChange() {
        changeDepth++;
    }

    public void endVolumeChange() {
        if (changeDepth > 0) {
            changeDepth--;
        }
    }

    public boolean isVolumeSaved() {
        // True once either channel volume has been saved, even when it was saved as the default 1.
        return prefs.contains("left_volume") || prefs.contains("right_volume");
    }

    public boolean isCustomVolume() {
        // Exact float comparison: any value other than 1, such as 0.99, counts as custom.
        return leftVolume != 1f || rightVolume != 1f;
    }

    /** True while the player is muted: both gains at 0, as resetVolume leaves them and applyMaxVolume lifts them. */
    public boolean isDefault() {
        return left == 0f && right == 0f;
    }

    public float getLeft() { return left; }
    public float getRight() { return right; }

    public void setLeft(float left, boolean save) {
        this.left = left;
        save(save, "left", left);
    }

    public void setRight(float right, boolean save) {
        this.right = right;
        save(save, "right", right);
    }

    public float getLeftVolume() { return leftVolume; }
    public float getRightVolume() { return rightVolume; }

    public void setLeftVolume(float volume, boolean save) {
        this.leftVolume = volume;
        save(save, "left_volume", volume);
    }

    public void setRightVolume(float volume, boolean save) {
        this.rightVolume = volume;
        save(save, "right_volume", volume);
    }

    public float getBalance() { return balance; }

    public void setBalance(float balance, boolean save) {
        this.balance = balance;
        save(save, "balance", balance);
    }

    public boolean isBalanceEnabled() { return balanceEnabled; }

    public boolean isBalanceActive() {
        // Balance 0.5 is centre, so an enabled balance at 0.5 changes nothing and does not count
        // as active.
        return balanceEnabled && balance != 0.5f;
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        this.balanceEnabled = enabled;
        save(save, "balance_enabled", enabled);
    }

    public float getBass() { return bass; }

    public void setBass(float bass, boolean save) {
        this.bass = bass;
        // The effect follows the value whether or not it is saved, so a preview is heard at once.
        BassBoostController.setEnabled(bass > 0f);
        BassBoostController.setStrength((int) (bass * 1000));
        save(save, "bass", bass);
    }

    public float getFade() { return fade; }

    public void setFade(float fade, boolean save) {
        this.fade = fade;
        save(save, "fade", fade);
    }

    public float getVolume() { return volume; }

    public void setVolume(float volume, boolean save) {
        this.volume = volume;
        save(save, "volume", volume);
    }

    public float getBoostLevel() { return boostLevel; }

    public void setBoostLevel(float level, boolean save) {
        this.boostLevel = level;
        // Gain is level times 1000, truncated by the int cast: 0.2567 becomes 256.
        LoudnessController.setGain((int) (level * 1000));
        save(save, "boost_level", level);
    }

    public void setBoostEnabled(boolean enabled, boolean save) {
        this.boostEnabled = enabled;
        LoudnessController.setEnabled(enabled);
        save(save, "boost_enabled", enabled);
    }

    public boolean isEqualizerEnabled() { return equalizerEnabled; }

    public void setEqualizerEnabled(boolean enabled, boolean save) {
        this.equalizerEnabled = enabled;
        EqualizerController.setEnabled(enabled);
        save(save, "equalizer_enabled", enabled);
        // Posted after the switch and save, so listeners on the default EventBus see the new
        // state; it is posted even when the value did not change.
        EventBus.getDefault().post(new Equalizer.ChangeEvent(false, true, false, false));
    }

    public int getCurrentMode() { return currentMode; }

    public synchronized Equalizer getEqualizer() {
        if (equalizer == null) {
            equalizer = new Equalizer();
        }
        return equalizer;
    }

    public EffectManager getEffectManager() {
        return getEqualizer();
    }

    /** The sound mode picks the effect group, which sets every effect at once. */
    public void setMode(int mode, boolean save) {
        // The old group is detached before the new one attaches, so two groups never drive the
        // effects together; the equalizer switch is read at this moment.
        this.currentMode = mode;
        if (effectGroup != null) {
            effectGroup.detach();
        }
        effectGroup = EffectGroup.createGroup(mode, equalizerEnabled);
        effectGroup.attach(new EffectModules(getEqualizer()));
        if (save) {
            prefs.edit().putInt("mode", mode).apply();
        }
    }

    /** The sound mode is the index of the preset name shown. */
    public int getPresetIndex() { return currentMode; }

    /** Back to the defaults: full gains, centred balance, no bass, fade or boost. */
    public void reset() {
        // Each setter saves, so the defaults persist; the channel volumes, the equalizer switch
        // and the mode stay as they are.
        setLeft(1f, true);
        setRight(1f, true);
        setBalance(0.5f, true);
        setBalanceEnabled(false, true);
        setBass(0f, true);
        setFade(0f, true);
        setVolume(1f, true);
        setBoostLevel(0f, true);
        setBoostEnabled(false, true);
    }
}
