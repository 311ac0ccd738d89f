/*
 * Maps the current cursor row to one Effect for single-row effect queries; SingleQuery moves the
 * cursor to the first row before calling readRow, so only that row is read and it is tagged with
 * the preset type given at construction.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.equalizer.Effect;

public abstract class EffectRowReader extends SingleQuery<Effect> {
    protected int presetType;

    public EffectRowReader(int type) {
        this.presetType = type;
    }

    @Override
    public Effect readRow(Cursor cursor) {
        Effect effect = new Effect();
        effect.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        effect.setName(cursor.getString(cursor.getColumnIndex("name")));
        effect.setType(presetType);
        // Any preset value above zero reads as true.
        effect.setPreset(cursor.getInt(cursor.getColumnIndex("preset")) > 0);
        effect.setBandValue(0, cursor.getInt(cursor.getColumnIndex("b1")));
        effect.setBandValue(1, cursor.getInt(cursor.getColumnIndex("b2")));
        effect.setBandValue(2, cursor.getInt(cursor.getColumnIndex("b3")));
        effect.setBandValue(3, cursor.getInt(cursor.getColumnIndex("b4")));
        effect.setBandValue(4, cursor.getInt(cursor.getColumnIndex("b5")));
        // Only type 1 reads b6 to b10 into bands 5 to 9; column indexes are looked up on each call
        // here, unlike the cached indexes in EffectListQuery.
        if (this.presetType == 1) {
            effect.setBandValue(5, cursor.getInt(cursor.getColumnIndex("b6")));
            effect.setBandValue(6, cursor.getInt(cursor.getColumnIndex("b7")));
            effect.setBandValue(7, cursor.getInt(cursor.getColumnIndex("b8")));
            effect.setBandValue(8, cursor.getInt(cursor.getColumnIndex("b9")));
            effect.setBandValue(9, cursor.getInt(cursor.getColumnIndex("b10")));
        }
        return effect;
    }
}
