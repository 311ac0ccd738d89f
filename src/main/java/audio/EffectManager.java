package audio;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

/**
 * The equalizer's effects as the effect list and menu see them: the saved effects of the current
 * band mode, the one in use, and delete.
 */
public interface EffectManager {
    List<Effect> getEffects();

    Effect getCurrent();

    void setCurrent(Effect effect);

    /** The band mode: 1 for ten bands, 0 for five. */
    int getMode();

    void deleteEffect(Effect effect, boolean save);

    Equalizer getEqualizer();
}
