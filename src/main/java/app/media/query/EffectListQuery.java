/*
 * Base for queries that return several equalizer effects: subclasses supply the SQL and arguments,
 * ListQuery runs them, and readRows maps each cursor row to an Effect tagged with the preset type
 * given at construction.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

public abstract class EffectListQuery extends ListQuery<Effect> {
    protected int presetType;

    public EffectListQuery(int set) {
        this.presetType = set;
    }

    @Override
    public List<Effect> readRows(Cursor cursor, List<Effect> list) {
        // A fresh cursor sits before the first row, so this moveToNext lands on row one; when it
        // is false there are no rows and the list comes back unchanged. Column indexes are looked
        // up once and reused for every row.
        if (cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int presetIndex = cursor.getColumnIndex("preset");
            int b1Index = cursor.getColumnIndex("b1");
            int b2Index = cursor.getColumnIndex("b2");
            int b3Index = cursor.getColumnIndex("b3");
            int b4Index = cursor.getColumnIndex("b4");
            int b5Index = cursor.getColumnIndex("b5");
            int b6Index = cursor.getColumnIndex("b6");
            int b7Index = cursor.getColumnIndex("b7");
            int b8Index = cursor.getColumnIndex("b8");
            int b9Index = cursor.getColumnIndex("b9");
            int b10Index = cursor.getColumnIndex("b10");
            do {
                Effect effect = new Effect();
                effect.setId(cursor.getInt(idIndex));
                effect.setName(cursor.getString(nameIndex));
                effect.setType(presetType);
                // Any preset value above zero reads as true; zero or negative reads as false.
                effect.setPreset(cursor.getInt(presetIndex) > 0);
                effect.setBandValue(0, cursor.getInt(b1Index));
                effect.setBandValue(1, cursor.getInt(b2Index));
                effect.setBandValue(2, cursor.getInt(b3Index));
                effect.setBandValue(3, cursor.getInt(b4Index));
                effect.setBandValue(4, cursor.getInt(b5Index));
                // Type 1 stores ten bands, the others five.
                if (1 == presetType) {
                    // With any other type b6 to b10 are not read, so bands 5 to 9 are left
                    // untouched.
                    effect.setBandValue(5, cursor.getInt(b6Index));
                    effect.setBandValue(6, cursor.getInt(b7Index));
                    effect.setBandValue(7, cursor.getInt(b8Index));
                    effect.setBandValue(8, cursor.getInt(b9Index));
                    effect.setBandValue(9, cursor.getInt(b10Index));
                }
                // Rows are appended to the caller's list, so entries already in it stay ahead of
                // the new effects.
                list.add(effect);
            } while (cursor.moveToNext());
        }
        return list;
    }
}
