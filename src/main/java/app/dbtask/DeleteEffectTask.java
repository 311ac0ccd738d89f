/*
 * Database operation that deletes one equalizer effect row, outside a transaction.
 */
package app.dbtask;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.equalizer.Effect;

import app.database4.DBOperation;
import app.database4.EqualizerDao;

public class DeleteEffectTask implements DBOperation<Boolean> {

    private Effect effect;

    public DeleteEffectTask(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        // The table comes from the effect's type via EqualizerDao, and the result is true only if
        // at least one row was removed.
        int rows = db.delete(EqualizerDao.getEqualizerTable(effect.getType()), "_id = ?", new String[]{String.valueOf(effect.getId())});
        return rows > 0;
    }
}
