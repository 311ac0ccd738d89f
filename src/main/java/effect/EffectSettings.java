package effect;

import android.content.Context;

import app.audio.effect.VolumeController;
import util.AppContext;

/**
 * The user's own effect settings, which apply when no sound mode is chosen: the equalizer switch,
 * the bass and boost levels of VolumeController, and the stored reverb preset.
 */
public class EffectSettings {

    public static boolean isEnabled() {
        return VolumeController.getInstance().isEqualizerEnabled();
    }

    public static float getBassStrength() {
        return VolumeController.getInstance().getBass();
    }

    public static float getLoudnessStrength() {
        return VolumeController.getInstance().getBoostLevel();
    }

    public static int getReverbPreset() {
        return AppContext.getInstance().getContext().getSharedPreferences("volume_controller", Context.MODE_PRIVATE).getInt("reverb_preset", 0);
    }
}
