package audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.mediaplayer.equalizer.Effect;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.audio.effect.EqualizerController;
import app.audio.effects.EqualizerEffect;
import app.database4.EqualizerDao;
import util.AppContext;

/**
 * The player's equalizer: the saved effects (rows of the equalizer tables), the one in use and the
 * band levels, which go to the audio effect through EqualizerController. Every change posts a
 * ChangeEvent.
 */
public class Equalizer implements EffectManager {
    private final SharedPreferences prefs;
    private final Bands bands = new Bands();
    private List<Effect> effects;
    private Effect current;

    public Equalizer() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("volume_controller", Context.MODE_PRIVATE);
        effects = EqualizerDao.getEffects(getMode());
        if (effects == null) {
            effects = new ArrayList<>();
        }
        current = EqualizerDao.getEffect(getMode(), prefs.getInt("effect_id", 1));
    }

    @Override
    public List<Effect> getEffects() {
        return effects;
    }

    @Override
    public Effect getCurrent() {
        return current;
    }

    /** Position of the current effect in the list, by id; -1 when it is not listed. */
    public int getCurrentIndex() {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getId() == current.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setCurrent(Effect effect) {
        current = effect;
        prefs.edit().putInt("effect_id", effect.getId()).apply();
        EqualizerController.setBandLevels(effect.getBandValues().clone());
        EventBus.getDefault().post(new ChangeEvent(true, false, false, true));
    }

    @Override
    public int getMode() {
        return EqualizerController.getPresetCount();
    }

    /**
     * A band moved by the user makes the custom effect (id 1) current, holding the levels in use,
     * and stores the level in it.
     */
    public void setBandValue(int index, int value) {
        boolean switched = !current.isCustom();
        if (switched) {
            Effect custom = EqualizerDao.getEffect(getMode(), 1);
            custom.setBandValues(EqualizerEffect.bandLevels);
            current = custom;
            prefs.edit().putInt("effect_id", 1).apply();
        }
        current.setBandValue(index, value);
        // stores the custom row's levels (the DAO's update, true when the row exists)
        EqualizerDao.saveEffect(current);
        EqualizerController.setBandLevel(index, value);
        EventBus.getDefault().post(new ChangeEvent(switched, false, false, false));
    }

    public Bands getBands() {
        return bands;
    }

    /** Puts the current effect's saved levels back on the bands. */
    public void reset() {
        setCurrent(EqualizerDao.getEffect(getMode(), current.getId()));
    }

    @Override
    public void deleteEffect(Effect effect, boolean save) {
        EqualizerDao.deleteEffect(effect);
        effects.remove(effect);
        if (effect.getId() == current.getId()) {
            current = EqualizerDao.getEffect(getMode(), 1);
            if (save) {
                prefs.edit().putInt("effect_id", 1).apply();
            }
            EqualizerController.setBandLevels(current.getBandValues().clone());
        }
        EventBus.getDefault().post(new ChangeEvent(true, false, true, true));
    }

    @Override
    public Equalizer getEqualizer() {
        return this;
    }

    /** The levels of the bands in use, in millibels. */
    public static class Bands {
        public int getLevel(int index) {
            return EqualizerEffect.bandLevels[index];
        }

        public int[] getLevels() {
            return EqualizerEffect.bandLevels;
        }
    }

    /** What changed: the current effect, the on/off state, the list of effects, the band levels. */
    public static class ChangeEvent {
        private final boolean selectionChanged;
        private final boolean enableChanged;
        private final boolean listChanged;
        private final boolean bandChanged;

        public ChangeEvent(boolean selectionChanged, boolean enableChanged, boolean listChanged, boolean bandChanged) {
            this.selectionChanged = selectionChanged;
            this.enableChanged = enableChanged;
            this.listChanged = listChanged;
            this.bandChanged = bandChanged;
        }

        public boolean isSelectionChanged() {
            return selectionChanged;
        }

        public boolean isEnableChanged() {
            return enableChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }
    }
}
