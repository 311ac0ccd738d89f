/*
 * Static entry points for equalizer effects; each runs one task or query through the shared music
 * database manager and unwraps its DBResult.
 */
package app.database4;

import com.prisario.mediaplayer.equalizer.Effect;

import app.dbtask.DeleteEffectTask;
import app.media.query.AllEffectsQuery;
import app.media.query.EffectByIdQuery;
import app.database.EffectSaveTask;
import app.database.InsertEqualizerTask;

import java.util.List;

public class EqualizerDao {

    public static void resetEqualizer() {
        DBManager.getInstance().execute(new InsertEqualizerTask());
    }

    public static boolean saveEffect(Effect effect) {
        // Effects with id 0 are never saved, and a null result from a failed task also reads as
        // false.
        if (null != effect && effect.getId() != 0) {
            DBResult<Boolean> result = DBManager.getInstance().execute(new EffectSaveTask(effect));
            return result.getValue() != null && result.getValue();
        }
        return false;
    }

    public static String getEqualizerTable(int mode) {
        // Mode 1 maps to "equalizer_ten"; every other mode maps to "equalizer".
        return 1 == mode ? "equalizer_ten" : "equalizer";
    }

    public static List<Effect> getEffects(int mode) {
        DBResult<List<Effect>> result = DBManager.getInstance().execute(new AllEffectsQuery(mode));
        return result.getValue();
    }

    public static Effect getEffect(int mode, int id) {
        DBResult<Effect> result = DBManager.getInstance().execute(new EffectByIdQuery(mode, id));
        // A miss in the requested mode is retried in mode 5, and if that also finds nothing a
        // custom effect with the same id is returned, so this never returns null.
        if (result.getValue() == null && mode != 5) {
            result = DBManager.getInstance().execute(new EffectByIdQuery(5, id));
        }
        if (result.getValue() == null) {
            result.setValue(Effect.createCustom(id));
        }
        return result.getValue();
    }

    public static void deleteEffect(Effect effect) {
        if (null != effect && effect.getId() != 0) {
            DBManager.getInstance().execute(new DeleteEffectTask(effect));
        }
    }
}
