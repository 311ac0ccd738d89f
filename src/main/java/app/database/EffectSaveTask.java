/*
 * Writes an equalizer effect's name and band levels back onto its existing row, picking the table
 * from the effect's type through EqualizerDao. It runs outside a transaction and reports success
 * only when at least one row changed.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database4.DBOperation;
import app.database4.EqualizerDao;
import com.prisario.mediaplayer.equalizer.Effect;

public class EffectSaveTask implements DBOperation<Boolean> {

    private Effect effect;

    public EffectSaveTask(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        boolean isTenBand;
        int type = effect.getType();
        // Type 1 also writes bands six to ten; any other type writes only b1 to b5 and leaves any
        // higher columns in the table untouched.
        isTenBand = type == 1;
        // A null name is left out of the update, so the stored name is kept rather than cleared.
        if (effect.getName() != null) {
            values.put("name", effect.getName());
        }
        values.put("b1", effect.getBandValue(0));
        values.put("b2", effect.getBandValue(1));
        values.put("b3", effect.getBandValue(2));
        values.put("b4", effect.getBandValue(3));
        values.put("b5", effect.getBandValue(4));
        if (isTenBand) {
            values.put("b6", effect.getBandValue(5));
            values.put("b7", effect.getBandValue(6));
            values.put("b8", effect.getBandValue(7));
            values.put("b9", effect.getBandValue(8));
            values.put("b10", effect.getBandValue(9));
        }
        try {
            // Any exception, such as a missing table or column, becomes false instead of
            // propagating; an id with no row also gives false, because zero rows match.
            int count = database.update(EqualizerDao.getEqualizerTable(type), values, "_id = " + effect.getId(), null);
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

}
